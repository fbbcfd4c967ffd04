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

    public void copyValues(TaskStatus status) {
        mAutoId = status.mAutoId;
        mTaskId = status.mTaskId;
        mSubGroupId = status.mSubGroupId;
        mTaskMode = status.mTaskMode;
        mTaskStatus = status.mTaskStatus;
        mErrorCode = status.mErrorCode;
        mPercent = status.mPercent;
        mFileSize = status.mFileSize;
        mDownloadSize = status.mDownloadSize;
        mDownloadSpeed = status.mDownloadSpeed;
    }
}
