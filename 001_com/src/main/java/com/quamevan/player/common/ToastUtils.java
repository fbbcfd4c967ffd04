/*
 * Shows short toasts from one shared Toast, so a new call replaces the text of the current toast
 * instead of queueing another one.
 */
package com.quamevan.player.common;

import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void show(String... text) {

        StringBuilder stringBuilder = new StringBuilder();
        for (String str : text) {
            stringBuilder.append(str);
        }
        // The toast is built once with the application context and reused after that.
        if (toast == null) {
            toast = Toast.makeText(UtilBase.getAppContext(), stringBuilder.toString(), Toast.LENGTH_SHORT);
        } else {
            toast.setText(stringBuilder.toString());
        }
        toast.show();
    }

    /**
     * Like show, in debug builds only.
     */
    public static void debugShow(String... text) {
        if (UtilBase.isDebug()) {
            show(text);
        }
    }

    public static void show(int... stringId) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int id : stringId) {
            // Each resource string is joined with no separator, then shown through the String
            // overload.
            stringBuilder.append(TextUtil.getString(id));
        }
        show(stringBuilder.toString());
    }
}
