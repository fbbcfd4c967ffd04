package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.user.DownloadHistoryDao;
import com.altevia.player.db.user.bean.DownloadHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The downloads of the user database (table download_history), one row per task. Task modes: 0 one
 * file, 1 a film played while it downloads (the play cache), 2 an M3U8 group, 9 a page whose media
 * URL is still to be found. Status: 0 waiting, 1 downloading, 2 done, 3 failed, 4 stopped.
 * The InThread methods run off the calling thread and answer with events.
 * The tasks this manager hands out by findTask stay in step with what it writes afterwards, so a
 * caller holding one sees the status stored later.
 */
public class DownloadDBManager extends DBManagerBase {
    private final HashMap<Long, DownloadDBTask> mTasks = new HashMap<Long, DownloadDBTask>();

    /**
     * Free space and what the play cache and the downloaded films take, in bytes.
     */
    public static class CacheFileSize {
        public long mFreeSize;
        public long mPlayCacheSize;
        public long mDownloadedSize;
    }

    /**
     * How many downloads are unfinished and how many are done (play tasks not counted).
     */
    public static class ReportDownloadCount {
        public int mDownloadingCount;
        public int mDoneCount;
    }

    public DownloadDBManager(Context context) {
        super(context);
    }

    private static DownloadHistoryDao getDao(Context context) {
        return getSession(context).getDownloadHistoryDao();
    }

    private DownloadHistoryDao getDao() {
        return getDao(getContext());
    }

    private static long value(Long n) {
        return n == null ? 0 : n;
    }

    private static int value(Integer n) {
        return n == null ? 0 : n;
    }

    public static DownloadDBTask Entity2Task(DownloadHistory entity) {
        if (entity == null) {
            return null;
        }
        DownloadDBTask task = new DownloadDBTask();
        task.mAutoId = value(entity.getId());
        task.mCreateTime = value(entity.getCreate_time());
        task.mIsPlayed = entity.getIs_played() != null && entity.getIs_played();
        task.mIsOnline = entity.getIs_online() != null && entity.getIs_online();
        DownloadTaskBase base = task.mTaskBase;
        base.mInitUrl = entity.getInit_url();
        base.mDownloadUrl = entity.getDownload_url();
        base.mLocalUrl = entity.getLocal_url();
        base.mName = entity.getName();
        base.mImgPath = entity.getImg_path();
        base.mSource = entity.getSource() == null ? "" : entity.getSource();
        base.mFilm_id = entity.getFilm_id();
        base.mFilm_auto_id = value(entity.getFilm_auto_id());
        base.mFilm_stage_auto_id = entity.getFilm_stage_auto_id() == null ? -1 : entity.getFilm_stage_auto_id();
        base.mFilm_stage_index = entity.getFilm_stage_index() == null ? -1 : entity.getFilm_stage_index();
        base.mFilm_stage_name = entity.getFilm_stage_name();
        base.mFilm_seconds = value(entity.getFilm_seconds());
        base.mTaskMode = value(entity.getTask_mode());
        base.mDownloadFileIndex = value(entity.getDownload_file_index());
        base.mSubfilecount = value(entity.getSubfile_count());
        base.mDownloadSize = value(entity.getDownload_size());
        base.mTotalSize = value(entity.getFile_size());
        base.mStatus = new TaskStatus();
        base.mStatus.mAutoId = task.mAutoId;
        base.mStatus.mTaskMode = base.mTaskMode;
        base.mStatus.mTaskStatus = value(entity.getTask_status());
        base.mStatus.mErrorCode = value(entity.getError_code());
        base.mStatus.mFileSize = base.mTotalSize;
        base.mStatus.mDownloadSize = base.mDownloadSize;
        base.mStatus.mPercent = DownloadUtils.getDownloadPercent(task);
        return task;
    }

