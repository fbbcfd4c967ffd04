package com.quamevan.player.common.download;

/**
 * A download as the download store holds it: its row id, the task, when it was added, and whether
 * the downloaded film has been played.
 */
public class DownloadDBTask {
    public long mAutoId;
    public DownloadTaskBase mTaskBase = new DownloadTaskBase();
    public long mCreateTime;
    public boolean mIsPlayed = false;
    public boolean mIsOnline = false;
}
