/*
 * Wraps a play-history record with its row id and last play time.
 */
package com.quamevan.player.paly.download_base;

public class PlayHistoryDB {
    public long mAutoId;
    public long play_time;//最近一次的播放时间
    public PlayHistoryBase mHistoryBase;
    public long play_seconds = 0;//此次播放的的位置
}
