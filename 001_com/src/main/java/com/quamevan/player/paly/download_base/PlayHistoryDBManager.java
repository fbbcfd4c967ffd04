/*
 * Stores, reads and deletes playback-history rows in the play_history table through a greenDAO
 * session from the base class, converting between the PlayHistory entity and the PlayHistoryBase
 * and PlayHistoryDB value types. Writes go through saveNewHistory, updatePlayHisSeconds,
 * updateStatus and updateHistory, and saveNewHistory chooses between insert, update or doing
 * nothing depending on whether play progress and film length are both known. The two restore
 * methods read one row per film, taken from that film's most recently played stage. They deliver
 * rows as DownloadTaskEvents through postEvent instead of return values, then post a done event
 * carrying the row count. Raw SQL built with String.format reads the static mTableName, which the
 * constructor sets, so an instance must exist before those statements run.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.PlayHistoryDao;
import com.altevia.player.db.user.bean.PlayHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class PlayHistoryDBManager extends DBManagerBase {
    public static final int FILM_RUN_OUT = 5 * 60 * 1000;
    /**
     * Static and assigned in every constructor call, so all instances share it; the format-built
     * update and delete statements below read it.
     */
    protected static String mTableName;
    /**
     * Holds the last list handed to deleteHistoryInThread.
     */
    private ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;

    public PlayHistoryDBManager(Context context) {
        super(context);
        mTableName = "play_history";
    }

    /**
     * Starts a new thread on each call; callers get the rows through the events restoreHistory
     * posts, not through a return value.
     */
    public void restoreInThread() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                restoreHistory();
            }
        });
        thread.start();
    }

    /**
     * Pairs a history row's primary key with its played seconds.
     */
    public static class PlayHistoryStatus {

        public long mAutoId;
        public long mPlaySeconds;

    }


    /**
     * Sorting by play_time descending makes index 0 the most recently played row for the film,
     * whatever its stage; null when the film has none.
     */
    public PlayHistory getPlayHistory(String strFilmid) {
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao playHistoryDao = daoSession.getPlayHistoryDao();
        Query<PlayHistory> query = playHistoryDao.queryBuilder().
                where(PlayHistoryDao.Properties.Film_id.eq(strFilmid)).orderDesc(PlayHistoryDao.Properties.Play_time).build();
        List<PlayHistory> PlayList = query.list();
        PlayHistory hisReturn = null;
        if (PlayList.size() > 0) {
            hisReturn = PlayList.get(0);
        }
        return hisReturn;
    }

    /**
     * Same as the single-argument lookup but also matches the stage index, so it returns the
     * newest row for that exact stage or null.
     */
    public PlayHistory getPlayHistory(String strFilmid, Long stageIndex) {
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao playHistoryDao = daoSession.getPlayHistoryDao();
        Query<PlayHistory> query = playHistoryDao.queryBuilder().
                where(PlayHistoryDao.Properties.Film_id.eq(strFilmid),
                        PlayHistoryDao.Properties.Film_stage_index.eq(stageIndex)
                ).orderDesc(PlayHistoryDao.Properties.Play_time).build();
        List<PlayHistory> PlayList = query.list();
        PlayHistory hisReturn = null;
        if (PlayList.size() > 0) {
            hisReturn = PlayList.get(0);
        }
        return hisReturn;
    }

    /**
     * Posts one MSG_PLAYHISTORY_LOADITEM event per film and then a MSG_PLAYHISTORY_LOADDONE event
     * with the count; the done event is posted even after a SQLException, carrying the number of
     * rows sent before the failure.
     */
    public int restoreHistory() {

        int nCount = 0;

        try {
            DaoSession daoSession = getSession(getContext());
            // 去除重复数据.只获取最近的重复数据;
            String strSql = "select ph.* from play_history as ph where ph.film_stage_index=(" +
                    "select ph2.film_stage_index from play_history as ph2 where ph2.film_id = ph.film_id" +
                    " order by ph2.play_time desc limit 1" +
                    ")  group by ph.film_id order by ph.play_time desc";

            // The correlated subquery finds the stage index of each film's newest row, and only
            // rows with that stage index survive; group by film_id then leaves one row per film,
            // newest films first. Example: film A has stage 1 played at time 10 and stage 2 at
            // time 20, so only stage 2 rows are kept.
            Cursor rs = daoSession.getDatabase().rawQuery(strSql, null);

            if (rs.getCount() > 0) {
                rs.moveToFirst();
                while (!rs.isAfterLast()) {
                    // readEntity at offset 0 maps the columns in ph.* order, which must match the
                    // column order the DAO expects.
                    PlayHistory entity = daoSession.getPlayHistoryDao().readEntity(rs, 0);
                    PlayHistoryDB dbHis = Entity2History(entity);
                    DownloadTaskEvent e = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_LOADITEM, dbHis);
                    postEvent(e);
                    nCount++;
                    rs.moveToNext();
                }

            }

            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        DownloadTaskEvent e = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_LOADDONE, nCount);
        postEvent(e);


        return nCount;
    }


    /**
     * Returns the number of matching rows, 0 when none match.
     */
    private long isExist(DaoSession daoSession, WhereCondition where, WhereCondition... whereMore) {

        QueryBuilder<PlayHistory> DownloadHisResult = daoSession.queryBuilder(PlayHistory.class).where(where, whereMore);

        return DownloadHisResult.count();
    }

    /**
     * The query has no ordering, so callers that take element 0 get the first row the database
     * returns, not necessarily the newest.
     */
    private List<PlayHistory> findEntity(DaoSession daoSession, WhereCondition where, WhereCondition... whereMore) {
        QueryBuilder<PlayHistory> DownloadHisResult = daoSession.queryBuilder(PlayHistory.class).where(where, whereMore);
        List<PlayHistory> his = DownloadHisResult.list();
        return his;
    }

    /**
     * Leaves the id and play time unset, so an insert of this entity gets a new key and the caller
     * must supply the play time.
     */
    public PlayHistory history2Entity(PlayHistoryBase his) {
        PlayHistory entity = new PlayHistory();
        entity.setDownload_url(his.mDownload_url);
        entity.setFilm_id(his.mFilmId);
        entity.setFilm_seconds(his.mFilm_seconds);
        entity.setFilm_stage_id(his.mFilm_stage_id);
        entity.setFilm_stage_name(his.mFilm_stage_name);
        entity.setFilm_stage_index(his.mFilm_stage_index);
        entity.setName(his.mName);
        entity.setImageurl(his.mImage_url);
        entity.setLocal_path(his.mLocal_path);
        entity.setMemo(his.mMemo);
        entity.setPlay_seconds(his.mPlay_seconds);
        entity.setFilm_auto_id(his.mFilmAutoId);
        entity.setFilm_group_flag(his.mGroupFlag);
        return entity;
    }

    /**
     * Unlike the PlayHistoryBase overload this copies the row id plus play time and seconds from
     * the wrapper, so a DAO update of the result targets the existing row by its key.
     */
    public PlayHistory history2Entity(PlayHistoryDB his) {
        PlayHistory entity = new PlayHistory();
        entity.setDownload_url(his.mHistoryBase.mDownload_url);
        entity.setFilm_id(his.mHistoryBase.mFilmId);
        entity.setFilm_seconds(his.mHistoryBase.mFilm_seconds);
        entity.setFilm_stage_id(his.mHistoryBase.mFilm_stage_id);
        entity.setFilm_stage_name(his.mHistoryBase.mFilm_stage_name);
        entity.setFilm_stage_index(his.mHistoryBase.mFilm_stage_index);
        entity.setFilm_auto_id(his.mHistoryBase.mFilmAutoId);
        entity.setName(his.mHistoryBase.mName);
        entity.setImageurl(his.mHistoryBase.mImage_url);
        entity.setLocal_path(his.mHistoryBase.mLocal_path);
        entity.setMemo(his.mHistoryBase.mMemo);
        entity.setId(his.mAutoId);
        entity.setPlay_time(his.play_time);
        entity.setPlay_seconds(his.play_seconds);
        entity.setFilm_group_flag(his.mHistoryBase.mGroupFlag);
        return entity;
    }

    /**
     * Overwrites the stored row's fields in place but never touches its id or play time; callers
     * set play time themselves.
     */
    public void updateEntity(PlayHistoryBase his, PlayHistory entity) {
        entity.setDownload_url(his.mDownload_url);
        entity.setFilm_id(his.mFilmId);
        // A film length of 0 or less means unknown, so the stored length is kept instead of being
        // cleared.
        if (his.mFilm_seconds > 0) {
            entity.setFilm_seconds(his.mFilm_seconds);
        }

        entity.setPlay_seconds(his.mPlay_seconds);
        entity.setFilm_stage_id(his.mFilm_stage_id);
        entity.setFilm_stage_name(his.mFilm_stage_name);
        entity.setFilm_stage_index(his.mFilm_stage_index);
        entity.setName(his.mName);
        entity.setImageurl(his.mImage_url);
        entity.setLocal_path(his.mLocal_path);
        entity.setMemo(his.mMemo);
        entity.setFilm_group_flag(his.mGroupFlag);
    }

    /**
     * Wraps an entity for the event and UI layer; the row id becomes mAutoId and the other columns
     * go through copyValues.
     */
    public PlayHistoryDB Entity2History(PlayHistory entity) {
        PlayHistoryDB dbHis = new PlayHistoryDB();
        dbHis.mAutoId = entity.getId();
        dbHis.mHistoryBase = new PlayHistoryBase();
        dbHis.mHistoryBase.copyValues(entity);

        // Nullable columns are copied only when present, otherwise the wrapper keeps its default
        // values.
        if (entity.getPlay_seconds() != null) {
            dbHis.play_seconds = entity.getPlay_seconds();
        }
        if (entity.getPlay_time() != null) {
            dbHis.play_time = entity.getPlay_time();
        }
        return dbHis;
    }

    /**
     * Returns the saved row as a PlayHistoryDB, or null when a row already exists without progress
     * to record or when the write throws a SQLException.
     */
    public PlayHistoryDB saveNewHistory(PlayHistoryBase his) {
        PlayHistoryDB dbHis = null;

        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao playHisDao = daoSession.getPlayHistoryDao();
        List<PlayHistory> arReturns = null;
        // With both play progress and film length known, the row is found by film auto id plus
        // stage id when one is set. Example: play 120, film 3600, stage id 7 matches film_auto_id
        // and film_stage_id 7.
        if (his.mPlay_seconds > 0 && his.mFilm_seconds > 0) {
            if (his.mFilm_stage_id > 0) {
                arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(his.mFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_id.eq(his.mFilm_stage_id));
            } else {
                arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(his.mFilmAutoId));
            }
        } else {
            // Without progress the lookup uses the film id, and adds the stage index filter only
            // when a stage id is set.
            if (his.mFilm_stage_id > 0) {
                arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_id.eq(his.mFilmId),
                        PlayHistoryDao.Properties.Film_stage_index.eq(his.mFilm_stage_index));
            } else {
                arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_id.eq(his.mFilmId));
            }

            // Without play progress an existing record is left untouched
            if (arReturns.size() > 0) {
                return null;
            }
        }

        try {

            // Reaching the update branch requires progress, because the no-progress path returned
            // earlier whenever a row was found.
            if (arReturns.size() <= 0) {
                PlayHistory entity = history2Entity(his);
                entity.setPlay_time(getCurTime());
                playHisDao.insert(entity);
                dbHis = Entity2History(entity);

            } else {
                PlayHistory entity = arReturns.get(0);
                updateEntity(his, entity);
                entity.setPlay_time(getCurTime());
                playHisDao.update(entity);
                // Also writes the new play seconds and time to every row with the same film id and
                // stage index, which can cover more rows than the one just updated.
                if (his.mPlay_seconds > 0 && his.mFilm_seconds > 0) {
                    updatePlayHistory(daoSession.getDatabase(), his.mFilmId, his.mPlay_seconds, his.mFilm_stage_index);
                }
                dbHis = Entity2History(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbHis;
    }

    /**
     * Only the film id is bound as a parameter; the seconds, time and stage index are numbers
     * formatted into the SQL. Failures are logged and not rethrown.
     */
    private void updatePlayHistory(Database db, String filmId, long time, Long stageIndex) {
        try {
            String sql;
            // A null or negative stage index drops the stage clause, so every row of the film is
            // updated.
            sql = String.format(Locale.getDefault(), "update %s set PLAY_SECONDS=%d , PLAY_TIME=%d  where film_id=? %s ",
                    mTableName, time, getCurTime(), stageIndex == null || stageIndex < 0 ? "" : " and film_stage_index=" + stageIndex);

            db.execSQL(sql, new Object[]{filmId});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Records new play progress for a film or stage: an existing row gets its seconds and time
     * updated, otherwise a new row is built from the film catalogue and passed to saveNewHistory.
     */
    public void updatePlayHisSeconds(PlayHistoryBase.PlayHisSecondsUpdate his) {

        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();

        try {
            List<PlayHistory> arReturns;
            if (his.mFilm_stage_id > 0) {
                arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(his.mFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_id.eq(his.mFilm_stage_id));
            } else {
                arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(his.mFilmAutoId));
            }

            if (arReturns.size() > 0) {
                PlayHistory playHis = arReturns.get(0);
                Long id = playHis.getId();
                // Whichever string is used, the statement changes only the first matched row,
                // addressed by its _id.
                String strSql = String.format("update %s set PLAY_SECONDS=%d , PLAY_TIME=%d  where _id = %d ",
                        mTableName,
                        his.mPlay_seconds, getCurTime(),
                        id);
                if (his.mFilm_stage_id > 0) {
                    strSql = String.format("update %s set PLAY_SECONDS=%d , PLAY_TIME=%d  where _id =%d ",
                            mTableName,
                            his.mPlay_seconds, getCurTime(),
                            id);
                }
                db.execSQL(strSql);
            } else {
                // With no history row, film metadata comes from FilmDBUtil; if the film is not
                // found there nothing is saved.
                List<FilmMain> filmMains = FilmDBUtil.getFilm(getContext(), his.mFilmAutoId);
                if (filmMains.size() > 0) {
                    PlayHistoryBase base = new PlayHistoryBase();
                    base.mFilmAutoId = his.mFilmAutoId;
                    base.mFilm_stage_id = his.mFilm_stage_id;
                    base.mPlay_seconds = his.mPlay_seconds;
                    FilmMain filmMain = filmMains.get(0);
                    base.mDownload_url = filmMain.getUrl();
                    base.mFilmId = filmMain.getFilm_id();
                    base.mName = filmMain.getName();
                    base.mImage_url = filmMain.getImageurl();
                    base.mLocal_path = his.mLocalUrl;
                    base.mFilm_seconds = his.mFilm_seconds;
                    // A source flag of 1 maps to group flag 0, and any other value maps to 1.
                    base.mGroupFlag = filmMain.getSource_flag() == 1 ? 0 : 1;

                    // Stage index and name are filled only when the stage is found; otherwise they
                    // keep the PlayHistoryBase defaults.
                    if (his.mFilm_stage_id > 0) {
                        List<FilmStage> filmStages = FilmDBUtil.getFilmStage(getContext(), his.mFilm_stage_id, filmMain.getFilm_id(), null);
                        if (filmStages.size() > 0) {
                            FilmStage filmStage = filmStages.get(0);
                            base.mFilm_stage_index = filmStage.getStage_index();
                            base.mFilm_stage_name = filmStage.getName();

                        }
                    }
                    // saveNewHistory inserts only when both play seconds and film seconds are
                    // above 0, or when no row for this film id exists yet.
                    saveNewHistory(base);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletes on a new thread by film auto id, one request at a time, then posts
     * MSG_PLAYHISTORY_DELETE_DONE whether or not rows were removed.
     */
    public void deleteHistoryInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoIdList) {
        mDeleteAutoIdList = arAutoIdList;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < arAutoIdList.size(); i++) {
                    long nFilmAutoId = arAutoIdList.get(i).mFilmAutoId;
                    deleteHistoryFilm(nFilmAutoId);
                }
                DownloadTaskEvent e = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_DELETE_DONE, null);
                postEvent(e);
            }
        });
        thread.start();
    }

    /**
     * Removes all rows of the film across all stages; returns true unless a SQLException is
     * thrown.
     */
    public boolean deleteHistoryByFilmId(String strFilmId) {
        boolean bRet = false;
        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();

        try {
            String strSql = String.format("delete from %s where FILM_ID=?", mTableName);
            db.execSQL(strSql, new Object[]{strFilmId});
            bRet = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * When a row with this auto id exists, its film id is used so that every row sharing that film
     * id is removed, including rows stored under a different auto id.
     */
    public void deleteHistoryFilm(long nFilmAutoId) {
        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();

        try {
            String strSql;
            Object[] bindArgs;
            List<PlayHistory> arReturns = findEntity(daoSession, PlayHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId));
            if (arReturns.size() > 0) {
                strSql = String.format("delete from %s where FILM_ID=?",
                        mTableName);
                bindArgs = new Object[]{arReturns.get(0).getFilm_id()};
            } else {
                // Falls back to deleting by the auto id itself, formatted into the SQL, so no bind
                // arguments are passed.
                strSql = String.format("delete from %s where FILM_AUTO_ID=%d",
                        mTableName,
                        nFilmAutoId);
                bindArgs = new Object[0];
            }

            db.execSQL(strSql, bindArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes a single row by its primary key.
     */
    public void deleteHistory(long nAutoId) {
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao playHisDao = daoSession.getPlayHistoryDao();
        try {
            playHisDao.deleteByKey(nAutoId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the whole table; returns true unless a SQLException is thrown.
     */
    public boolean deleteAllHistory() {
        boolean bRet = false;
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao playHisDao = daoSession.getPlayHistoryDao();
        try {
            playHisDao.deleteAll();
            bRet = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Writes every field of the wrapper to the row whose key is his.mAutoId.
     */
    public void updateHistory(PlayHistoryDB his) {
        DaoSession daoSession = getSession(getContext());
        PlayHistoryDao playHisDao = daoSession.getPlayHistoryDao();
        PlayHistory entity = history2Entity(his);
        try {
            playHisDao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the played seconds and stamps the current time on one row chosen by its primary key.
     */
    public void updateStatus(long nAutoId, long nPlaySeconds) {

        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();
        String strFormat = "update %s set PLAY_SECONDS=%d , PLAY_TIME=%d where _id=%d";
        String strSql = String.format(strFormat, mTableName, nPlaySeconds, getCurTime(), nAutoId);
        if (strSql.length() > 0) {
            try {
                db.execSQL(strSql);
            } catch (SQLException e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up one row by primary key, null when it is absent.
     */
    public PlayHistory findTask(long nAutoId) {
        DaoSession daoSession = getSession(getContext());

        QueryBuilder<PlayHistory> DownloadHisResult = daoSession.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Id.eq(nAutoId));
        List<PlayHistory> DownloadList = DownloadHisResult.list();
        if (DownloadList.size() > 0) {
            return DownloadList.get(0);
        }

        return null;
    }

    /**
     * Static so it can be called without an instance; returns 0 when no row matches or the query
     * throws a SQLException.
     */
    public static long getPlayseconds(Context context, long nFilmAutoId, long nStageId) {
        long nSeconds = 0;
        try {
            DaoSession daoSession = getSession(context);

            QueryBuilder<PlayHistory> PlayHisResult;
            if (nStageId > 0) {
                PlayHisResult = daoSession.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_id.eq(nStageId));
            } else {
                PlayHisResult = daoSession.queryBuilder(PlayHistory.class).where(PlayHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId));
            }
            List<PlayHistory> listPlay = PlayHisResult.list();

            if (listPlay.size() > 0) {
                PlayHistory his = listPlay.get(0);
                nSeconds = his.getPlay_seconds();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return nSeconds;
    }


    /**
     * Uses the same latest-stage filter as restoreHistory but without group by, so a film
     * contributes one row for each stored row sharing its latest stage index.
     */
    public static long getCount(Context context) {

        long nCount = 0;
        try {
            DaoSession daoSession = getSession(context);
            Cursor rs = daoSession.getDatabase().rawQuery("select ph.* from play_history as ph where ph.film_stage_index=(" +
                    "select ph2.film_stage_index from play_history as ph2 where ph2.film_id = ph.film_id" +
                    " order by ph2.play_time desc limit 1" +
                    ") order by play_time desc", null);

            if (rs.getCount() > 0) {
                rs.moveToLast();
                rs.moveToFirst();
                nCount = rs.getCount();
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nCount;
    }


    /**
     * Picks the newest row among those on their film's latest stage and returns it only if enough
     * of the film is still left to play.
     */
    public PlayHistoryDB getRecentlyPlayHistory() {
        PlayHistoryDB dbRet = null;
        try {
            DaoSession daoSession = getSession(getContext());
            Cursor rs = daoSession.getDatabase().rawQuery("select ph.* from play_history as ph where ph.film_stage_index=(" +
                            "select ph2.film_stage_index from play_history as ph2 where ph2.film_id = ph.film_id" +
                            " order by ph2.play_time desc limit 1" +
                            ") order by play_time desc limit 1"

                    , null);
            if (rs.getCount() > 0) {
                rs.moveToFirst();
                if (!rs.isAfterLast()) {
                    PlayHistory entity = daoSession.getPlayHistoryDao().readEntity(rs, 0);
                    // Only returned when more than 5% of the film is left to play
                    long nFilmEnd = entity.getFilm_seconds() * 5 / 100;
                    // Example: film 3600 seconds gives a threshold of 180; played 3500 leaves 100,
                    // so null is returned, while played 3000 leaves 600 and the row is returned.
                    if (entity.getFilm_seconds() - entity.getPlay_seconds() > nFilmEnd) {
                        dbRet = Entity2History(entity);
                    }
                }
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dbRet;
    }

    /**
     * Newest row across the whole table, with no stage filter and no remaining-time check; null
     * when the table is empty.
     */
    public PlayHistory getLatestPlayHistory() {
        DaoSession daoSession = getSession(getContext());
        List<PlayHistory> historyList = daoSession.getPlayHistoryDao().queryBuilder()
                .orderDesc(PlayHistoryDao.Properties.Play_time)
                .limit(1)
                .build().list();
        return historyList.size() > 0 ? historyList.get(0) : null;
    }


    /**
     * Runs restoreTVHistory on a new thread per call; results arrive only as posted events.
     */
    public void restoreTVInThread() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                restoreTVHistory();
            }
        });
        thread.start();
    }

    /**
     * Groups the deduplicated history into today, yesterday and earlier by play time, posts one
     * list event per group and then a load-done event with the total count.
     */
    public int restoreTVHistory() {

        int nCount = 0;
        List<PlayHistoryDB> arTodays = new ArrayList<>();
        List<PlayHistoryDB> arYesdays = new ArrayList<>();
        List<PlayHistoryDB> arEarlier = new ArrayList<>();

        try {
            // 去除重复数据.只获取最近的重复数据;
            String strSql = "select " +
                    "  ph.* from play_history as ph where " +
                    "ph.film_stage_id=(select ph2.film_stage_id from play_history as ph2 where ph2.film_id = ph.film_id" +
                    " order by ph2.play_time desc limit 1) " +
                    "group by ph.film_id order by ph.play_time desc";


            DaoSession daoSession = getSession(getContext());
            // Unlike restoreHistory, this filter compares stage ids rather than stage indexes when
            // picking each film's latest stage.
            Cursor rs = daoSession.getDatabase().rawQuery(strSql, null);

            if (rs.getCount() > 0) {
                rs.moveToFirst();
                while (!rs.isAfterLast()) {
                    PlayHistory entity = daoSession.getPlayHistoryDao().readEntity(rs, 0);
                    PlayHistoryDB dbHis = Entity2History(entity);

                    // The checks run in order, so a time counted as today never reaches the
                    // yesterday bucket.
                    if (DownloadUtils.isInToday(dbHis.play_time)) {
                        // 今天的
                        arTodays.add(dbHis);
                    } else if (DownloadUtils.isInYesday(dbHis.play_time)) {
                        //昨天的
                        arYesdays.add(dbHis);
                    } else {
                        arEarlier.add(dbHis);
                        //更早
                    }
                    nCount++;
                    rs.moveToNext();
                }

            }

            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // Event codes for today, yesterday and earlier
        int[] arMsgs = {
                AppMessage.MSG_PLAYHISTORY_RES_TV_TODAY,
                AppMessage.MSG_PLAYHISTORY_RES_TV_YESDAY,
                AppMessage.MSG_PLAYHISTORY_RES_TV_EARLIER};

        // Lists are added in the same order as arMsgs so that each event code is paired with its
        // own bucket; an empty bucket is still posted.
        List<List<PlayHistoryDB>> arDatas = new ArrayList<>();
        arDatas.add(arTodays);
        arDatas.add(arYesdays);
        arDatas.add(arEarlier);

        if (arDatas.size() == arMsgs.length) {
            for (int i = 0; i < arDatas.size(); i++) {
                DownloadTaskEvent e = new DownloadTaskEvent(arMsgs[i], arDatas.get(i));
                postEvent(e);
            }
        }


        // Posted after the three bucket events, even when the query failed, with the count of rows
        // read before the failure.
        DownloadTaskEvent e = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_RES_TV_LOADDONE, nCount);
        postEvent(e);


        return nCount;
    }

}
