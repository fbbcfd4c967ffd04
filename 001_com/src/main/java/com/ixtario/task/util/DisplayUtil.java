package com.ixtario.task.util;

import android.content.Context;

/**
 * The task SDK's screen sizes, the app's own (com.quamevan.player.common.DisplayUtil).
 */
class DisplayUtil {

    static int getScreenHeight(Context context) {
        return com.quamevan.player.common.DisplayUtil.getScreenHeight(context);
    }
}
