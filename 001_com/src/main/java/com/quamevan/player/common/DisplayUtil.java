/*
 * Converts dp and sp sizes to pixels and reads the screen height, all from the context's display
 * metrics.
 */
package com.quamevan.player.common;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest; e.g. 1.5 dp at density 3 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
