package com.quamevan.player.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Custom UMeng events.
 */
public class UmengUtils {
    private static final String EVENT_BT_ERROR = "bt_error";

    /**
     * Counts a failed download task creation, labelled with the engine's error code.
     */
    public static void reportBTError(Context context, String errorCode) {
        if (context != null) {
            MobclickAgent.onEvent(context, EVENT_BT_ERROR, errorCode);
        }
    }
}
