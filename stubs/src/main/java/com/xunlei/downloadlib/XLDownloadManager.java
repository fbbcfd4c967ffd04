// Stand-in for the Xunlei download library's com.xunlei.downloadlib.XLDownloadManager, a native
// P2P/HTTP download engine that can't be had here. This one downloads http(s) URLs only, each task
// on its own thread, as the app's DownloadManagerXL drives it:
// - every call returns an error code, 9000 when it went well;
// - createTask() checks the URL and the folder and gives a task id; with no file name (create
//   mode 0) it names the file after the URL's last path segment ("name(1).ext" and so on when that
//   file is there already) and hands that name back;
// - startTask() runs the task, sending the given HTTP headers. It writes to the given name plus
//   ".part" and renames that to the given name only once it is whole, so a stopped task leaves no
//   partial file under the given name. A ".part" file already there is continued with a Range
//   request (206 appends, a 200 reply rewrites it, 416 means it is whole);
// - getTaskInfo() fills XLTaskInfo: mTaskStatus 0 idle, 1 running, 2 finished, 3 failed,
//   4 stopped; sizes in bytes (mFileSize 0 while unknown), mDownloadSpeed in bytes per second over
//   the last half second, mErrorCode as below;
// - stopTaskWithReason() stops a task at once (status 4), releaseTask() forgets it.
// Error codes (the library's numbers that the app turns into text): 9104 no such task, 9111 too
// many tasks, 9122 not a http(s) URL, 111047 URL too long, 111083 folder can't be made, 111085
// disk full, 111127 write failed, 111139 file can't be created, 111143 the server has no such file
// (404/410), 111174 other network or HTTP failure, 111176 no data for 15 s.
package com.xunlei.downloadlib;

import android.content.Context;

