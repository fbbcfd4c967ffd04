/*
 * Holds the ids of a film and its stage, with getters that turn a null id into 0.
 */
package com.quamevan.player.common.download;

public class PlayingFilmInfo {
    public Long mFilmAutoId = 0l;
    public Long mFilmStageAutoId = 0l;

    public PlayingFilmInfo() {
    }

    public PlayingFilmInfo(Long nAutoId, Long nStageAutoId) {
        mFilmAutoId = nAutoId;
        mFilmStageAutoId = nStageAutoId;
    }

    public  Long getFilmAutoId() {
        Long nAutoId = 0l;
        if (mFilmAutoId != null) {
            nAutoId = mFilmAutoId;
        }
        return nAutoId;
    }

    public  Long getStageId() {
        Long nAutoId = 0l;
        if (mFilmStageAutoId != null) {
            nAutoId = mFilmStageAutoId;
        }
        return nAutoId;
    }
}
