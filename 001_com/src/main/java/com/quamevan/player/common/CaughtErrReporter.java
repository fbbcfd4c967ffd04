package com.quamevan.player.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports an error that was caught and handled: it is logged with what was being done, and sent
 * to UMeng like an uncaught one.
 */
public class CaughtErrReporter {
    public static void report(String what, Throwable t) {
        LogUtil.e(t, what);
        Context context = UtilBase.getAppContext();
        if (context != null) {
            MobclickAgent.reportError(context, t);
        }
    }
}
