/*
 * Logs messages to logcat and also keeps them in files under the app's cache directories. Debug,
 * info and tag lines go into three queues. A timer on the RxJava io scheduler writes at most one
 * line from each queue every 100 ms, and exit empties the queues at once. Error lines skip the
 * queues and go straight to a size-limited file. UtilBase must already hold an application context
 * when this class is first touched.
 */
package com.quamevan.player.common;

import android.support.v4.content.ContextCompat;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class LogUtil {

    private static final String _TAG = "SUPER_V_PLAYER";

    /**
     * The error log lives in internal cache. The other three paths use the first external cache
     * directory, and they become empty strings when that array is empty.
     */
    private static final String _E_LOG_PATH = UtilBase.getAppContext().getCacheDir() + "/error_log";

    private static final File[] logDirs = ContextCompat.getExternalCacheDirs(UtilBase.getAppContext());
    private static final String _D_LOG_PATH = logDirs.length > 0 ? logDirs[0] + "/debug_log" : "";
    private static final String _I_LOG_PATH = logDirs.length > 0 ? logDirs[0] + "/info_log" : "";
    private static final String _tag_LOG_PATH = logDirs.length > 0 ? logDirs[0] + "/tag_log" : "";

    /**
     * Calling threads fill these queues and the timer thread drains them. They have no bound, so
     * lines added faster than ten a second build up in memory until exit.
     */
    private static Queue<String> cacheLogs = new LinkedBlockingDeque<>();
    private static Queue<String> cacheTagLogs = new LinkedBlockingDeque<>();
    private static Queue<String> cacheInfoLogs = new LinkedBlockingDeque<>();

    static {
        if (UtilBase.isDebug()) {
            new File(_I_LOG_PATH + ".last.tmp").delete();
        }
        // The tag file is cleared on every class load, so getTagLogStr only sees lines from the
        // current run.
        new File(_tag_LOG_PATH).delete();

        // Keep the debug logs of the two previous runs
        new File(_D_LOG_PATH + ".last.tmp").delete();
        // Removing the oldest copy first frees each target name before the next rename moves a
        // file onto it.
        new File(_D_LOG_PATH + ".last").renameTo(new File(_D_LOG_PATH + ".last.tmp"));
        new File(_D_LOG_PATH).renameTo(new File(_D_LOG_PATH + ".last"));

        // Write at most one queued line per log file every 100 ms
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String log = cacheLogs.poll();
                        if (log != null) {
                            try {
                                FileUtils.appendStrToFile(log + "\n", _D_LOG_PATH);
                            } catch (IOException e) {
                            }
                        }
                        String log2 = cacheInfoLogs.poll();
                        if (log2 != null) {
                            try {
                                FileUtils.appendStrToFile(log2 + "\n", _I_LOG_PATH);
                            } catch (IOException e) {
                            }
                        }
                        String log3 = cacheTagLogs.poll();
                        if (log3 != null) {
                            try {
                                FileUtils.appendStrToFile(log3 + "\n", _tag_LOG_PATH);
                            } catch (IOException e) {
                            }
                        }
                    }
                });
    }

    /**
     * Writes out every line still queued, before the process ends.
     */
    public static void exit() {
        drain(cacheLogs, _D_LOG_PATH);
        drain(cacheInfoLogs, _I_LOG_PATH);
        drain(cacheTagLogs, _tag_LOG_PATH);
    }

    /**
     * Writes every remaining line in queue order. A failed append drops only that line, and the
     * loop goes on.
     */
    private static void drain(Queue<String> queue, String path) {
        String log;
        while ((log = queue.poll()) != null) {
            try {
                FileUtils.appendStrToFile(log + "\n", path);
            } catch (IOException e) {
            }
        }
    }

    public static void i(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msg) {
            sb.append(m).append(" ");
        }
        // Unlike debug, tag and e, info lines are logged and queued in every build, not only in
        // debug builds.
        String endMsg = getStackInfo(callSiteThrowable()) + sb.toString();

        Log.i(_TAG, endMsg);
        cacheInfoLogs.add(endMsg);
    }

    public static void debug(String tag, Object... msg) {
        if (UtilBase.isDebug() && msg != null) {
            StringBuilder sb = new StringBuilder();
            for (Object m : msg) {
                sb.append(m).append(" ");
            }
            String endMsg = getStackInfo(new Throwable()) + sb.toString();

            Log.d(tag, endMsg);
            cacheLogs.add(endMsg);
        }
    }

    public static void d(Object... msg) {
        debug(_TAG, msg);
    }

    public static void tag(String tag, Object... msg) {
        if (UtilBase.isDebug() && msg != null) {
            StringBuilder sb = new StringBuilder();
            for (Object m : msg) {
                sb.append(m).append(" ");
            }
            String endMsg = getStackInfo(callSiteThrowable()) + sb.toString();
            Log.d(tag, endMsg);
            // Only the joined message is queued, so lines in the tag file have no call-site
            // prefix, unlike the logcat line.
            cacheTagLogs.add(sb.toString());
        }
    }

    /**
     * Returns only what the timer has already written, so it leaves out lines still queued. On a
     * read error it prints the trace and returns an empty string.
     */
    public static String getTagLogStr() {
        String s = "";
        try {
            s = FileUtils.readFile(_tag_LOG_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Uses frame 2, two calls above where the throwable was created. With fewer frames it falls
     * back to the last one. With no frames, a null throwable or any exception, the prefix is
     * empty.
     */
    private static String getStackInfo(Throwable throwable) {
        String s_invoke_at = "";
        try {
            if (throwable != null) {
                StackTraceElement[] s1 = throwable.getStackTrace();
                if (s1 != null && s1.length > 2) {
                    s_invoke_at = "[" + s1[2].getFileName() + ":" + s1[2].getLineNumber() + "] ";
                } else if (s1 != null && s1.length > 0) {
                    s_invoke_at = "[" + s1[s1.length - 1].getFileName() + ":" + s1[s1.length - 1].getLineNumber() + "] ";
                }
            }
        } catch (Exception e) {
        }
        return s_invoke_at;
    }

    /**
     * Adds one frame so the caller of the public logging method sits at index two.
     */
    private static Throwable callSiteThrowable() {
        return new Throwable();
    }

    public static void e(Object... msg) {
        e(null, msg);
    }

    public static void e(Throwable ex, Object... msg) {
        if (UtilBase.isDebug()) {
            StringBuilder sb = new StringBuilder();
            for (Object m : msg) {
                sb.append(m).append(" ");
            }
            // A throwable that is passed in supplies its own trace for the prefix and is also
            // handed to logcat.
            Log.e(_TAG, getStackInfo(ex == null ? new Throwable() : ex) + sb.toString(), ex);
            try {
                File file = new File(_E_LOG_PATH);
                // An error log over 10 MB is deleted instead of appended to
                if (!file.exists() || file.length() <= 10 * 1024 * 1024 || !file.delete()) {
                    FileUtils.appendStrToFile(sb.toString() + "\n", _E_LOG_PATH);
                }
            } catch (IOException e) {
            }
        }
    }
}
