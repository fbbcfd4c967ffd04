/*
 * Keeps one process-wide record of what is playing and answers whether a given film and stage
 * match it.
 */
package com.quamevan.player.common.download;

public class PlayingFilmUtil {
    public static PlayingFilmInfo mPlaying = null;

    public static void setPlaying(PlayingFilmInfo oPlaying) {
        mPlaying = oPlaying;
    }

    public static void clearPlaying() {
        mPlaying = null;
    }

    /**
     * A stored stage id of 0 or less matches any stage: stored (7, 0) matches (7, 3), while stored
     * (7, 2) matches only (7, 2).
     */
    public static boolean isPlaying(long nFilmAutoId, long nStageId) {
        boolean bRet = false;
        // The Long from getFilmAutoId is unboxed here, so ids compare by value.
        if (mPlaying != null && mPlaying.getFilmAutoId() == nFilmAutoId) {
            if (mPlaying.getStageId() > 0) {
                if (mPlaying.getStageId() == nStageId) {
                    bRet = true;
                }
            } else {
                bRet = true;
            }
        }
        return bRet;
    }
}
