/*
 * CreateTask settles the folder and file name and fills the feedback at once, so even a call that
 * returns an error reports them. It then checks the URL and folder, gives the task an id, and
 * starts a thread that copies the response body into the file. The callers and that thread share
 * two volatile flags. stop() raises mStopped, which the copy loop reads before each read, and the
 * thread raises mFinished when download returns, however it ended.
 */
package com.quamevan.player.common.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One download over plain HTTP, without the Xunlei library, on its own thread: for raw tasks that
 * do not use P2P. It keeps the library's error codes: 9000 created, 111083 the folder can't be
 * made, 9122 not a http(s) URL.
 */
public class DownloadTaskHttp {
    /**
     * Task ids count up from half of Long.MAX_VALUE, one per task that passed the checks; a call
     * that returns an error code takes none.
     */
    private static final AtomicLong sNextTaskId = new AtomicLong(Long.MAX_VALUE / 2);

    private Context mContext;
    private String mSavePath;
    private String mAppVersion;
    private String mInitUrl;
    private volatile boolean mStopped = false;
    private volatile boolean mFinished = false;

    public DownloadTaskHttp(Context context, String strSavePath, String strAppVersion) {
        mContext = context;
        mSavePath = strSavePath;
        mAppVersion = strAppVersion;
    }

    public String getInitUrl() {
        return mInitUrl;
    }

    /**
     * Starts the download into the raw task's folder (else the save path), under its file name
     * (else the URL's last path segment), and fills the feedback.
     */
    public int CreateTask(final DownloadManagerXL.DownloadRawTask rawTask, TaskCookFeedback outTaskInfo) {
        mInitUrl = rawTask.mInitUrl;
        String strFolder = rawTask.mSavePath != null ? rawTask.mSavePath : mSavePath;
        String strName = rawTask.mFileName;
        if (rawTask.mCreateMode == 0 || strName == null || strName.length() <= 0) {
            String strPath = rawTask.mStrUrl == null ? "" : rawTask.mStrUrl.replaceFirst("[?#].*$", "");
            strName = strPath.substring(strPath.lastIndexOf('/') + 1);
            if (strName.length() <= 0) {
                strName = "index.dat";
            }
        }
        outTaskInfo.mAutoId = rawTask.mAutoID;
        outTaskInfo.mInitUrl = rawTask.mInitUrl;
        outTaskInfo.mTaskMode = rawTask.mTaskMode;
        outTaskInfo.mSubGroupId = rawTask.mSubGroupID;
        outTaskInfo.strUrl = rawTask.mStrUrl;
        outTaskInfo.mSavePath = strFolder;
        outTaskInfo.mFileName = strName;
        // The test is on the lowercased prefix, so HTTP and https URLs both pass.
        if (rawTask.mStrUrl == null || !rawTask.mStrUrl.toLowerCase().startsWith("http")) {
            return 9122;
        }
        File folder = new File(strFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return 111083;
        }
        final File file = new File(folder, strName);
        outTaskInfo.nTaskId = sNextTaskId.getAndIncrement();
        // The play URL is the file being written, which grows while the thread runs.
        outTaskInfo.mPlayUrl = file.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(rawTask.mStrUrl, rawTask.mHttpHeaders, file);
                // Set however download returned (non-200 answer, I/O error or stop), so isFinished
                // tells only that the thread has ended.
                mFinished = true;
            }
        }).start();
        return DownloadManagerXL.XL_NO_ERROR;
    }

    private void download(String strUrl, Map<?, ?> headers, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<?, ?> header : headers.entrySet()) {
                    conn.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            // Any other status, 206 included, returns before the file is opened, so nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                // The stop flag is read before each read, so a stop ends the copy after the read
                // in progress, which may wait up to the 15 s read timeout; the part already
                // written stays on disk.
                while (!mStopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void stop() {
        mStopped = true;
    }
}
