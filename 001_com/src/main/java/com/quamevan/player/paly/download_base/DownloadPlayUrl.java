/*
 * Pairs a play URL with its numeric auto id.
 */
package com.quamevan.player.paly.download_base;

public class DownloadPlayUrl {
    public long mAutoId;
    public String mPlayUrl;

    public DownloadPlayUrl(long nAutoId, String strUrl) {
        mAutoId = nAutoId;
        mPlayUrl = strUrl;
    }
}
