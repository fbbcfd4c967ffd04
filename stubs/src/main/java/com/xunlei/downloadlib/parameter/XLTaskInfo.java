// Stand-in for the Xunlei download library's com.xunlei.downloadlib.parameter.XLTaskInfo: the
// state of one download task, filled in by XLDownloadManager.getTaskInfo and read by the app's
// DownloadTaskManager. Sizes in bytes, speed in bytes per second; mTaskStatus as the app
// reads it (0 idle, 1 running, 2 finished, 3 failed, 4 stopped).
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public int mTaskStatus;
    public int mErrorCode;
    public long mFileSize;
    public long mDownloadSize;
    public long mDownloadSpeed;

    public XLTaskInfo() {
    }
}
