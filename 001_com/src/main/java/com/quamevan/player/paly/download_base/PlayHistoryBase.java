/*
 * Holds one play-history record, filled field by field from the database's PlayHistory entity by
 * copyValues. The nested PlayHisSecondsUpdate carries new play and film seconds with the local
 * URL, auto id and stage id that go with them. The stage id and index stay -1 until a copy sets
 * them.
 */
package com.quamevan.player.paly.download_base;

import com.altevia.player.db.user.bean.PlayHistory;

public class PlayHistoryBase {
    public String mFilmId;
    public String mName;
    public String mImage_url;
    public String mDownload_url;
    public long mFilm_stage_id = -1;
    public String mFilm_stage_name;
    public long mFilm_stage_index = -1;

    public String mLocal_path;
    public long mFilm_seconds;
    public long mPlay_seconds;
    public long mFilmAutoId;
    public int mGroupFlag;
    public String mMemo;

    public void copyValues(PlayHistory entity) {
        mFilmId = entity.getFilm_id();
        mName = entity.getName();
        mImage_url = entity.getImageurl();

        mDownload_url = entity.getDownload_url();
        mFilm_stage_id = entity.getFilm_stage_id();
        mFilm_stage_name = entity.getFilm_stage_name();
        mFilm_stage_index = entity.getFilm_stage_index();

        mLocal_path = entity.getLocal_path();
        mFilm_seconds = entity.getFilm_seconds();
        mPlay_seconds = entity.getPlay_seconds();
        mFilmAutoId = entity.getFilm_auto_id();
        mGroupFlag = entity.getFilm_group_flag();

        // A null memo leaves the earlier mMemo in place, so an object copied more than once can
        // keep an older memo.
        if (entity.getMemo() != null) {
            mMemo = entity.getMemo();
        }
    }

    public static class PlayHisSecondsUpdate {
        public String mLocalUrl;
        public long mPlay_seconds;
        public long mFilm_seconds;
        public long mFilmAutoId;
        /**
         * Stays -1 unless the sender sets a stage.
         */
        public long mFilm_stage_id = -1;
    }
}
