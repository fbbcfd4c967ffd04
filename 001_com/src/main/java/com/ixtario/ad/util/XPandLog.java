/*
 * Writes debug and error messages to the Android log under a fixed tag, each prefixed with a file
 * name and line taken from a stack trace. Both d and e do nothing unless the debug flag, read once
 * from the agent when this class loads, is true.
 */
package com.ixtario.ad.util;

import android.util.Log;

import com.ixtario.ad.core.XPandAdAgent;

public class XPandLog
{
    private static final String _TAG = "IXTARIO_LOG";

    /**
     * Read once when the class is initialised, so later changes to the agent's setting are not
     * seen.
     */
    private static Boolean debug = XPandAdAgent.getDebug();

    private static void debug(Object... vals) {
        if (!debug) {
            return;
        }

        if (vals == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (Object obj : vals) {
            sb.append(obj).append(" ");
        }

        // The Throwable is created inside debug, so frame 0 is debug, frame 1 is d and frame 2 is
        // the code that called d.
        Log.d(_TAG, getStackInfo(new Throwable()) + sb.toString());
    }

    public static void d(Object... vals){
        debug(vals);
    }

    private static String getStackInfo(Throwable t){
        String stackInfo = "";
        try{
            if(t != null){
                StackTraceElement [] ste = t.getStackTrace();
                // A trace with fewer than three frames falls back to its last frame; an empty
                // trace gives no prefix.
                if(ste != null && ste.length > 2 ){
                    stackInfo += "[" + ste[2].getFileName() + ":" + ste[2].getLineNumber() + "] ";
                }else if(ste != null && ste.length > 0){
                    stackInfo += "[" + ste[ste.length - 1].getFileName() + ":" + ste[ste.length - 1].getLineNumber() + "] ";
                }

            }
        }catch (Exception e){
        }
        return stackInfo;
    }

    /**
     * 错误信息打印
     * @param t
     * @param vals
     */
    public static void e(Throwable t, Object... vals) {
        if(!debug ){
            return;
        }
        StringBuilder builder = new StringBuilder();

        for (Object obj : vals) {
            builder.append(obj).append(" ");
        }
        // When t is given, its own trace supplies the location; otherwise a new Throwable created
        // here does.
        Throwable stackSource = t == null ? new Throwable() : t;
        Log.e(_TAG, getStackInfo(stackSource) + builder.toString(), t);
    }
}
