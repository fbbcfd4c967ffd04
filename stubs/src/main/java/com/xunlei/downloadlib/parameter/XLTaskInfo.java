// Stand-in for the Xunlei download library's com.xunlei.downloadlib.parameter.XLTaskInfo: the
// state of one download task, filled in by the download manager (the app's, written apart) and
// read by DownloadTaskManager. Sizes in bytes, speed in bytes per second; mTaskStatus as the app
// reads it (0 idle, 2 finished, 3 stopped, 4 failed).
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