import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.TaskParam;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class XLDownloadManager {
    public static final int NO_ERROR = 9000;
    public static final int ERR_NO_TASK = 9104;
    public static final int ERR_TOO_MUCH_TASK = 9111;
    public static final int ERR_BAD_URL = 9122;
    public static final int ERR_URL_TOO_LONG = 111047;
    public static final int ERR_BAD_DIR = 111083;
    public static final int ERR_DISK_FULL = 111085;
    public static final int ERR_WRITE_FILE = 111127;
    public static final int ERR_CREATE_FILE = 111139;
    public static final int ERR_FILE_NOT_EXIST = 111143;
    public static final int ERR_NET = 111174;
    public static final int ERR_NO_DATA = 111176;

    private static final String VERSION = "stand-in 1.0";
    private static final int MAX_TASKS = 16;
    private static final int MAX_URL_LENGTH = 2048;
    private static final int TIMEOUT_MS = 15000;
    private static final String PART_SUFFIX = ".part";

    private static XLDownloadManager sInstance;

    private final AtomicLong mNextId = new AtomicLong(1);
    private final Map<Long, Task> mTasks = new HashMap<>();
    private boolean mInited = false;

    public static synchronized XLDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new XLDownloadManager();
        }
        return sInstance;
    }

    public synchronized int init(Context context) {
        mInited = true;
        return NO_ERROR;
    }

    /** Stops every task. */
    public synchronized int uninit() {
        for (Task task : mTasks.values()) {
            task.stop();
        }
        mTasks.clear();
        mInited = false;
        return NO_ERROR;
    }

    public int getDownloadLibVersion(GetDownloadLibVersion version) {
        version.mVersion = VERSION;
        return NO_ERROR;
    }

    public synchronized int createTask(TaskParam param, GetTaskId outTaskId) {
        if (!mInited) {
            init(null);
        }
        String url = param.mUrl == null ? "" : param.mUrl;
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return ERR_BAD_URL;
        }
        if (url.length() > MAX_URL_LENGTH) {
            return ERR_URL_TOO_LONG;
        }
        if (mTasks.size() >= MAX_TASKS) {
            return ERR_TOO_MUCH_TASK;
        }
        File dir = new File(param.mFilePath == null ? "" : param.mFilePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return ERR_BAD_DIR;
        }
        if (param.mCreateMode == 0 || param.mFileName == null || param.mFileName.isEmpty()) {
            param.mFileName = freeName(dir, nameOf(url));
            try {
                // Taken at once (empty until the task ends), so that a task created next does not
                // get the same name.
                new File(dir, param.mFileName).createNewFile();
            } catch (IOException e) {
                return ERR_CREATE_FILE;
            }
        }
        Task task = new Task(mNextId.getAndIncrement(), url, new File(dir, param.mFileName), param.mHeaders);
        mTasks.put(task.mId, task);
        outTaskId.mTaskId = task.mId;
        return NO_ERROR;
    }

    public int startTask(long taskId) {
        Task task = find(taskId);
        if (task == null) {
            return ERR_NO_TASK;
        }
        task.start();
        return NO_ERROR;
    }

    public int stopTaskWithReason(long taskId, int reason) {
        Task task = find(taskId);
        if (task == null) {
            return ERR_NO_TASK;
        }
        task.stop();
        return NO_ERROR;
    }

    public int releaseTask(long taskId) {
        Task task;
        synchronized (this) {
            task = mTasks.remove(taskId);
        }
        if (task == null) {
            return ERR_NO_TASK;
        }
        task.stop();
        return NO_ERROR;
    }

    public int getTaskInfo(long taskId, int flag, XLTaskInfo info) {
        Task task = find(taskId);
        if (task == null) {
            return ERR_NO_TASK;
        }
        task.fill(info);
        return NO_ERROR;
    }

    private synchronized Task find(long taskId) {
        return mTasks.get(taskId);
    }

    /** The URL's last path segment, without the query; "index.dat" when there is none. */
    static String nameOf(String url) {
        String path = url.replaceFirst("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() || path.endsWith("://" + name) ? "index.dat" : name;
    }

    /** The name, or "name(n).ext" when a file of that name is there already. */
    static String freeName(File dir, String name) {
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String free = name;
        for (int n = 1; new File(dir, free).exists(); n++) {
            free = stem + "(" + n + ")" + ext;
        }
        return free;
    }

    private static final class Task implements Runnable {
        final long mId;
        final String mUrl;
        final File mFile;
        final File mPart;
        final Map<?, ?> mHeaders;

        private int mStatus = 0;
        private int mError = 0;
        private long mFileSize = 0;
        private long mDownloaded = 0;
        private long mSpeed = 0;
        private long mSpeedMark = 0;
        private long mSpeedSince = 0;
        private volatile boolean mStopped = false;
        private Thread mThread;

        Task(long id, String url, File file, Map<?, ?> headers) {
            mId = id;
            mUrl = url;
            mFile = file;
            mPart = new File(file.getPath() + PART_SUFFIX);
            mHeaders = headers;
        }

        synchronized void start() {
            if (mStatus == 1) {
                return;
            }
            mStatus = 1;
            mError = 0;
            mStopped = false;
            mSpeedSince = System.currentTimeMillis();
            mThread = new Thread(this, "XLTask-" + mId);
            mThread.start();
        }

        synchronized void stop() {
            mStopped = true;
            if (mStatus == 0 || mStatus == 1) {
                mStatus = 4;
            }
            mSpeed = 0;
        }

        synchronized void fill(XLTaskInfo info) {
            long now = System.currentTimeMillis();
            if (mStatus == 1 && now - mSpeedSince >= 500) {
                mSpeed = (mDownloaded - mSpeedMark) * 1000 / (now - mSpeedSince);
                mSpeedMark = mDownloaded;
                mSpeedSince = now;
            }
            info.mTaskStatus = mStatus;
            info.mErrorCode = mError;
            info.mFileSize = mFileSize;
            info.mDownloadSize = mDownloaded;
            info.mDownloadSpeed = mStatus == 1 ? mSpeed : 0;
        }

        private synchronized void progress(long downloaded) {
            mDownloaded = downloaded;
        }

        private synchronized void end(int status, int error) {
            if (!mStopped) {
                mStatus = status;
                mError = error;
            }
            mSpeed = 0;
        }

        /** The whole file takes the given name, and the task is finished. */
        private void finish() {
            if (mPart.renameTo(mFile)) {
                end(2, 0);
            } else {
                end(3, ERR_WRITE_FILE);
            }
        }

        @Override
        public void run() {
            long have = mPart.isFile() ? mPart.length() : 0;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestProperty("Accept-Encoding", "identity");
                if (mHeaders != null) {
                    for (Map.Entry<?, ?> header : mHeaders.entrySet()) {
                        if (header.getKey() != null && header.getValue() != null) {
                            conn.setRequestProperty(header.getKey().toString(), header.getValue().toString());
                        }
                    }
                }
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && have > 0) {
                    synchronized (this) {
                        mFileSize = have;
                    }
                    progress(have);
                    finish();
                    return;
                }
                boolean append = code == 206;
                if (code != 200 && !append) {
                    end(3, code == 404 || code == 410 ? ERR_FILE_NOT_EXIST : ERR_NET);
                    return;
                }
                if (!append) {
                    have = 0;
                }
                long length = conn.getContentLengthLong();
                synchronized (this) {
                    mFileSize = length < 0 ? 0 : have + length;
                }
                File dir = mFile.getParentFile();
                if (length > 0 && dir != null && dir.getUsableSpace() < length) {
                    end(3, ERR_DISK_FULL);
                    return;
                }
                OutputStream out;
                try {
                    out = new FileOutputStream(mPart, append);
                } catch (IOException e) {
                    end(3, ERR_CREATE_FILE);
                    return;
                }
                long done = have;
                progress(done);
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while (!mStopped && (n = in.read(buf)) != -1) {
                        try {
                            out.write(buf, 0, n);
                        } catch (IOException e) {
                            end(3, ERR_WRITE_FILE);
                            return;
                        }
                        done += n;
                        progress(done);
                    }
                } finally {
                    out.close();
                }
                if (!mStopped) {
                    synchronized (this) {
                        mFileSize = done;
                    }
                    finish();
                }
            } catch (SocketTimeoutException e) {
                end(3, ERR_NO_DATA);
            } catch (IOException | RuntimeException e) {
                end(3, ERR_NET);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
