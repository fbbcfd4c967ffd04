/*
 * Sends debug and error messages to a replaceable LogInterface, which by default writes to the
 * Android log. Nothing is logged until setDebug(true) is called. Both methods join their arguments
 * and pass the fixed tag, and e puts a [file:line] marker in front of the message.
 */
package com.ixtario.ul;

import android.util.Log;

public class XPandLog {

    private static final String _TAG = "IXTARIO_LOG";
    private static Boolean debug = false;

    private static LogInterface logInterface = new LogInterface() {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag,msg);
        }

        @Override
        public void e(String tag, String msg, Throwable e) {
            Log.e(_TAG,msg,e);
        }
    };


    public static void setDebug(Boolean isDebug)
    {
        debug = isDebug;
    }

    public static void setLogInterface(LogInterface logInterface) {
        XPandLog.logInterface = logInterface;
    }

    private static void debug(Object... msg) {
        if (!debug) {
            return;
        }

        if (msg == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each argument is followed by one space, so d("a", 1) gives "a 1 " with a trailing space,
        // and a null element adds the text null.
        for (Object obj : msg) {
            stringBuilder.append(obj).append(" ");
        }

        logInterface.d(_TAG, stringBuilder.toString());
    }

    public static void d(Object... msg) {
        debug(msg);
    }


    private static String getStackInfo(Throwable e) {
        if (e == null) {
            return "";
        }

        try {
            StackTraceElement[] traceElements = e.getStackTrace();
            // Uses the third frame (index 2) when there are at least three frames, otherwise the
            // last one; a two-frame trace gives element 1.
            if (traceElements != null && traceElements.length > 2) {
                return "[" + traceElements[2].getFileName() + ":" + traceElements[2].getLineNumber() + "] ";
            } else if (traceElements != null && traceElements.length > 0) {
                StackTraceElement last = traceElements[traceElements.length - 1];
                return "[" + last.getFileName() + ":" + last.getLineNumber() + "] ";
            } else {
                return "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    public static void e(Throwable e, Object... msg) {
        if (!debug) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Object obj : msg) {
            stringBuilder.append(obj).append(" ");
        }

        // When no throwable is given, a new Throwable made here supplies the frames for the
        // marker, but the null is still passed on as the throwable argument.
        logInterface.e(_TAG, getStackInfo(e == null ? new Throwable() : e) + stringBuilder.toString(), e);
    }
}
