/*
 * Holds one favourite film's fields in public members, filled from a MyFavorite database entity by
 * copyValues. mPlayStageId starts at 0, but copyValues overwrites it with the entity's value,
 * which the adapter's delete-request code still treats as possibly null.
 */
package com.quamevan.player.download;

import com.altevia.player.db.user.bean.MyFavorite;

public class MyFavoriteBase
{
    public  String  mFilmId;
    public  String  mName;
    public  String  mImageUrl;
    public  String  mInitUrl;
    public  Long    mPlayStageId = (long)0;
    public  Long    mFilmAutoId;
    public  int     mFilmGroupFlag;
    public  String  mSource;
    public  int     mStatus;
    public  Long    mCreateTime;

    public void copyValues(MyFavorite entity)
    {
        mFilmId = entity.getFilm_id();
        mName = entity.getName();
        mImageUrl = entity.getImageurl();
        mInitUrl = entity.getInit_url();
        mPlayStageId = entity.getPlay_stage_id();
        mFilmAutoId = entity.getFilm_auto_id();
        mFilmGroupFlag = entity.getFilm_group_flag();
        mSource = entity.getSource();
        mStatus = entity.getStatus();
        mCreateTime = entity.getCreate_time();
    }
}
