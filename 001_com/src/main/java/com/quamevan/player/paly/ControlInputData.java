/*
 * Holds a serializable snapshot of what the player should play. It carries the film's auto id,
 * film id, name, source and whether its source flag is 1, plus one episode's auto id, index and
 * name and the URL to play. It can be built from a film row with an optional episode, from a
 * PlayVideoEvent, or by copying another instance with an optional replacement episode. The copy
 * route goes through initData, which can also be called again to retarget an existing object.
 * Public fields and setters allow later edits.
 */
package com.quamevan.player.paly;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.io.Serializable;

/**
 *
 * 同时支持
 * FilmMain, FilmStage ,
 * ControlInputData , FilmStage（可空） ,
 * PlayVideoEvent 创建
 */

public class ControlInputData implements Serializable {
    /**
     * Numeric auto id of the film row, kept apart from mFilmId, the film's own string id.
     */
    public long mFilmAutoID;
    public String mFilmId;
    public String mFilmName;

    public long mStageAutoId;
    public long mStageIndex;
    public String mStageName;

    public String mPlayUrl;
    /**
     * True only when the film's source flag equals 1; any other flag gives false.
     */
    public boolean mIsBTSource;

    public String mSource;

    /**
     * With a non-null stage, the episode's fields and its URL are used. With null, the episode
     * fields stay at 0/null and the film's own URL becomes the play URL.
     */
    public ControlInputData(FilmMain p, FilmStage stage) {
        mFilmAutoID = p.getId();
        mFilmId = p.getFilm_id();
        mFilmName = p.getName();
        mIsBTSource = p.getSource_flag() == 1 ? true : false;
        mSource = p.getSource();
        if (stage != null) {
            mStageAutoId = stage.getId();
            mStageIndex = stage.getStage_index();
            mStageName = stage.getName();
            mPlayUrl = stage.getUrl();
        } else {
            mPlayUrl = p.getUrl();
        }
    }

    /**
     * Unlike the film-row constructor, the play URL here always comes from the event's resolved
     * play URL, even when the event has a stage. The event's getFilmMain() must be non-null, since
     * the film id, name, source and flag are read from it.
     */
    public ControlInputData(PlayVideoEvent event) {
        mFilmAutoID = event.getFilmID();
        mFilmId = event.getFilmMain().getFilm_id();
        mFilmName = event.getFilmMain().getName();
        FilmStage stage = event.getFilmStage();
        if (stage != null) {
            mStageAutoId = stage.getId();
            mStageIndex = stage.getStage_index();
            mStageName = stage.getName();
        }
        mPlayUrl = event.getPlayUrl();
        mSource = event.getFilmMain().getSource();
        mIsBTSource = event.getFilmMain().getSource_flag() == 1 ? true : false;
    }

    public ControlInputData(ControlInputData data, FilmStage stage) {
        initData(data, stage);
    }

    /**
     * Film-level fields always come from data. A non-null stage replaces the episode fields and
     * the URL. A null stage keeps data's URL and leaves this object's episode fields as they were:
     * defaults when reached from the constructor, earlier values when called on an existing
     * instance.
     */
    public void initData(ControlInputData data, FilmStage stage) {
        mFilmAutoID = data.mFilmAutoID;
        mFilmId = data.mFilmId;
        mFilmName = data.mFilmName;
        mIsBTSource = data.mIsBTSource;
        mSource = data.mSource;
        if (stage != null) {
            mStageAutoId = stage.getId();
            mStageIndex = stage.getStage_index();
            mStageName = stage.getName();
            mPlayUrl = stage.getUrl();
        } else {
            mPlayUrl = data.getPlayUrl();
        }
    }

    public void setFilmAutoID(long filmAutoID) {
        this.mFilmAutoID = filmAutoID;
    }

    public void setFilmId(String filmId) {
        this.mFilmId = filmId;
    }

    public void setFilmName(String filmName) {
        this.mFilmName = filmName;
    }

    public void setStageAutoId(long stageAutoId) {
        this.mStageAutoId = stageAutoId;
    }

    public void setStageIndex(long stageIndex) {
        this.mStageIndex = stageIndex;
    }

    public void setStageName(String stageName) {
        this.mStageName = stageName;
    }

    public void setPlayUrl(String playUrl) {
        this.mPlayUrl = playUrl;
    }

    public void setIsBTSource(boolean isBTSource) {
        this.mIsBTSource = isBTSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public long getFilmAutoID() {
        return mFilmAutoID;
    }

    public String getFilmId() {
        return mFilmId;
    }

    public String getFilmName() {
        return mFilmName;
    }

    public long getStageAutoId() {
        return mStageAutoId;
    }

    public long getStageIndex() {
        return mStageIndex;
    }

    public String getStageName() {
        return mStageName;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public boolean isIsBTSource() {
        return mIsBTSource;
    }

    public String getSource() {
        return mSource;
    }
}
