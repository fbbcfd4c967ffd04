// Stand-in for the iFLYTEK SDK's log (com.iflytek.voiceads.utils.Logger): everything goes to
// android.util.Log; saveLog and show keep nothing.
package com.iflytek.voiceads.utils;

import android.content.Context;
import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void severe(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void saveLog(Context context, String msg, int level) {
        Log.v("Ad_Android_SDK", String.valueOf(msg));
    }

    public static void show(Context context, String msg, int level) {
        Log.i("Ad_Android_SDK", String.valueOf(msg));
    }
}
