// Stand-in for the iFLYTEK SDK's checks before a show or a deep link
// (com.iflytek.voiceads.utils.CommonUtils).
package com.iflytek.voiceads.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Whether the app has no process in the foreground. */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** A deep link needs a scheme other than http(s). */
    public static boolean isValidDeepLink(String deepLink) {
        if (deepLink == null) {
            return false;
        }
        int colon = deepLink.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        String scheme = deepLink.substring(0, colon);
        return !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    /** Whether some of the view is on screen: shown, and laid out inside its window. */
    public static boolean isViewVisibleOnScreen(Context context, View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
