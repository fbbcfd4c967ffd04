/*
 * Colours an activity's status bar with a colour resource, skipped for a null activity or below
 * Lollipop; the system-bar-background flag comes first because the window paints the bar colour
 * only with it set.
 */
package com.quamevan.player.common.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/**
 * The colour of the status bar above a screen.
 */
public class StatusBarUtils {

    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
