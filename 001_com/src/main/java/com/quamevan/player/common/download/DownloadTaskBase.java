package com.quamevan.player.common.download;

/**
 * One download as the screens ask for it and as the download store keeps it: the film and stage it
 * belongs to, its URLs and local file, the task mode (0 one file, 1 played while downloading,
 * 2 an M3U8 group, 9 a page whose media URL is still to be found) and its state.
 * A film without stages keeps the stage fields at -1.
 */
public class DownloadTaskBase {
    public String mInitUrl;
    public String mDownloadUrl;
    public String mLocalUrl;
    public String mName;
    public String mImgPath;
    public String mSource;
    public String mFilm_id;
    public long mFilm_auto_id;
    public long mFilm_stage_auto_id = -1;
    public long mFilm_stage_index = -1;
    public String mFilm_stage_name;
    public long mFilm_seconds;
    public int mTaskMode;
    public TaskStatus mStatus = new TaskStatus();
    /** Bytes of a group task already downloaded, and its total (0 when unknown). */
    public long mDownloadSize;
    public long mTotalSize;
    /** The segments of a group task: how many are done, and how many there are. */
    public int mDownloadFileIndex;
    public int mSubfilecount;
}
