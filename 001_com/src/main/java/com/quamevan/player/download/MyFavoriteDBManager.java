/*
 * Keeps the user's favourites in the user database through the session that DBManagerBase hands
 * out, and reads film details from the film database for display. Loading turns each stored row
 * into a MyFavoriteDB through Entity2Favorite, which calls getExternInfo once per row. Saving
 * first looks the film up by its id, so a film saved twice keeps one row. The methods that do not
 * start a thread run on the caller's thread and query the database there.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.MyFavoriteDao;
import com.altevia.player.db.user.bean.MyFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The favourites of the user database, one row per film. Loading and deleting from the list run
 * off the calling thread and answer with events: 1502 per row and 1503 at the end for a load,
 * 1509 when a deletion is done.
 */
public class MyFavoriteDBManager extends DBManagerBase {

    public MyFavoriteDBManager(Context context) {
        super(context);
    }

    /**
     * Counts rows without needing an instance; the count stays 0 when the query throws
     * SQLException.
     */
    public static long getCount(Context context) {
        long nCount = 0;
        try {
            nCount = getSession(context).getMyFavoriteDao().count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * Each call starts its own thread, so two calls post two separate series of 1502 and 1503
     * events, and the count that restoreFavorites returns is not used.
     */
    public void restoreInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                restoreFavorites();
            }
        }).start();
    }

    /**
     * Posts each favourite, newest first, as a MyFavoriteDB (1502), then their number (1503).
     */
    public int restoreFavorites() {
        int nCount = 0;
        try {
            List<MyFavorite> list = getSession(getContext()).getMyFavoriteDao().queryBuilder()
                    .orderDesc(MyFavoriteDao.Properties.Create_time).list();
            for (MyFavorite entity : list) {
                postEvent(new DownloadTaskEvent(AppMessage.MSG_FAVORITE_LOADITEM, Entity2Favorite(entity)));
                nCount++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 1503 is posted even after an SQLException and carries the rows posted before it, so a
        // listener always learns that the load ended; when the query itself fails it carries 0.
        postEvent(new DownloadTaskEvent(AppMessage.MSG_FAVORITE_LOADDONE, nCount));
        return nCount;
    }

    /**
     * The list row takes the database row id as mAutoId, copies the favourite's own values through
     * copyValues, and adds the film details, or null when the film has none.
     */
    public MyFavoriteDB Entity2Favorite(MyFavorite entity) {
        MyFavoriteDB favorite = new MyFavoriteDB();
        favorite.mAutoId = entity.getId();
        favorite.mFavoriteBase = new MyFavoriteBase();
        favorite.mFavoriteBase.copyValues(entity);
        favorite.mExternInfo = getExternInfo(entity.getFilm_id());
        return favorite;
    }

    /**
     * Actors, stage count, region and year of the film, or null when the film database has none.
     */
    protected MyFavoriteDB.ExternInfo getExternInfo(String strFilmId) {
        if (strFilmId == null) {
            return null;
        }
        Map<String, Boolean> columns = new HashMap<String, Boolean>();
        // stage_count is the only column this map names for getVideoInfo.
        columns.put("stage_count", true);
        FilmDBUtil.FilmInfo info = FilmDBUtil.getVideoInfo(getContext(), strFilmId, columns);
        if (info == null) {
            return null;
        }
        MyFavoriteDB.ExternInfo extern = new MyFavoriteDB.ExternInfo();
        // Null text from the film database becomes an empty string, so the fields can be shown as
        // they are.
        extern.mActors = info.getActor() == null ? "" : info.getActor();
        extern.mMaxStageCount = info.getStage_count();
        extern.mRegion = info.getRegion() == null ? "" : info.getRegion();
        String strIssueTime = info.getIssueTime();
        // The year is the first four characters of the issue time when it is longer than four; for
        // example, a ten-character issue time gives its first four characters, and a
        // three-character one is kept whole.
        extern.mYear = strIssueTime == null ? "" : strIssueTime.length() > 4 ? strIssueTime.substring(0, 4) : strIssueTime;
        return extern;
    }

    /**
     * The favourite of this film, or null.
     */
    public MyFavorite findFavorite(String strFilmId) {
        // The film id must match exactly; limit(1) keeps only the first row the query returns.
        List<MyFavorite> list = getSession(getContext()).getMyFavoriteDao().queryBuilder()
                .where(MyFavoriteDao.Properties.Film_id.eq(strFilmId)).limit(1).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Adds the film to the favourites, or refreshes its row (and time) when it is there already.
     */
    public void saveNewFavorite(MyFavoriteBase favorite) {
        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao dao = daoSession.getMyFavoriteDao();
        try {
            // Reusing the found row keeps one row per film: its values are overwritten and its
            // create time is renewed, so a film saved again moves to the top of the newest-first
            // load.
            MyFavorite entity = findFavorite(favorite.mFilmId);
            if (entity == null) {
                entity = new MyFavorite();
            }
            entity.setFilm_id(favorite.mFilmId);
            entity.setName(favorite.mName);
            entity.setImageurl(favorite.mImageUrl);
            entity.setInit_url(favorite.mInitUrl);
            entity.setPlay_stage_id(favorite.mPlayStageId);
            entity.setFilm_auto_id(favorite.mFilmAutoId);
            entity.setFilm_group_flag(favorite.mFilmGroupFlag);
            entity.setSource(favorite.mSource);
            entity.setStatus(favorite.mStatus);
            entity.setCreate_time(getCurTime());
            // A new entity has no id until it is inserted, so a null id tells an insert from an
            // update.
            if (entity.getId() == null) {
                dao.insert(entity);
            } else {
                dao.update(entity);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Removes one row by its id, which is the mAutoId of a list row.
     */
    public void deleteFavorite(long nAutoId) {
        try {
            getSession(getContext()).getMyFavoriteDao().deleteByKey(nAutoId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of the film in a single delete statement; entities already loaded into the
     * session are not detached.
     */
    public void deleteFavoriteFilm(String strFilmId) {
        try {
            getSession(getContext()).getMyFavoriteDao().queryBuilder()
                    .where(MyFavoriteDao.Properties.Film_id.eq(strFilmId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the listed rows, then posts 1509.
     */
    public void deleteFavoriteInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each row is deleted in its own call, and a row that fails is printed while the
                // rest are still deleted; 1509 carries no data, so it reports only that the pass
                // ended.
                for (int i = 0; i < arDeleteList.size(); i++) {
                    deleteFavorite(arDeleteList.get(i).mAutoId);
                }
                postEvent(new DownloadTaskEvent(AppMessage.MSG_FAVORITE_DELETE_DONE, null));
            }
        }).start();
    }
}
