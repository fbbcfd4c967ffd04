package com.quamevan.player.common.download;

/**
 * The state of one download task as the engine reports it.
 * mTaskStatus: 0 idle, 1 downloading, 2 done, 3 failed, 4 stopped.
 */
public class TaskStatus {
    public long mAutoId;
    public long mTaskId;
    public long mSubGroupId;
    public int mTaskMode;
    public int mTaskStatus;
    public int mErrorCode;
    public int mPercent;
    public long mFileSize;
    public long mDownloadSize;
    public long mDownloadSpeed;
}