    protected DownloadHistory Task2Entity(DownloadTaskBase task) {
        DownloadHistory entity = new DownloadHistory();
        entity.setInit_url(task.mInitUrl);
        entity.setDownload_url(task.mDownloadUrl);
        entity.setLocal_url(task.mLocalUrl);
        entity.setName(task.mName);
        entity.setImg_path(task.mImgPath);
        entity.setSource(task.mSource);
        entity.setFilm_id(task.mFilm_id);
        entity.setFilm_auto_id(task.mFilm_auto_id);
        entity.setFilm_stage_auto_id(task.mFilm_stage_auto_id);
        entity.setFilm_stage_index(task.mFilm_stage_index);
        entity.setFilm_stage_name(task.mFilm_stage_name);
        entity.setFilm_seconds(task.mFilm_seconds);
        entity.setTask_mode(task.mTaskMode);
        entity.setTask_status(task.mStatus == null ? 0 : task.mStatus.mTaskStatus);
        entity.setError_code(0);
        entity.setFile_size(task.mStatus == null ? 0 : task.mStatus.mFileSize);
        entity.setDownload_size(task.mStatus == null ? 0 : task.mStatus.mDownloadSize);
        entity.setDownload_file_index(0);
        entity.setSubfile_count(0);
        entity.setCreate_time(getCurTime());
        entity.setIs_played(false);
        entity.setIs_online(false);
        return entity;
    }

    private DownloadHistory findEntity(long nAutoId) {
        return getDao().load(nAutoId);
    }

    /**
     * Stores the row and brings the task handed out for it up to date.
     */
    private void update(DownloadHistory entity) {
        getDao().update(entity);
        refresh(entity);
    }

    /**
     * The task handed out for the row, now holding the row's values; the same object each time.
     */
    private DownloadDBTask refresh(DownloadHistory entity) {
        DownloadDBTask fresh = Entity2Task(entity);
        synchronized (mTasks) {
            DownloadDBTask task = mTasks.get(fresh.mAutoId);
            if (task == null) {
                mTasks.put(fresh.mAutoId, fresh);
                return fresh;
            }
            task.mTaskBase = fresh.mTaskBase;
            task.mCreateTime = fresh.mCreateTime;
            task.mIsPlayed = fresh.mIsPlayed;
            task.mIsOnline = fresh.mIsOnline;
            return task;
        }
    }

    private DownloadDBTask handOut(DownloadHistory entity) {
        return entity == null ? null : refresh(entity);
    }

    /**
     * Stores a new download and returns it as stored; a download of the same init URL already
     * stored is returned as it is. Null when the database refused it.
     */
    public DownloadDBTask saveNewTask2DB(DownloadTaskBase task) {
        try {
            DownloadDBTask dbTask = findTask(task.mInitUrl);
            if (dbTask != null) {
                return dbTask;
            }
            DownloadHistory entity = Task2Entity(task);
            getDao().insert(entity);
            return handOut(entity);
        } catch (SQLException e) {
            LogUtil.e(e);
            return null;
        }
    }

    public DownloadDBTask findTask(long nAutoId) {
        return handOut(findEntity(nAutoId));
    }

