/*
 * Sends SDK log output to a replaceable LogInterface, which defaults to android.util.Log. All
 * output is suppressed until setDebug(true). Messages join the arguments with spaces under one
 * fixed tag. Error messages are prefixed with a [file:line] location taken from the exception's
 * stack.
 */
package com.ixtario.task.util;

import android.util.Log;

import com.ixtario.ul.LogInterface;

public class XPandLog
{
    private static final String _TAG = "IXTARIO_LOG";
    /**
     * Gates both d and e. Passing null to setDebug makes the next log call throw when the flag is
     * unboxed.
     */
    private static Boolean debug=false;

    public static void setDebug(Boolean debug)
    {
        XPandLog.debug = debug;
    }

    /**
     * The default sink logs d under the tag it is given, and logs e under the fixed tag.
     */
    private static LogInterface logInterface = new LogInterface()
    {

        @Override
        public void d(String tag, String msg)
        {
            Log.d(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable e)
        {
            Log.e(_TAG, msg, e);
        }
    };

    public static void setLogInterface(LogInterface logInterface)
    {
        XPandLog.logInterface = logInterface;
    }

    private static void debug(Object... obj)
    {
        if (!debug)
        {
            return;
        }

        if (obj == null)
        {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (Object o : obj)
        {
            sb.append(o);
            sb.append(" ");
        }

        logInterface.d(_TAG, sb.toString());
    }

    public static void d(Object... obj)
    {
        debug(obj);
    }

    /**
     * Formats stack frame 2, or the last frame when there are fewer than three, as "[File.java:42]
     * ". A null exception or any failure yields "".
     */
    private static String getStackInfo(Throwable exception)
    {
        try
        {
            if (exception == null)
            {
                return "";
            }

            StackTraceElement stacks[] = exception.getStackTrace();

            if (stacks != null && stacks.length > 2)
            {
                return "[" + stacks[2].getFileName() + ":" + stacks[2].getLineNumber() + "] ";
            }
            else if (stacks != null && stacks.length > 0)
            {
                return "[" + stacks[stacks.length - 1].getFileName() + ":" + stacks[stacks.length - 1].getLineNumber() + "] ";
            }
        }
        catch (Exception e)
        {
        }

        return "";
    }

    /**
     * When exception is null, a new Throwable made here supplies the location, but null is still
     * passed to the sink as the exception.
     */
    public static void e(Throwable exception, Object... obj)
    {
        if (!debug)
        {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (Object o : obj)
        {
            sb.append(o);
            sb.append(" ");
        }

        sb.insert(0, getStackInfo(exception == null ? new Throwable() : exception));

        logInterface.e(_TAG, sb.toString(), exception);
    }
}
