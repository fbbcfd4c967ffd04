package com.quamevan.player.common.download;

/**
 * What the engine answers when it has created (or failed to create) a task.
 */
public class TaskCookFeedback implements Cloneable {
    public long mAutoId;
    public long nTaskId;
    public long mSubGroupId;
    public int mTaskMode;
    public int nErrorCode;
    public String strUrl;
    public String mInitUrl;
    public String mPlayUrl;
    public String mSavePath;
    public String mFileName;

    @Override
    public TaskCookFeedback clone() {
        try {
            return (TaskCookFeedback) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