    public DownloadDBTask findTask(String strInitUrl) {
        if (strInitUrl == null) {
            return null;
        }
        List<DownloadHistory> list = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Init_url.eq(strInitUrl)).limit(1).list();
        return list.size() > 0 ? handOut(list.get(0)) : null;
    }

    /**
     * The row id of the play task (mode 1) of this URL, 0 when there is none.
     */
    public long isPlayTask(String strInitUrl) {
        List<DownloadHistory> list = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Init_url.eq(strInitUrl),
                        DownloadHistoryDao.Properties.Task_mode.eq(1)).limit(1).list();
        return list.size() > 0 ? value(list.get(0).getId()) : 0;
    }

    /**
     * Turns a play task into a download kept in the download list.
     */
    public void updatePlayStatu2Download(long nAutoId) {
        DownloadHistory entity = findEntity(nAutoId);
        if (entity != null) {
            entity.setTask_mode(0);
            update(entity);
        }
    }

    public void UpdateTaskMode(long nAutoId, int nTaskMode) {
        DownloadHistory entity = findEntity(nAutoId);
        if (entity != null) {
            entity.setTask_mode(nTaskMode);
            update(entity);
        }
    }

    /**
     * The engine has created the task: the file it writes becomes the local URL (a group keeps
     * its folder), and the task runs or, with an error code, has failed.
     */
    public void UpdateTaskFeedback(TaskCookFeedback feedback) {
        DownloadHistory entity = findEntity(feedback.mAutoId);
        if (entity == null) {
            return;
        }
        if (feedback.mSavePath != null && feedback.mFileName != null && value(entity.getTask_mode()) != 2) {
            entity.setLocal_url(new File(feedback.mSavePath, feedback.mFileName).getAbsolutePath());
        }
        entity.setError_code(feedback.nErrorCode == DownloadManagerXL.XL_NO_ERROR ? 0 : feedback.nErrorCode);
        entity.setTask_status(feedback.nErrorCode == DownloadManagerXL.XL_NO_ERROR ? 1 : 3);
        update(entity);
    }

    /**
     * Stores the status the engine reported; a row deleted meanwhile stays deleted.
     */
    public void UpdateStatus(long nAutoId, TaskStatus status) {
        DownloadHistory entity = findEntity(nAutoId);
        if (entity == null) {
            return;
        }
        entity.setTask_status(status.mTaskStatus);
        entity.setError_code(status.mErrorCode);
        if (status.mFileSize > 0) {
            entity.setFile_size(status.mFileSize);
        }
        if (status.mDownloadSize > 0) {
            entity.setDownload_size(status.mDownloadSize);
        }
        update(entity);
    }

    /**
     * A group is complete: it is played from its play list strLocalPlay.
     */
    public void UpdateGroupDone(long nAutoId, String strLocalPlay, TaskStatus status) {
        DownloadHistory entity = findEntity(nAutoId);
        if (entity == null) {
            return;
        }
        entity.setLocal_url(strLocalPlay);
        entity.setTask_status(2);
        entity.setError_code(0);
        entity.setFile_size(status.mFileSize);
        entity.setDownload_size(status.mDownloadSize);
        if (value(entity.getSubfile_count()) > 0) {
            entity.setDownload_file_index(entity.getSubfile_count());
        }
        update(entity);
    }

    public void saveGroupDownloadIndex(long nAutoId, int nIndex, int nCount) {
        DownloadHistory entity = findEntity(nAutoId);
        if (entity != null) {
            entity.setDownload_file_index(nIndex);
            entity.setSubfile_count(nCount);
            update(entity);
        }
    }

    public void deleteTask2DB(long nAutoId) {
        synchronized (mTasks) {
            mTasks.remove(nAutoId);
        }
        try {
            getDao().deleteByKey(nAutoId);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    public void deletePlayTask2DB(long nAutoId) {
        DownloadHistory entity = findEntity(nAutoId);
        if (entity != null && value(entity.getTask_mode()) == 1) {
            deleteTask2DB(nAutoId);
        }
    }

    /**
     * Deletes the rows of the listed downloads, then posts 1008 for finished downloads (bDownloaded)
     * or 1010 for unfinished ones, and the new counts.
     */
    public void deleteTaskFromDBInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList, final boolean bDownloaded) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < arDeleteList.size(); i++) {
                    deleteTask2DB(arDeleteList.get(i).mAutoId);
                }
                postEvent(new DownloadTaskEvent(bDownloaded ? AppMessage.MSG_DOWNLOAD_DELDOWNLOADED_TASK_DONE : AppMessage.MSG_DOWNLOAD_DELDOWNLOADING_TASK_DONE, null));
                postDownloadCount();
            }
        }).start();
    }

    /**
     * Reports every download but the play tasks: done ones as rows of the downloaded list (1002,
     * films with stages grouped by film), the others to the engine to be shown stopped (1005);
     * then their numbers (1007).
     */
    public void loadTaskFromDBInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportDownloadCount count = new ReportDownloadCount();
                try {
                    List<DownloadHistory> list = getDao().queryBuilder()
                            .where(DownloadHistoryDao.Properties.Task_mode.notEq(1))
                            .orderDesc(DownloadHistoryDao.Properties.Create_time).list();
                    for (DownloadHistory entity : list) {
                        DownloadDBTask task = Entity2Task(entity);
                        if (task.mTaskBase.mStatus.mTaskStatus == 2) {
                            postEvent(new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, DownloadUtils.DBTask2ShowInfoBase(task, true)));
                            count.mDoneCount++;
                        } else {
                            postEvent(new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORTTASK, task));
                            count.mDownloadingCount++;
                        }
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                }
                postEvent(new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_DONE, count));
            }
        }).start();
    }

    /**
     * Posts the number of unfinished downloads, sticky, as 1035.
     */
    public void postDownloadCountInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postDownloadCount();
            }
        }).start();
    }

    private void postDownloadCount() {
        ReportDownloadCount count = countTasks(getContext());
        EventBus.getDefault().postSticky(new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_COUNT, count.mDownloadingCount));
    }

    private static ReportDownloadCount countTasks(Context context) {
        ReportDownloadCount count = new ReportDownloadCount();
        DownloadHistoryDao dao = getDao(context);
        count.mDoneCount = (int) dao.queryBuilder().where(DownloadHistoryDao.Properties.Task_mode.notEq(1),
                DownloadHistoryDao.Properties.Task_status.eq(2)).count();
        count.mDownloadingCount = (int) dao.queryBuilder().where(DownloadHistoryDao.Properties.Task_mode.notEq(1),
                DownloadHistoryDao.Properties.Task_status.notEq(2)).count();
        return count;
    }

    /**
     * Posts the files of the play cache (1302), for the cache to be cleared.
     */
    public void loadPlayFromDBInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> arFiles = new ArrayList<String>();
                getPlayCache(getContext(), new CacheFileSize(), arFiles);
                postEvent(new DownloadTaskEvent(AppMessage.MSG_CLEARCACHE_RESPONSE_FILE, arFiles));
            }
        }).start();
    }

    /**
     * Downloads the engine no longer runs after a restart are marked stopped.
     */
    public void restoreTask() {
        List<DownloadHistory> list = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Task_mode.notEq(1),
                        DownloadHistoryDao.Properties.Task_status.eq(1)).list();
        for (DownloadHistory entity : list) {
            entity.setTask_status(4);
        }
        getDao().updateInTx(list);
        for (DownloadHistory entity : list) {
            refresh(entity);
        }
    }

    /**
     * The downloads waiting for a free slot (status 0 or 1, play tasks not counted), oldest first.
     */
    public List<DownloadHistory> getNextTask() {
        return getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Task_mode.notEq(1),
                        DownloadHistoryDao.Properties.Task_status.in(0, 1))
                .orderAsc(DownloadHistoryDao.Properties.Create_time).list();
    }

    /**
     * The downloads of a film, play tasks not counted.
     */
    public List<DownloadDBTask> getDownloadList(long nFilmAutoId) {
        return toTasks(getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        DownloadHistoryDao.Properties.Task_mode.notEq(1))
                .orderAsc(DownloadHistoryDao.Properties.Create_time).list());
    }

    /**
     * The downloads of a film in the given status, play tasks not counted.
     */
    public List<DownloadDBTask> getDownloadList(String strFilmId, int nStatus) {
        return toTasks(getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Film_id.eq(strFilmId),
                        DownloadHistoryDao.Properties.Task_status.eq(nStatus),
                        DownloadHistoryDao.Properties.Task_mode.notEq(1))
                .orderAsc(DownloadHistoryDao.Properties.Create_time).list());
    }

    /**
     * The download of a film's stage (a stage id of 0 or less: of the film itself), or null.
     */
    public DownloadDBTask getDownload(Long nFilmAutoId, long nStageId) {
        if (nFilmAutoId == null) {
            return null;
        }
        QueryBuilder<DownloadHistory> qb = getDao().queryBuilder()
                .where(DownloadHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        DownloadHistoryDao.Properties.Task_mode.notEq(1));
        if (nStageId > 0) {
            qb.where(DownloadHistoryDao.Properties.Film_stage_auto_id.eq(nStageId));
        }
        List<DownloadHistory> list = qb.limit(1).list();
        return list.size() > 0 ? Entity2Task(list.get(0)) : null;
    }

    /**
     * The first finished download of the film among the given stages, or null.
     */
    public DownloadDBTask getDownloadedTask(String strFilmId, List<FilmStage> stages) {
        List<DownloadDBTask> list = getDownloadList(strFilmId, 2);
        for (DownloadDBTask task : list) {
            for (FilmStage stage : stages) {
                if (stage.getId() != null && stage.getId() == task.mTaskBase.mFilm_stage_auto_id) {
                    return task;
                }
            }
        }
        return null;
    }

    private static List<DownloadDBTask> toTasks(List<DownloadHistory> list) {
        List<DownloadDBTask> tasks = new ArrayList<DownloadDBTask>();
        for (DownloadHistory entity : list) {
            tasks.add(Entity2Task(entity));
        }
        return tasks;
    }

    /**
     * The local file of the finished download of a film's stage, "" when there is none.
     */
    public static String getDownloadUrl(Context context, Long nFilmAutoId, Long nStageId) {
        if (nFilmAutoId == null) {
            return "";
        }
        QueryBuilder<DownloadHistory> qb = getDao(context).queryBuilder()
                .where(DownloadHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        DownloadHistoryDao.Properties.Task_status.eq(2),
                        DownloadHistoryDao.Properties.Task_mode.notEq(1));
        if (nStageId != null && nStageId > 0) {
            qb.where(DownloadHistoryDao.Properties.Film_stage_auto_id.eq(nStageId));
        }
        List<DownloadHistory> list = qb.limit(1).list();
        if (list.size() > 0 && list.get(0).getLocal_url() != null && new File(list.get(0).getLocal_url()).exists()) {
            return list.get(0).getLocal_url();
        }
        return "";
    }

    /**
     * How much of the download is done, in percent (segments for a group), 0 when unknown.
     */
    public static int getDownloadPercent(Context context, long nAutoId) {
        DownloadHistory entity = getDao(context).load(nAutoId);
        return entity == null ? 0 : DownloadUtils.getDownloadPercent(Entity2Task(entity));
    }

    /**
     * Number of films with downloads, play tasks not counted.
     */
    public static long getDownloadCountGroupByFilmId(Context context) {
        long nCount = 0;
        try {
            android.database.Cursor cursor = getSession(context).getDatabase().rawQuery(
                    "select count(distinct FILM_AUTO_ID) from " + DownloadHistoryDao.TABLENAME + " where TASK_MODE <> ?",
                    new String[]{"1"});
            if (cursor.moveToFirst()) {
                nCount = cursor.getLong(0);
            }
            cursor.close();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return nCount;
    }

    /**
     * Fills the sizes of the play cache and of the downloaded films and lists the play cache's
     * files (folders for groups).
     */
    public static void getPlayCache(Context context, CacheFileSize cacheSize, ArrayList<String> arFiles) {
        List<DownloadHistory> list = getDao(context).loadAll();
        for (DownloadHistory entity : list) {
            String strLocal = entity.getLocal_url();
            if (strLocal == null || strLocal.length() <= 0 || !new File(strLocal).exists()) {
                continue;
            }
            if (value(entity.getTask_mode()) == 1) {
                cacheSize.mPlayCacheSize += CacheSettingUtil.getFolderSize(strLocal);
                arFiles.add(strLocal);
            } else if (value(entity.getTask_status()) == 2) {
                String strPath = value(entity.getTask_mode()) == 2 ? new File(strLocal).getParent() : strLocal;
                cacheSize.mDownloadedSize += CacheSettingUtil.getFolderSize(strPath);
            }
        }
    }

    /**
     * Forgets the play tasks, whose files the caller has removed.
     */
    public static void deletePlayCache(Context context) {
        try {
            getDao(context).queryBuilder().where(DownloadHistoryDao.Properties.Task_mode.eq(1))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
}
