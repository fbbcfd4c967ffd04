/*
 * Coordinates downloads, play history, favorites and hot keywords: the constructor builds one
 * manager for each and starts three background threads. EventBus delivers DownloadTaskEvent
 * objects to onEvent, which routes each message-type range to a handler. Download requests are not
 * processed on the posting thread. They are added to three lock-guarded queues (new tasks, DB
 * restores and restart requests), which callbacks on their own HandlerThreads drain. Those
 * callbacks resolve the task mode, parsing the page when the mode is 9, save the task, register a
 * segment group for mode 2 and pass a DownloadRawTask to the task manager. Status updates come
 * back as MSG_DOWNLOAD_TASKINFO_UPDATE. For a mode-2 group, each finished segment either queues
 * the next segment or completes the group, and onTaskDone moves pending DB tasks into the restart
 * queue.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadManagerBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.download.TimerHandler;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.altevia.player.db.user.bean.DownloadHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadMainManager {
    private Context mContext = null;
    /**
     * Static, so it is shared by every instance. The constructor, setSavePath and
     * MSG_DOWNLOAD_RESETSAVEPATH overwrite it. The static converters read it whenever a task has
     * no existing local file.
     */
    private static String mSavePath;
    private DownloadTaskManager mTaskMgr = null;
    private DownloadFileManager mFileMgr = null;
    private DownloadDBManager mDBMgr = null;
    private DownloadGroupTaskManager mGroupTaskMgr = null;
    private DownloadSpaceChecker mSpaceChecker = null;
    private PlayHistoryDBManager mPlayHistoryDBMgr = null;
    private HotKeywordsManager mHotKeywordsMgr = null;
    /**
     * Tasks queued by addDownload (from MSG_DOWNLOAD_REQ_NEWTASK) wait here for the
     * DoRawTaskInThread callback. All access goes through mLockRawTask.
     */
    private Queue<DownloadTaskBase> mNewRawTaskList = new LinkedList<DownloadTaskBase>();
    /**
     * DB tasks reported by MSG_DOWNLOAD_REPORTTASK wait here for the DoRestoreTaskInThread
     * callback. All access goes through mLockRestore.
     */
    private Queue<DownloadDBTask> mRestoreDBList = new LinkedList<DownloadDBTask>();
    /**
     * Holds deletion requests for tasks that are still downloading, keyed by task id. The later
     * status-4 update for that id removes the entry and triggers file deletion.
     */
    private DownloadRawDelTask mDelRawTaskMgr = new DownloadRawDelTask();
    /**
     * Restart requests wait here for the DoRestartTaskInThread callback. addRestartInfo rejects a
     * second entry with the same mInitUrl, and all access goes through mLockRestart.
     */
    private Queue<DownloadDatasBase.TaskShowUIInfo> mRestarList = new LinkedList<DownloadDatasBase.TaskShowUIInfo>();
    private MyFavoriteDBManager mMyFavoriteDBMgr = null;
    public DownloadTaskEvent mCurEvent = null;
    /**
     * Guarded by synchronized(this). DoRawTaskInThread sets it to true so that a second call does
     * not start another raw-task thread.
     */
    private boolean mRunning = false;

    /**
     * Each queue has its own ReentrantLock, so producers and the consumer threads of different
     * queues never block each other.
     */
    protected Lock mLockRestart = new ReentrantLock();
    protected Lock mLockRestore = new ReentrantLock();
    protected Lock mLockRawTask = new ReentrantLock();
    /**
     * Serializes onTaskDone. Without it, two completions arriving together could both read the
     * same next tasks from the DB; the restart queue's URL check would then be the only thing
     * stopping them being queued twice.
     */
    protected Lock mLockNextTask = new ReentrantLock();
    /**
     * Held both while a new task is enqueued and while all play tasks are stopped, so these two
     * operations never interleave.
     */
    protected Lock mLockStopAllPlay = new ReentrantLock();

    protected boolean bRestartedTask = true;

    /**
     * StartCount is passed unchanged to DownloadTaskManager. mTaskMgr is created and initialized,
     * and the other managers are built, before any background thread starts. The thread callbacks
     * use mTaskMgr, mGroupTaskMgr and mDBMgr, so starting the threads earlier would risk null
     * fields.
     */
    public DownloadMainManager(Context ctx, String savePath, String StartCount) {

        mContext = ctx;
        mSavePath = savePath;

        mDBMgr = new DownloadDBManager(mContext);
        mTaskMgr = new DownloadTaskManager(ctx, savePath, StartCount);
        mTaskMgr.Init();

        mFileMgr = new DownloadFileManager();
        mPlayHistoryDBMgr = new PlayHistoryDBManager(mContext);
        mGroupTaskMgr = new DownloadGroupTaskManager();
        mSpaceChecker = new DownloadSpaceChecker(mContext);
        mMyFavoriteDBMgr = new MyFavoriteDBManager(mContext);
        mHotKeywordsMgr = new HotKeywordsManager(mContext);

        // DoRawTaskInThread also sets mRunning to true. DoRestartTaskInThread and
        // DoRestoreTaskInThread have no such guard.
        DoRawTaskInThread();
        DoRestartTaskInThread();
        DoRestoreTaskInThread();
    }

    /**
     * When the instance is collected, this clears the running flag and tells the task manager to
     * stop and uninitialize. A NullPointerException raised in that path is logged and not
     * rethrown.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            setRunningState(false);
            if (mTaskMgr != null) {
                mTaskMgr.setRunningState(false);
                mTaskMgr.unInit();
            }
        } catch (NullPointerException e) {
            LogUtil.i(e.getMessage());
        }
    }

    /**
     * Translates a numeric task error into a localized message. The id at index i in the first
     * array pairs with the resource at index i in the second, and a linear search returns the
     * first match. For example, 9110 is at index 6 and gives ERROR_DISK_FULL; 111085 at index 19
     * gives the same resource. A code absent from the table, such as 12345, is formatted into the
     * ERROR_UNDEFINE string.
     */
    public static String getTaskError(Context ctx, int nError) {
        String strText = "";
        int[] arErrorId_String = new int[]{
                9301,
                111128,
                111140,
                9125,
                111142,
                111086,
                9110,
                111047,
                111139,
                111083,
                9122,
                9302,
                111143,
                111154,
                111174,
                111127,
                9111,
                111151,
                116001,
                111085,
                111176,
                114101,
                111136,
                114004,
                114010,
        };
        int[] arErrorText_int = new int[]{
                R.string.ERROR_NO_ENOUGH_BUFFER,
                R.string.ERROR_OPEN_FILE_ERR,
                R.string.ERROR_OPEN_OLD_FILE_FAIL,
                R.string.ERROR_FILE_NAME_TOO_LONG,
                R.string.ERROR_FILE_SIZE_TOO_SMALL,
                R.string.ERROR_FILE_TOO_BIG,
                R.string.ERROR_DISK_FULL,
                R.string.ERROR_URL_IS_TOO_LONG,
                R.string.ERROR_CREATE_FILE_FAIL,
                R.string.ERROR_BAD_DIR_PATH,
                R.string.ERROR_ADD_RESOURCE_ERROR,
                R.string.ERROR_TORRENT_PARSE_ERROR,
                R.string.ERROR_FILE_NOT_EXIST,
                R.string.ERROR_RESOURCE_MASK,
                R.string.ERROR_NET_UNKNOW,
                R.string.ERROR_WRITE_FILE,
                R.string.ERROR_TOO_MUCH_TASK,
                R.string.ERROR_VIOLATION_CONTENT,
                R.string.ERROR_MAGNET_PARSE,
                R.string.ERROR_DISK_FULL,
                R.string.ERROR_LONG_TIME_NO_RECV_DATA,
                R.string.ERROR_EMULE_NO_RECORD,
                R.string.ERROR_NO_DATA_PIPE,
                R.string.ERROR_QUERY_BT_HUB_FAILED,
                R.string.ERROR_FAILURE_THEONLY_SUBTASK_FAILED,
        };
        // -1 stands for "no match"; the check below uses it to choose the fallback format.
        int nRetText = -1;
        // Both arrays hold 25 entries. If their lengths ever differed, no lookup would run and
        // every code would take the undefined-message path.
        if (arErrorId_String.length == arErrorText_int.length) {
            for (int i = 0; i < arErrorId_String.length; i++) {
                if (arErrorId_String[i] == nError) {
                    nRetText = arErrorText_int[i];
                    break;
                }
            }
        }
        if (nRetText == -1) {
            String strFormat = ctx.getString(R.string.ERROR_UNDEFINE);
            strText = String.format(strFormat, nError);
        } else {
            strText = ctx.getString(nRetText);
        }

        return strText;
    }

    public static String getSavePath() {
        return mSavePath;
    }

    public static void setSavePath(String strPath) {
        mSavePath = strPath;
    }

    /**
     * Writes and reads of mRunning share the instance monitor, so the flag is visible across the
     * HandlerThreads.
     */
    public void setRunningState(boolean bRunning) {
        synchronized (this) {
            mRunning = bRunning;
        }
    }

    public boolean isRunning() {
        boolean bRet = false;
        synchronized (this) {
            bRet = mRunning;
        }
        return bRet;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static DownloadDatasBase.TaskShowUIInfo DBTask2ShowInfo(DownloadDBTask dbTask) {
        // Builds a fresh UI object from a DB row. The status is copied into a new TaskStatus, so
        // later edits to the UI status (for example, setting mTaskStatus) leave the DB task's
        // status object unchanged. mSubGroupId is not assigned here.
        DownloadDatasBase.TaskShowUIInfo TaskShow = new DownloadDatasBase.TaskShowUIInfo();
        TaskShow.mStatus = new TaskStatus();
        TaskShow.mStatus.copyValues(dbTask.mTaskBase.mStatus);
        TaskShow.mInitUrl = dbTask.mTaskBase.mInitUrl;
        TaskShow.mDownloadUrl = dbTask.mTaskBase.mDownloadUrl;
        TaskShow.mFilm_stage_name = dbTask.mTaskBase.mFilm_stage_name;
        TaskShow.mImgPath = dbTask.mTaskBase.mImgPath;
        TaskShow.mName = dbTask.mTaskBase.mName;
        TaskShow.mSource = dbTask.mTaskBase.mSource;
        TaskShow.mAutoId = dbTask.mAutoId;
        TaskShow.mLocalUrl = dbTask.mTaskBase.mLocalUrl;
        TaskShow.mTaskMode = dbTask.mTaskBase.mTaskMode;
        TaskShow.mFilmAutoId = dbTask.mTaskBase.mFilm_auto_id;
        TaskShow.mStageId = dbTask.mTaskBase.mFilm_stage_auto_id;
        TaskShow.mIsPlayed = dbTask.mIsPlayed;
        TaskShow.mFilm_stage_index = dbTask.mTaskBase.mFilm_stage_index;
        return TaskShow;
    }
    /**
     * If the recorded local file exists, the raw task reuses its folder and file name with create
     * mode 1. Otherwise it uses create mode 0 and the current static save path, with no file name.
     * mSource must be non-null because equals is called on it. Bilibili-sourced tasks get HTTP
     * headers from the plugin middleware.
     */
    public static DownloadManagerXL.DownloadRawTask TaskShow2RawTask(DownloadDatasBase.TaskShowUIInfo dbTask) {
        DownloadManagerXL.DownloadRawTask downloadRawTask = new DownloadManagerXL.DownloadRawTask();
        downloadRawTask.mStrUrl = dbTask.mDownloadUrl;
        downloadRawTask.mAutoID = dbTask.mAutoId;
        downloadRawTask.mInitUrl = dbTask.mInitUrl;
        String strFilePath = dbTask.mLocalUrl;
        if (strFilePath != null && FileUtils.fileIsExists(strFilePath)) {
            downloadRawTask.mCreateMode = 1;
            downloadRawTask.mSavePath = FileUtils.getParentPath(strFilePath);
            downloadRawTask.mFileName = FileUtils.getFileName(strFilePath);
        } else {
            downloadRawTask.mCreateMode = 0;
            downloadRawTask.mSavePath = getSavePath();
        }
        downloadRawTask.mTaskMode = dbTask.mTaskMode;
        downloadRawTask.mSubGroupID = dbTask.mSubGroupId;
        if (dbTask.mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            downloadRawTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", dbTask.mSource);
        }
        return downloadRawTask;
    }

    /**
     * If the local path is null or missing on disk, the folder is built under the save path as
     * "__" + name + stage + "__" + MD5(url) + "__". For example, name "Show", stage "E01" and save
     * path "/sd/dl" give "/sd/dl/__ShowE01__<md5>__". A null stage adds nothing. An existing local
     * path simply returns its parent directory.
     */
    public String getSaveFolder(String strLocalUrl, String strDownloadUrl, String strStageName, String strName) {
        String strLocalPath = strLocalUrl;
        String strSaveFolder = "";
        if (strLocalPath == null || !FileUtils.fileIsExists(strLocalPath)) {
            strSaveFolder = getSavePath();
            String strUrlMD5 = FileFunction.MD5String(strDownloadUrl);
            String strRealName = "__" + strName + (strStageName == null ? "" : strStageName) + "__" + strUrlMD5 + "__";
            strSaveFolder = new File(strSaveFolder, strRealName).getAbsolutePath();
        } else {
            strSaveFolder = FileUtils.getParentPath(strLocalPath);
        }
        return strSaveFolder;
    }

    public String getSaveFolder(DownloadTaskBase task) {
        // The initial URL, not the resolved download URL, is hashed here. The folder name
        // therefore stays the same when the page is parsed again and yields a different download
        // URL.
        String strPath = getSaveFolder(task.mLocalUrl, task.mInitUrl, task.mFilm_stage_name, task.mName);

        return strPath;
    }

    /**
     * Copies the initial URL and task mode into a new feedback object carrying the given error
     * code.
     */
    protected TaskCookFeedback DownloadTask2TaskCookFeedback(DownloadTaskBase task, int nError) {
        TaskCookFeedback feedback = new TaskCookFeedback();
        feedback.mInitUrl = task.mInitUrl;
        feedback.mTaskMode = task.mTaskMode;
        feedback.nErrorCode = nError;
        return feedback;
    }

    /**
     * Starts from mode 9 and changes to mode 2 only when page parsing yields a non-empty URL. As a
     * side effect, the resolved URL is written into task.mDownloadUrl.
     */
    protected int parseMode(DownloadTaskBase task) {
        int nTaskMode = 9;
        String strDownloadUrl = parseMode(task.mInitUrl, task.mSource);
        if (!strDownloadUrl.isEmpty()) {
            nTaskMode = 2;
            task.mDownloadUrl = strDownloadUrl;
        }
        return nTaskMode;
    }

    /**
     * Same as the DownloadTaskBase overload, but fills the UI object's mDownloadUrl.
     */
    protected int parseMode(DownloadDatasBase.TaskShowUIInfo task) {
        int nTaskMode = 9;
        String strDownloadUrl = parseMode(task.mInitUrl, task.mSource);
        if (!strDownloadUrl.isEmpty()) {
            nTaskMode = 2;
            task.mDownloadUrl = strDownloadUrl;
        }
        return nTaskMode;
    }

    /**
     * Returns the second element of the pair from VideoUtil.parserWebPage, or "" when the parser
     * returns null. Callers therefore test isEmpty and never test for null.
     */
    protected String parseMode(String strInitUrl, String strSource) {
        String strRetDownloadUrl = "";
        Pair<String, String> linkInfo = VideoUtil.parserWebPage(strInitUrl, strSource);
        if (linkInfo != null) {
            strRetDownloadUrl = linkInfo.getSecond();
        }
        return strRetDownloadUrl;
    }

    /**
     * Follows the same existing-file rule as TaskShow2RawTask, but reads from the DB task's base
     * and leaves mSubGroupID unset. Callers handling mode 2 then call updateGroupRawTask to point
     * the task at the current segment.
     */
    public static DownloadManagerXL.DownloadRawTask DBTask2DownloadTask(DownloadDBTask dbTask) {
        DownloadManagerXL.DownloadRawTask downloadRawTask = new DownloadManagerXL.DownloadRawTask();
        downloadRawTask.mStrUrl = dbTask.mTaskBase.mDownloadUrl;
        downloadRawTask.mInitUrl = dbTask.mTaskBase.mInitUrl;
        downloadRawTask.mAutoID = dbTask.mAutoId;
        String strFilePath = dbTask.mTaskBase.mLocalUrl;
        if (strFilePath != null && FileUtils.fileIsExists(strFilePath)) {
            downloadRawTask.mCreateMode = 1;
            downloadRawTask.mSavePath = FileUtils.getParentPath(strFilePath);
            downloadRawTask.mFileName = FileUtils.getFileName(strFilePath);
        } else {
            downloadRawTask.mCreateMode = 0;
            downloadRawTask.mSavePath = getSavePath();
        }
        downloadRawTask.mTaskMode = dbTask.mTaskBase.mTaskMode;
        if (dbTask.mTaskBase.mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            downloadRawTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", dbTask.mTaskBase.mSource);
        }

        return downloadRawTask;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public long generateAutoId() {
        // Uses the wall-clock time in milliseconds, so two calls within the same millisecond
        // return the same id.
        long nAutoId = 0;
        nAutoId = System.currentTimeMillis();
        return nAutoId;
    }

    /**
     * Searches linearly for an entry with the same mInitUrl; every queued entry must have a
     * non-null mInitUrl. Because the lock is reentrant, addRestartInfo can call this while already
     * holding it. Any Throwable during the scan is swallowed and the result stays false.
     */
    public boolean finRestartInfo(DownloadDatasBase.TaskShowUIInfo info) {
        mLockRestart.lock();
        boolean bRet = false;
        try {
            for (DownloadDatasBase.TaskShowUIInfo s : mRestarList) {
                if (s.mInitUrl.equals(info.mInitUrl)) {
                    bRet = true;
                    break;
                }
            }
        } catch (Throwable e) {
        } finally {
            mLockRestart.unlock();
        }

        return bRet;
    }

    public void addRestartInfo(DownloadDatasBase.TaskShowUIInfo info) {
        // The duplicate check and the add run under one hold of the lock, so two threads cannot
        // both add the same URL between check and insert.
        mLockRestart.lock();
        try {
            boolean bRet = finRestartInfo(info);
            if (!bRet) {
                mRestarList.add(info);
            }
        } finally {
            mLockRestart.unlock();
        }
    }

    public long getRestartCount() {
        long nCount = 0;
        mLockRestart.lock();
        try {
            nCount = mRestarList.size();
        } catch (Throwable e) {
        } finally {
            mLockRestart.unlock();
        }
        return nCount;
    }

    /**
     * Returns null on an empty queue, which ends the restart loop.
     */
    public DownloadDatasBase.TaskShowUIInfo popRestartInfo() {
        DownloadDatasBase.TaskShowUIInfo task = null;
        mLockRestart.lock();
        try {
            if (!mRestarList.isEmpty()) {
                task = mRestarList.poll();
            }
        } catch (Throwable e) {
        } finally {
            mLockRestart.unlock();
        }
        return task;
    }

    /**
     * Starts a dedicated HandlerThread and passes the restart callback to a TimerHandler on its
     * looper, through Sleep with 100. The callback drains restart requests only while the task
     * manager allows downloading.
     */
    public void DoRestartTaskInThread() {
        HandlerThread h = new HandlerThread("DoRestartTaskInThread");
        h.start();
        TimerHandler mRestartHandler = new TimerHandler(h.getLooper());
        final TimerHandler.HandlerCallBack callBack = new TimerHandler.HandlerCallBack() {
            @Override
            public void dosomthing() {
                while (mTaskMgr.isAllowDownload()) {
                    DownloadDatasBase.TaskShowUIInfo taskInfo = popRestartInfo();

                    // Downloading is checked again after the pop. A request popped just as
                    // downloading becomes disallowed is not processed and is not put back.
                    if (null == taskInfo || !mTaskMgr.isAllowDownload()) {
                        break;
                    }

                    // A mode-9 entry gets its page parsed. If parsing still gives mode 9, the loop
                    // stops, and the popped entry has already left the queue.
                    if (taskInfo.mTaskMode == 9) {
                        taskInfo.mTaskMode = parseMode(taskInfo);
                        if (taskInfo.mTaskMode == 9) {
                            break;
                        }
                        String strDownloadUrl = taskInfo.mDownloadUrl;

                        // mLocalUrl must be non-null here. An empty value is replaced by the
                        // folder built from the initial URL, name and stage.
                        if (taskInfo.mLocalUrl.isEmpty()) {
                            taskInfo.mLocalUrl = getSaveFolder(taskInfo.mLocalUrl,
                                    taskInfo.mInitUrl, taskInfo.mFilm_stage_name, taskInfo.mName);
                        }
                        // Registers the segment group with zero downloaded and total sizes, then
                        // stores the new mode in the DB, so a later restore sees mode 2 and does
                        // not need to parse again.
                        mGroupTaskMgr.addTask2(taskInfo.mInitUrl,
                                strDownloadUrl,
                                taskInfo.mAutoId,
                                0,
                                0,
                                taskInfo.mLocalUrl,
                                taskInfo.mSource);
                        mDBMgr.UpdateTaskMode(taskInfo.mAutoId, taskInfo.mTaskMode);
                    }

                    DownloadGroupTask rawTaskGroup = null;
                    // A mode-2 entry needs an in-memory group. The group is looked up by initial
                    // URL, and the lookup index is passed straight to getTask.
                    if (taskInfo.mTaskMode == 2) {
                        int nGroupIndex = mGroupTaskMgr.findTask(taskInfo.mInitUrl);
                        rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);

                        if (null != rawTaskGroup) {
                            // Once every segment is present, the play file is generated and the
                            // folder size is recorded as both downloaded and total size. The group
                            // is then marked done in the DB. The return leaves the rest of the
                            // queue for a later run of the callback.
                            if (rawTaskGroup.isDone()) {
                                String strLocalPay = rawTaskGroup.generatePlay();
                                TaskStatus status = new TaskStatus();
                                status.mDownloadSize = status.mFileSize = CacheSettingUtil.getFolderSize(rawTaskGroup.mLocalParentPath);
                                mDBMgr.UpdateGroupDone(rawTaskGroup.mAutoId, strLocalPay, status);
                                return;
                            }
                            // An expired group has its page parsed again, and the fresh URL
                            // replaces the group's URL. If parsing fails, the old URL stays.
                            if (rawTaskGroup.isTimeout()) {
                                Pair<String, String> linkInfo = VideoUtil.parserWebPage(rawTaskGroup.mInitUrl, taskInfo.mSource);
                                if (linkInfo != null) {
                                    String strDownloadUrl = linkInfo.getSecond();
                                    rawTaskGroup.resetUrl(strDownloadUrl);
                                }
                            }

                        } else {
                            // With no group in memory, the URL is parsed again, falling back to
                            // the stored download URL. A new group is registered with zero sizes.
                            String strDownloadUrl = taskInfo.mDownloadUrl;
                            Pair<String, String> linkInfo = VideoUtil.parserWebPage(taskInfo.mInitUrl, taskInfo.mSource);
                            if (linkInfo != null) {
                                strDownloadUrl = linkInfo.getSecond();
                            }
                            nGroupIndex = mGroupTaskMgr.addTask2(taskInfo.mInitUrl,
                                    strDownloadUrl, taskInfo.mAutoId, 0, 0, taskInfo.mLocalUrl, taskInfo.mSource);
                            rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                        }

                        // TaskShow2RawTask fills the base fields, and updateGroupRawTask then
                        // replaces URL, file name, path and sub-group with those of the group's
                        // current segment.
                        DownloadManagerXL.DownloadRawTask RawTask = TaskShow2RawTask(taskInfo);
                        updateGroupRawTask(RawTask, rawTaskGroup);
                        mTaskMgr.addRawTask(RawTask);
                    } else {
                        DownloadManagerXL.DownloadRawTask RawTask = TaskShow2RawTask(taskInfo);
                        mTaskMgr.addRawTask(RawTask);
                    }
                }
            }
        };
        mRestartHandler.Sleep(callBack, 100);
    }

    /**
     * Drains the restore queue on its own HandlerThread. Each DB task is turned into UI info with
     * sub-group 0 and a folder filled in when none is recorded. Its status is forced to 4, and it
     * is posted as MSG_DOWNLOAD_NEWTASK. The callback returns when the queue is empty.
     */
    public void DoRestoreTaskInThread() {
        HandlerThread h = new HandlerThread("DoRestoreTaskInThread");
        h.start();
        TimerHandler mRestoreHandler = new TimerHandler(h.getLooper());
        final TimerHandler.HandlerCallBack callBack = new TimerHandler.HandlerCallBack() {
            @Override
            public void dosomthing() {
                while (true) {
                    DownloadDBTask dbRestore = popRestore();
                    if (null == dbRestore) {
                        return;
                    }
                    DownloadDatasBase.TaskShowUIInfo TaskShow = DBTask2ShowInfo(dbRestore);
                    TaskShow.mSubGroupId = 0;

                    String strLocalUrl = TaskShow.mLocalUrl;
                    if (strLocalUrl == null || strLocalUrl.length() <= 0) {
                        strLocalUrl = getSaveFolder(dbRestore.mTaskBase);
                        TaskShow.mLocalUrl = strLocalUrl;
                    }
                    TaskShow.mStatus.mTaskStatus = 4;

                    DownloadTaskEvent postevent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShow);
                    EventBus.getDefault().post(postevent);
                }

            }
        };
        mRestoreHandler.Sleep(callBack, 100);
    }

    /**
     * Returns at once if mRunning is already set; otherwise it sets mRunning and starts the
     * raw-task thread. The callback processes new task requests one at a time until the queue is
     * empty or a branch ends the loop.
     */
    public void DoRawTaskInThread() {
        if (isRunning())
            return;
        setRunningState(true);
        HandlerThread h = new HandlerThread("DoRawTaskInThread");
        h.start();
        TimerHandler mRawHandler = new TimerHandler(h.getLooper());
        final TimerHandler.HandlerCallBack callBack = new TimerHandler.HandlerCallBack() {
            @Override
            public void dosomthing() {
                while (true) {
                    DownloadTaskBase task = popDownload();
                    if (null == task) {
                        break;
                    }
                    // When downloading is allowed, a mode-9 task is parsed first. If parsing
                    // fails, the loop stops and the task is neither saved nor queued.
                    if (mTaskMgr.isAllowDownload()) {
                        if (task.mTaskMode == 9) {
                            task.mTaskMode = parseMode(task);
                            if (task.mTaskMode == 9) {
                                break;
                            }
                        }
                    } else {
                        // When downloading is not allowed, a mode-9 task is saved to the DB with
                        // status 2 without parsing, and the loop stops. Tasks already in another
                        // mode go on below.
                        if (task.mTaskMode == 9) {
                            task.mStatus.mTaskStatus = 2;
                            mDBMgr.saveNewTask2DB(task);
                            break;
                        }

                    }

                    // For mode 1, the code first reuses a live task cook for the same URL by
                    // reporting a clone of its feedback. Failing that, it rebuilds a raw task from
                    // an existing DB row with mode 1. Only a URL known to neither is saved as new,
                    // with status 99.
                    if (task.mTaskMode == 1) {
                        DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(task.mInitUrl);
                        if (cook != null) {
                            TaskCookFeedback feedback = cook.feedback.clone();
                            feedback.mTaskMode = 1;
                            DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_DOWNLOADPLAY, feedback);
                            EventBus.getDefault().post(event);
                            return;
                        }
                        DownloadDBTask dbTaskFind = mDBMgr.findTask(task.mInitUrl);
                        if (dbTaskFind != null) {
                            DownloadManagerXL.DownloadRawTask RawTask = DBTask2DownloadTask(dbTaskFind);
                            RawTask.mTaskMode = 1;
                            mTaskMgr.addRawTask(RawTask);
                            return;
                        }
                        task.mStatus.mTaskStatus = 99;

                    } else {

                        // For any mode other than 1, a URL already stored in the DB as a play task
                        // is converted instead of added. Its DB status changes to download, the
                        // task manager switches it to mode 0, and a cloned feedback with mode 0 is
                        // posted.
                        long nAutoID = mDBMgr.isPlayTask(task.mInitUrl);
                        if (nAutoID > 0) {
                            mDBMgr.updatePlayStatu2Download(nAutoID);
                            TaskCookFeedback feedback = mTaskMgr.updateTaskMode(task.mInitUrl, 0);
                            if (feedback != null) {
                                feedback = feedback.clone();
                                feedback.mTaskMode = 0;
                                DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK, feedback);
                                EventBus.getDefault().post(event);
                            }
                            return;
                        }

                    }

                    boolean bProxy = false;
                    // saveNewTask2DB returns null when the task cannot be saved as new. That case
                    // is reported as MSG_DOWNLOAD_TASKISEXIST, and the loop stops.
                    DownloadDBTask dbTask = mDBMgr.saveNewTask2DB(task);

                    if (null == dbTask) {
                        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_TASKISEXIST, task);
                        EventBus.getDefault().post(event);
                        break;
                    }
                    Log.i("DOWNLOAD_MAIN", "TASK mode = " + String.valueOf(task.mTaskMode));

                    int nGroupIndex = -1;

                    // A mode-2 task reuses a group registered for the same initial URL. Otherwise
                    // it registers one with the saved sizes and the computed save folder. A
                    // negative index after adding posts MSG_DOWNLOAD_TASKISEXIST and ends the
                    // callback.
                    if (task.mTaskMode == 2) {
                        nGroupIndex = mGroupTaskMgr.findTask(dbTask.mTaskBase.mInitUrl);
                        if (nGroupIndex < 0) {
                            nGroupIndex = mGroupTaskMgr.addTask(dbTask.mTaskBase.mInitUrl,
                                    dbTask.mTaskBase.mDownloadUrl,
                                    dbTask.mAutoId,
                                    dbTask.mTaskBase.mDownloadSize,
                                    dbTask.mTaskBase.mTotalSize,
                                    getSaveFolder(dbTask.mTaskBase),
                                    dbTask.mTaskBase.mSource);
                            Log.i("DOWNLOAD_MAIN", "TASK download url = " + dbTask.mTaskBase.mDownloadUrl);
                            if (nGroupIndex < 0) {
                                String strError = String.format("[%s] 不是M3U8格式，无法分段下载!", dbTask.mTaskBase.mDownloadUrl);
                                DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_TASKISEXIST, task);
                                EventBus.getDefault().post(event);
                                return;
                            }
                        }
                    }
                    // Mode-1 tasks are not posted to the download list; every other mode is shown
                    // through MSG_DOWNLOAD_NEWTASK.
                    if( task.mTaskMode != 1 ){
                        DownloadDatasBase.TaskShowUIInfo TaskShow = DBTask2ShowInfo(dbTask);
                        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShow);
                        EventBus.getDefault().post(event);
                    }

                    DownloadManagerXL.DownloadRawTask RawTask = DBTask2DownloadTask(dbTask);
                    // nGroupIndex is valid here because mode 2 either found or created the group
                    // above, or already returned.
                    if (task.mTaskMode == 2) {
                        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                        updateGroupRawTask(RawTask, rawTaskGroup);
                        Log.i("DOWNLOAD_MAIN", "RawTask strUrl = " + RawTask.mStrUrl);
                    }

                    mTaskMgr.addRawTask(RawTask);

                }

            }
        };
        mRawHandler.Sleep(callBack, 100);
    }

    public static void mySleep(long millis) {
    }

    /**
     * Producer side of the new-task queue; it holds only mLockRawTask.
     */
    public void addDownload(DownloadTaskBase dbTask) {
        mLockRawTask.lock();
        try {
            mNewRawTaskList.add(dbTask);
        } finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty, and the raw-task loop uses that as its exit signal.
     * Throwables raised under the lock are swallowed.
     */
    public DownloadTaskBase popDownload() {
        DownloadTaskBase task = null;
        mLockRawTask.lock();
        try {
            if (!mNewRawTaskList.isEmpty())
                task = mNewRawTaskList.poll();
        } catch (Throwable e) {
        } finally {
            mLockRawTask.unlock();
        }

        return task;
    }

    /**
     * Producer side of the restore queue; it holds only mLockRestore.
     */
    public void addRestore(DownloadDBTask dbTask) {
        mLockRestore.lock();
        try {
            mRestoreDBList.add(dbTask);
        } finally {
            mLockRestore.unlock();
        }
    }

    /**
     * Returns null when empty, which ends the restore callback.
     */
    public DownloadDBTask popRestore() {
        DownloadDBTask task = null;
        mLockRestore.lock();
        try {
            if (!mRestoreDBList.isEmpty())
                task = mRestoreDBList.poll();
        } catch (Throwable e) {
        } finally {
            mLockRestore.unlock();
        }

        return task;
    }

    /**
     * Removes the DB row first, then sends control state 2 to the running task through its task
     * id.
     */
    public void deleteDownload(DownloadManagerBase.TaskCook cook) {
        mDBMgr.deleteTask2DB(cook.mAutoId);
        mTaskMgr.addTaskRawControl(cook.mTaskId, 2);
    }

    /**
     * Forwards the requested state for the task id to the task manager without changing any DB
     * rows.
     */
    public void setDownload(DownloadManagerBase.TaskRawControl control) {
        mTaskMgr.addTaskRawControl(control.mTaskId, control.mState);
    }

    /**
     * Runs on the thread that posted the event. Long work is handed to queues or to the managers'
     * "InThread" methods.
     */
    public void onDownloadEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_DOWNLOAD_RESETSAVEPATH: {
                String strSavePath = (String) event.mMsgData;
                setSavePath(strSavePath);
            }
            break;

            case AppMessage.MSG_DOWNLOAD_DELDOWNLOADED_TASKS:   //直接删除，包括下载了一半的也直接删除
            {
                // Deletes DB rows with the flag true and removes files through the file manager.
                // Unlike MSG_DOWNLOAD_DELDOWNLOADING_TASKS, no control is sent to the task
                // manager.
                ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasBase.TaskRequestDelete>) event.mMsgData;
                mDBMgr.deleteTaskFromDBInThread(arDeleteList, true);
                mFileMgr.delFileInThread(arDeleteList);
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_PLAY: {
                long nAutoId = (long) event.mMsgData;
                DownloadDBTask dbTask = mDBMgr.findTask(nAutoId);
                if (null == dbTask) {
                    break;
                }
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REPORTTASK: {
                // Only queues the DB task; the restore thread converts and posts it.
                DownloadDBTask dbTask = (DownloadDBTask) event.mMsgData;
                addRestore(dbTask);
            }
            break;

            case AppMessage.MSG_DOWNLOAD_TASKINFO_UPDATE: {
                // The status is processed by value. Status 4 triggers deletion work, status 2
                // completes a task or segment, and any other status of a mode-2 task is scaled to
                // group totals. Every path except status 2 ends with UpdateStatus below.
                TaskStatus status = (TaskStatus) event.mMsgData;
                if (UtilBase.isDebug() && status.mTaskStatus == 3) {
                    Log.e("error", "MSG_DOWNLOAD_TASKINFO_UPDATE->TASK_FAILED");
                }
                // For mode 1, the play file and its DB row are removed. For other modes, files are
                // deleted only if MSG_DOWNLOAD_DELDOWNLOADING_TASKS recorded this task id, and
                // isDelTaskAndRemove consumes that record so it fires once.
                if (status.mTaskStatus == 4) {
                    //delete from thread
                    if (status.mTaskMode == 1) {
                        mFileMgr.deletePlayFile(status.mTaskId);
                        mDBMgr.deletePlayTask2DB(status.mAutoId);
                    } else {
                        DownloadDatasBase.TaskRequestDelete delTask = mDelRawTaskMgr.isDelTaskAndRemove(status.mTaskId);
                        if (null != delTask) {
                            mFileMgr.delSingleFileInTread(delTask);
                            mGroupTaskMgr.delSingleFileInThread(delTask);
                        }
                    }
                    Log.e("error", "MSG_DOWNLOAD_TASKINFO_UPDATE->TASK_FAILED");
                }

                // Status 2 with no DB row for the auto id stops handling of this event; no status
                // is stored.
                if (status.mTaskStatus == 2) {
                    DownloadDBTask dbTask = mDBMgr.findTask(status.mAutoId);
                    if (null == dbTask) {
                        break;
                    }
                    // For mode 0, the DB status is stored and the finished task is posted to the
                    // UI. onTaskDone then fills the freed slot from pending DB tasks.
                    if (dbTask.mTaskBase.mTaskMode == 0) {
                        mDBMgr.UpdateStatus(status.mAutoId, status);
                        DownloadDatasBase.TaskShowUIInfo TaskShow = DBTask2ShowInfo(dbTask);
                        DownloadTaskEvent postevent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShow);
                        EventBus.getDefault().post(postevent);
                        onTaskDone();
                    } else if (dbTask.mTaskBase.mTaskMode == 2) {
                        // The group is found by the status's sub-group id. nextDownload advances
                        // the group's segment index, and the finished segment's size is added to
                        // the group's running total.
                        int nGroupIndex = mGroupTaskMgr.findTask(status.mSubGroupId);
                        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                        rawTaskGroup.nextDownload();
                        rawTaskGroup.mDownloadSize += status.mDownloadSize;
                        // With an unknown group total, the reported size is the running sum of the
                        // finished segments (this one already added) and progress is counted by
                        // segments. Otherwise the group's stored total and accumulated size are
                        // used.
                        if (rawTaskGroup.mFileTotalSize <= 0) {
                            status.mDownloadSize = rawTaskGroup.mDownloadSize;
                            status.mFileSize = rawTaskGroup.mFileTotalSize;
                            try {
                                // The product is cast to int before integer division. For segment
                                // index 3 of 10, (int)(3*100.0F) gives 300, and 300/10 gives 30.
                                // An empty segment list makes the divisor 0; the resulting
                                // ArithmeticException is caught and the percent is left unchanged.
                                status.mPercent = (int) (rawTaskGroup.getDownloadIndex() * 100.0F) / rawTaskGroup.mAllFiles.size();
                            } catch (Exception e) {

                            }
                        } else {
                            status.mFileSize = rawTaskGroup.mFileTotalSize;
                            status.mDownloadSize = rawTaskGroup.mDownloadSize;
                        }
                        // The group's progress is written to the DB with status 1 before the group
                        // update is posted.
                        status.mTaskStatus = 1;
                        mDBMgr.UpdateStatus(status.mAutoId, status);

                        DownloadTaskEvent eventGroup = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_GROUP_TASKINFO_UPDATE, status);
                        EventBus.getDefault().post(eventGroup);

                        int nCurDownloadIndex = rawTaskGroup.getDownloadIndex();
                        // An index at or past the segment count means every segment has finished.
                        // The status becomes 2, the file size takes the accumulated size, and
                        // MSG_DOWNLOAD_GROUP_DONE is posted.
                        if (nCurDownloadIndex >= rawTaskGroup.mAllFiles.size()) {
                            status.mTaskStatus = 2;
                            status.mFileSize = status.mDownloadSize;
                            eventGroup = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_GROUP_DONE, status);
                            EventBus.getDefault().post(eventGroup);

                            int nPos = mGroupTaskMgr.findTask(status.mSubGroupId);
                            // The group is looked up again by sub-group id to generate its play
                            // file. That path replaces the local URL in both the DB and the UI
                            // object posted below.
                            String strLocalPay = mGroupTaskMgr.getTask(nPos).generatePlay();

                            mDBMgr.UpdateGroupDone(status.mAutoId, strLocalPay, status);
                            DownloadDatasBase.TaskShowUIInfo TaskShow = DBTask2ShowInfo(dbTask);
                            TaskShow.mLocalUrl = strLocalPay;
                            TaskShow.mStatus.mTaskStatus = 2;
                            // Only for an unknown group total does the posted UI size become the
                            // accumulated segment size; otherwise it keeps the DB value.
                            if (rawTaskGroup.mFileTotalSize <= 0) {
                                TaskShow.mStatus.mFileSize = status.mDownloadSize;
                            }
                            DownloadTaskEvent postevent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShow);
                            EventBus.getDefault().post(postevent);

                            onTaskDone();
                            LogUtil.d("MSG_DOWNLOAD_TASKINFO_UPDATE:TASK_SUCCESS , TASK DONE ,autoid=", status.mAutoId);
                        } else {
                            // More segments remain, so a raw task is rebuilt from the DB row and
                            // aimed at the group's next segment.
                            status.mTaskStatus = 1;
                            DownloadManagerXL.DownloadRawTask RawTask = DBTask2DownloadTask(dbTask);
                            updateGroupRawTask(RawTask, rawTaskGroup);
                            mTaskMgr.addRawTask(RawTask);
                        }
                        // The segment index and segment count are stored after every finished
                        // segment, whether or not the group completed.
                        mDBMgr.saveGroupDownloadIndex(status.mAutoId, nCurDownloadIndex, rawTaskGroup.mAllFiles.size());

                    }
                    // This break skips the UpdateStatus below, since the status-2 paths already
                    // stored their own status.
                    break;

                } else if (status.mTaskMode == 2) {
                    // For an in-progress segment, the reported size is previous segments plus the
                    // current segment. For example, 40 MB already finished and 5 MB of the current
                    // segment gives 45 MB. A single-segment group with no known total takes the
                    // segment's file size as its total.
                    int nIndex = mGroupTaskMgr.findTask(status.mSubGroupId);
                    if (nIndex >= 0) {
                        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nIndex);
                        if (rawTaskGroup.mFileTotalSize <= 0) {
                            if (rawTaskGroup.mAllFiles.size() == 1) {
                                rawTaskGroup.mFileTotalSize = status.mFileSize;
                            }
                            status.mDownloadSize = rawTaskGroup.mDownloadSize + status.mDownloadSize;

                            try {
                                status.mFileSize = rawTaskGroup.mFileTotalSize;
                                status.mPercent = (int) (rawTaskGroup.getDownloadIndex() * 100.0F) / rawTaskGroup.mAllFiles.size();
                            } catch (Exception e) {

                            }
                        } else {
                            status.mFileSize = rawTaskGroup.mFileTotalSize;
                            status.mDownloadSize = rawTaskGroup.mDownloadSize + status.mDownloadSize;
                        }

                        DownloadTaskEvent eventGroup = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_GROUP_TASKINFO_UPDATE, status);
                        EventBus.getDefault().post(eventGroup);
                    }
                }
                // The status is stored as it stands after the adjustments above, including for
                // status 4 and other statuses.
                mDBMgr.UpdateStatus(status.mAutoId, status);
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_NEWTASK: {
                // Taking mLockStopAllPlay keeps this enqueue from running while
                // MSG_DOWNLOAD_STOP_ALLPLAY_TASK is stopping play tasks.
                mLockStopAllPlay.lock();
                try {
                    DownloadTaskBase taskbase = (DownloadTaskBase) event.mMsgData;
                    addDownload(taskbase);
                    Log.i("onDownloadEvent", "MSG_DOWNLOAD_REQ_NEWTASK->Url = " + taskbase.mDownloadUrl);
                } finally {
                    mLockStopAllPlay.unlock();
                }
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_RESTOREFROMDB: {
                mDBMgr.loadTaskFromDBInThread();
            }
            break;

            case AppMessage.MSG_DOWNLOAD_DELDOWNLOADING_TASKS: {
                // DB rows are deleted with the flag false. Each entry gets control state 2 and is
                // recorded in mDelRawTaskMgr, so its status-4 update deletes its files. Entries
                // with a task id above zero are counted, and if any exist, onTaskDone starts
                // pending tasks in their place.
                ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasBase.TaskRequestDelete>) event.mMsgData;
                mDBMgr.deleteTaskFromDBInThread(arDeleteList, false);
                int nRunningCount = 0;
                for (int i = 0; i < arDeleteList.size(); i++) {
                    long nTaskId = arDeleteList.get(i).mTaskId;
                    mTaskMgr.addTaskRawControl(nTaskId, 2);
                    mDelRawTaskMgr.addDelTask(arDeleteList.get(i));
                    if (nTaskId > 0) {
                        nRunningCount++;
                    }
                }
                mFileMgr.delFileInThread(arDeleteList);
                if (nRunningCount > 0) {
                    onTaskDone();
                }

            }
            break;

            case AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK: {
                // Only successful reports are applied. Mode 0 updates the DB, and mode 2 updates
                // the group manager. Mode 1 updates the DB, registers the file with the file
                // manager and records the task id in the task manager.
                TaskCookFeedback TaskInfo = (TaskCookFeedback) event.mMsgData;
                if (TaskInfo.nErrorCode == DownloadManagerXL.XL_NO_ERROR) {
                    if (TaskInfo.mTaskMode == 0) {
                        mDBMgr.UpdateTaskFeedback(TaskInfo);
                    } else if (TaskInfo.mTaskMode == 2) {
                        mGroupTaskMgr.UpdateTaskFeedback(TaskInfo);
                    } else if (TaskInfo.mTaskMode == 1) {
                        mDBMgr.UpdateTaskFeedback(TaskInfo);
                        mFileMgr.addPlayFile(TaskInfo);
                        mTaskMgr.setPlayTaskId(TaskInfo.nTaskId);
                    }
                }
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_RESTARTTASK: {
                // Queued for the restart thread; a request whose initial URL is already queued is
                // ignored.
                DownloadDatasBase.TaskShowUIInfo dbTask = (DownloadDatasBase.TaskShowUIInfo) event.mMsgData;
                addRestartInfo(dbTask);
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_PAUSETASK:{
                // Sends control state 1 for the task id held in the UI status.
                DownloadDatasBase.TaskShowUIInfo TaskControl = (DownloadDatasBase.TaskShowUIInfo) event.mMsgData;
                mTaskMgr.addTaskRawControl(TaskControl.mStatus.mTaskId, 1);

            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_ALLPAUSE: {
                // Sends control state 1 to each listed task whose id is above zero; the others are
                // skipped.
                ArrayList<DownloadDatasBase.TaskShowUIInfo> arTaskList = (ArrayList<DownloadDatasBase.TaskShowUIInfo>) event.mMsgData;
                for (int i = 0; i < arTaskList.size(); i++) {
                    DownloadDatasBase.TaskShowUIInfo taskShow = arTaskList.get(i);
                    if (taskShow.mStatus.mTaskId > 0) {
                        mTaskMgr.addTaskRawControl(taskShow.mStatus.mTaskId, 1);
                    }
                }
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_ALLSTART: {
                // Queues a restart for entries that are non-null, not in mode 9 and not at status
                // 1, stopping at the manager's maximum task count. With a maximum of 3 and ten
                // eligible entries, only the first three are queued.
                ArrayList<DownloadDatasBase.TaskShowUIInfo> arTaskList = (ArrayList<DownloadDatasBase.TaskShowUIInfo>) event.mMsgData;
                int nCount = 0;
                for (int i = 0; i < arTaskList.size(); i++) {
                    DownloadDatasBase.TaskShowUIInfo taskShow = arTaskList.get(i);
                    if (taskShow != null && taskShow.mTaskMode != 9 && taskShow.mStatus.mTaskStatus != 1) {
                        addRestartInfo(taskShow);
                        nCount++;
                        if (nCount >= mTaskMgr.getMaxDownloadTaskCount())
                            break;
                    }
                }
            }
            break;

            case AppMessage.MSG_DOWNLOAD_GROUP_DONE: {
                TaskStatus mMsgData = (TaskStatus) event.mMsgData;

            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_COUNT: {
                mDBMgr.postDownloadCountInThread();
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REPORT_DONE_TASK: {
                // A task reported as done is posted to the UI with status 2, and the download
                // count is refreshed.
                DownloadDBTask dbTask = (DownloadDBTask) event.mMsgData;
                DownloadDatasBase.TaskShowUIInfo TaskShow = DBTask2ShowInfo(dbTask);
                TaskShow.mStatus.mTaskStatus = 2;
                DownloadTaskEvent postevent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShow);
                EventBus.getDefault().post(postevent);

                mDBMgr.postDownloadCountInThread();
            }
            break;

            case AppMessage.MSG_DOWNLOAD_STOP_ALLPLAY_TASK:
                // Shares mLockStopAllPlay with MSG_DOWNLOAD_REQ_NEWTASK.
                mLockStopAllPlay.lock();
                try {
                    mTaskMgr.stopAllPlayTask();
                } finally {
                    mLockStopAllPlay.unlock();
                }
                break;

            case AppMessage.MSG_DOWNLOAD_NETWORK_CHANGED: {
                // Wi-Fi is always allowed. Other network types are allowed only when the stored
                // non-Wi-Fi setting is on, and null network info leaves the current permission
                // unchanged.
                NetworkInfo networkInfo = (NetworkInfo) event.mMsgData;
                if (networkInfo != null) {
                    boolean bAllowed = false;
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        bAllowed = true;
                    } else if (CacheSettingUtil.getAllowNonWifiInSP(mContext)) {
                        bAllowed = true;
                    }
                    mTaskMgr.setNetworkAllowed(bAllowed);
                }
            }
            break;

            case AppMessage.MSG_DOWNLOAD_REQ_STOPPLAY: {
                // The play task is stopped only when its cook exists and its DB row is in mode 1.
                // The cook's mode is refreshed from the DB either way. Stopping sends control
                // state 1 and releases the play task id.
                long nTaskId = (long) event.mMsgData;
                boolean bStop = false;
                DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(nTaskId);
                if (cook != null) {
                    DownloadDBTask dbTask = mDBMgr.findTask(cook.mAutoId);
                    if (dbTask != null) {
                        cook.mTaskMode = dbTask.mTaskBase.mTaskMode;
                        if (dbTask.mTaskBase.mTaskMode == 1) {
                            bStop = true;
                        }
                    }
                }
                if (bStop) {
                    mTaskMgr.addTaskRawControl(nTaskId, 1);
                    mTaskMgr.releasePlayTaskId();
                }
            }
            break;

            default:
                break;

        }
    }

    /**
     * Forwards each play-history message to the history DB manager; unknown types are ignored.
     */
    public void onPlayHistoryEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {

            case AppMessage.MSG_PLAYHISTORY_REQ_LOADROMDB: {

                mPlayHistoryDBMgr.restoreInThread();
            }
            break;

            case AppMessage.MSG_PLAYHISTORY_NEWITEM: {
                PlayHistoryBase history = (PlayHistoryBase) event.mMsgData;
                mPlayHistoryDBMgr.saveNewHistory(history);
            }
            break;

            case AppMessage.MSG_PLAYHISTORY_DELITEM: {
                long nAutoId = (long) event.mMsgData;
                mPlayHistoryDBMgr.deleteHistory(nAutoId);
            }
            break;

            case AppMessage.MSG_PLAYHISTORY_UPDATEITEM: {
                PlayHistoryDBManager.PlayHistoryStatus status = (PlayHistoryDBManager.PlayHistoryStatus) event.mMsgData;
                mPlayHistoryDBMgr.updateStatus(status.mAutoId, status.mPlaySeconds);

            }
            break;

            case AppMessage.MSG_PLAYHISTORY_DELETE:   //cleanup the history
            {
                ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasBase.TaskRequestDelete>) event.mMsgData;
                mPlayHistoryDBMgr.deleteHistoryInThread(arDeleteList);

            }
            break;

            default:
                break;
        }
    }

    /**
     * Forwards each favorite message to the favorites DB manager. Deleting by film id reads
     * mFilmId from the posted object.
     */
    public void onMyFavoriteEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_FAVORITE_REQ_LOADROMDB:
                mMyFavoriteDBMgr.restoreInThread();
                break;

            case AppMessage.MSG_FAVORITE_NEWITEM: {
                MyFavoriteBase myfav = (MyFavoriteBase) event.mMsgData;
                mMyFavoriteDBMgr.saveNewFavorite(myfav);
            }
            break;

            case AppMessage.MSG_FAVORITE_DELITEM: {
                long nAutoId = (long) event.mMsgData;
                mMyFavoriteDBMgr.deleteFavorite(nAutoId);
            }
            break;
            case AppMessage.MSG_FAVORITE_DELITEM_BYFILMID: {
                MyFavoriteBase myfav = (MyFavoriteBase) event.mMsgData;
                mMyFavoriteDBMgr.deleteFavoriteFilm(myfav.mFilmId);
            }
            break;

            case AppMessage.MSG_FAVORITE_DELETE: {
                ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList = (ArrayList<DownloadDatasBase.TaskRequestDelete>) event.mMsgData;
                mMyFavoriteDBMgr.deleteFavoriteInThread(arDeleteList);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Only MSG_CLEARCACHE_REQALL is handled, by loading play entries from the DB in the
     * background.
     */
    public void onClearCache(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_CLEARCACHE_REQALL:
                mDBMgr.loadPlayFromDBInThread();
                break;

            default:
                break;
        }
    }

    public void onAppMsg(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_APP_MAINLOADED:
            case AppMessage.MSG_APP_REQCHECKSPACE: {   //检查存储空间，如果小于最小空间尺寸，则统计播放缓存
                // A new thread is started for each request, so the space check and the cache scan
                // stay off the posting thread. The synchronized block locks that request's own
                // Runnable.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            long nFreeSize = mSpaceChecker.getFreeSpaceSize();
                            if (nFreeSize < mSpaceChecker.getMinSpaceSize()) {
                                DownloadDBManager.CacheFileSize cacheSize = new DownloadDBManager.CacheFileSize();
                                cacheSize.mFreeSize = nFreeSize;
                                ArrayList<String> arFiles = new ArrayList<String>();
                                DownloadDBManager.getPlayCache(mContext, cacheSize, arFiles);
                                // MSG_APP_NOTENGOUGHSPACE carries the free size together with the
                                // play-cache data that getPlayCache fills.
                                DownloadTaskEvent e = new DownloadTaskEvent(AppMessage.MSG_APP_NOTENGOUGHSPACE, cacheSize);
                                EventBus.getDefault().post(e);
                            }
                        }
                    }
                });
                thread.start();
            }
            break;

            case AppMessage.MSG_APP_REQHOTKEYWORDS: {
                // The requested keyword count arrives boxed and is unboxed to an int.
                int nKeywordCount = (int) event.mMsgData;
                mHotKeywordsMgr.onReqKeywords(nKeywordCount);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Every DownloadTaskEvent reaches the engine on the thread that posted it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(DownloadTaskEvent event) {
        // Each range excludes its BASE and END values, and the ranges are tested in order, so the
        // first match wins. A type outside every range is ignored.
        if (event.mMsgType > AppMessage.MSG_DOWNLOAD_BASE && event.mMsgType < AppMessage.MSG_DOWNLOAD_END) {
            onDownloadEvent(event);
        } else if (event.mMsgType > AppMessage.MSG_PLAYHISTORY_BASE && event.mMsgType < AppMessage.MSG_PLAYHISTORY_END) {
            onPlayHistoryEvent(event);
        } else if (event.mMsgType > AppMessage.MSG_CLEARCACHE_BASE && event.mMsgType < AppMessage.MSG_CLEARCACHE_END) {
            onClearCache(event);
        } else if (event.mMsgType > AppMessage.MSG_APP_BASE && event.mMsgType < AppMessage.MSG_APP_END) {
            onAppMsg(event);
        } else if (event.mMsgType > AppMessage.MSG_FAVORITE_BASE && event.mMsgType < AppMessage.MSG_FAVORITE_END) {
            onMyFavoriteEvent(event);
        }
    }

    /**
     * Delegates the restore to the DB manager.
     */
    public void restoreTaskFromDB() {
        mDBMgr.restoreTask();
    }

    /**
     * Builds a play-history record from a DB task's fields and posts it as
     * MSG_PLAYHISTORY_NEWITEM. onEvent routes that message to onPlayHistoryEvent whenever this
     * subscriber receives it.
     */
    public void Test_SendPlayHistory(DownloadDBTask task) {
        PlayHistoryBase base = new PlayHistoryBase();
        base.mFilmId = task.mTaskBase.mFilm_id;
        base.mImage_url = task.mTaskBase.mImgPath;
        base.mLocal_path = task.mTaskBase.mLocalUrl;
        base.mDownload_url = task.mTaskBase.mDownloadUrl;
        base.mFilm_stage_id = task.mTaskBase.mFilm_stage_auto_id;
        base.mFilm_stage_index = task.mTaskBase.mFilm_stage_index;
        base.mFilm_stage_name = task.mTaskBase.mFilm_stage_name;
        base.mFilm_seconds = task.mTaskBase.mFilm_seconds;
        base.mName = task.mTaskBase.mName;

        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_NEWITEM, base);
        EventBus.getDefault().post(event);
    }

    /**
     * Points a raw task at the group's current segment: its URL, local file name and folder, with
     * create mode 1. The group must be non-null. In debug builds an empty segment URL is logged.
     */
    public void updateGroupRawTask(DownloadManagerXL.DownloadRawTask rawTask, DownloadGroupTask group) {
        rawTask.mStrUrl = group.curUrl();
        rawTask.mFileName = group.curLocalName();
        rawTask.mSavePath = group.LocalPath();
        rawTask.mSubGroupID = group.mSubGroupId;
        rawTask.mCreateMode = 1;
        if (UtilBase.isDebug() && rawTask.mStrUrl.isEmpty()) {
            Log.e("error", "updateGroupRawTask->URL is emprty");
        }
    }

    /**
     * Walks the DB's next-task list under mLockNextTask and queues restarts for tasks not yet
     * running, each with a computed save folder. It stops at the first row that cannot be
     * converted or has status 2. After each queued task, it stops if downloading is not allowed.
     * For example, with A pending, B running and C pending, A and C are queued; if downloading
     * becomes disallowed after A, only A is queued.
     */
    public void onTaskDone() {
        mLockNextTask.lock();
        try {
            List<DownloadHistory> DownloadList = mDBMgr.getNextTask();
            for (int i = 0; i < DownloadList.size(); i++) {
                DownloadHistory entity = (DownloadHistory) DownloadList.get(i);
                DownloadDBTask dbTask = DownloadDBManager.Entity2Task(entity);
                if (dbTask == null || dbTask.mTaskBase.mStatus.mTaskStatus == 2 ) {
                    break;
                }
                // Tasks that are queued or already have a cook are running and are skipped.
                if (!mTaskMgr.hasTask(dbTask.mTaskBase.mInitUrl)) {
                    DownloadDatasBase.TaskShowUIInfo info = DBTask2ShowInfo(dbTask);
                    if (info != null) {
                        info.mLocalUrl = getSaveFolder(dbTask.mTaskBase);
                        addRestartInfo(info);
                        LogUtil.d("onTaskDone:next task , autoid=", info.mAutoId);
                    }
                    if (!mTaskMgr.isAllowDownload()) {
                        break;
                    }
                }
            }
        } finally {
            mLockNextTask.unlock();
        }
    }
}
