/*
 * Schedules queued DownloadDBTask records for download. addDBTask files each record either into a
 * single play slot (mode 1) or into a waiting list. DoRunning handles the play slot first and then
 * drains the waiting list, passing each task through processTask. processTask resolves the
 * download URL, turns away duplicates and finished tasks, sets up segmented group downloads and
 * gives a raw task to the task manager. Started tasks stay in DownloadRunningManager until their
 * statuses come back through DownloadFinishedManager's thread, whose onTaskFinished call starts
 * the next group segment or frees a slot. The waiting list and play slot are shared across threads
 * under mLockRawTask, and DoRunning stops taking waiting tasks once 3 are running.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.HttpConnectionUtil;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadGroupTaskManager;
import com.quamevan.player.download.DownloadTaskManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;
import com.quamevan.player.paly.download_base.DownloadUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class DownloadControlManager extends DownloadManagerBase{
    private static  final int MAX_TASK_COUNT = 3;
    /**
     * Starts the finished-status thread at once, so statuses passed to addTaskFinished are handled
     * from the moment the object exists.
     */
    public DownloadControlManager(Context context, DownloadTaskManager taskMgr, DownloadDBManager dbMgr, DownloadGroupTaskManager groupMgr, String strSavePath){
        super(context);
        mTaskMgr = taskMgr;
        mDBMgr = dbMgr;
        mGroupTaskMgr = groupMgr;
        mSavePath = strSavePath;
        mRunningMgr = new DownloadRunningManager();
        mFinishedMgr = new DownloadFinishedManager(context, this);
        mFinishedMgr.StartRunningThread();
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the finished-status thread started in the constructor; the null check covers a
        // constructor that threw before the field was set.
        super.finalize();
        if (mFinishedMgr != null){
            mFinishedMgr.StopRunningThread();
        }
    }

    public  boolean isMaxTask(){
        // With the limit of 3, a running count of 3 gives true, and DoRunning then posts
        // MSG_DOWNLOAD_MAX_TASKCOUNT and stops taking waiting tasks.
        return mRunningMgr.getTaskCount() >= getMaxTaskCount();
    }

    public  int getMaxTaskCount(){
        return  MAX_TASK_COUNT;
    }

    /**
     * Linear search of the waiting list by mAutoId, returning the first matching index or -1. It
     * takes no lock itself; the callers in this class hold mLockRawTask while calling it.
     */
    public int findDBTask(long nAutoId){
        int nIndex = -1;
        for(int i = 0; i < mRawDBTaskList.size(); i++){
            DownloadDBTask db = mRawDBTaskList.get(i);
            if(db.mAutoId == nAutoId){
                nIndex = i;
                break;
            }
        }
        return  nIndex;
    }


    public int findDBTask(DownloadDBTask dbTask){
        // A null task throws here, since its mAutoId is read directly.
        int nIndex =  findDBTask(dbTask.mAutoId);
        return  nIndex;
    }

    public void addDBTask(DownloadDBTask dbTask){
        mLockRawTask.lock();
        try {
            // A mode 1 task overwrites the play slot, so only the latest one is kept. Any other
            // task is first offered to Play2Download and is appended only when that does not take
            // it over. A task whose mAutoId is already waiting is not added twice.
            if (dbTask.mTaskBase.mTaskMode == 1){
                mPlayDBTask = dbTask;
            }else {
                boolean bRet = Play2Download(dbTask);
                if(!bRet) {
                    int nIndex = findDBTask(dbTask);
                    if (nIndex < 0) {
                        mRawDBTaskList.add(dbTask);
                    }
                }
            }
        }finally {
            mLockRawTask.unlock();
        }
    }

    public DownloadDBTask getPlayDBTask(){
        // The lock makes DoRunning see a value written by addDBTask on another thread.
        mLockRawTask.lock();
        DownloadDBTask retTask = null;
        try {
            retTask = mPlayDBTask;
        }catch (Throwable e) {
            // errors are ignored; the value read so far is returned
        }finally {
            mLockRawTask.unlock();
        }
        return  retTask;
    }

    public void clearPlayDBTask(){
        mLockRawTask.lock();
        try {
            mPlayDBTask = null;
        }finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * If the task manager already holds a mode 1 cook for this URL, that cook is switched to the
     * incoming task's mode instead of a second download being started. A feedback copy with mode 0
     * is then posted as MSG_DOWNLOAD_REPORT_NEWTASK, and true tells addDBTask not to queue the
     * task. It runs with mLockRawTask held.
     */
    protected boolean Play2Download(DownloadDBTask dbTask){
        boolean bRet = false;
        com.quamevan.player.common.download.DownloadManagerBase.TaskCook taskCook = mTaskMgr.findTaskCook(dbTask.mTaskBase.mInitUrl);
        if (taskCook != null && taskCook.mTaskMode == 1){
            TaskCookFeedback feedback = mTaskMgr.updateTaskMode(dbTask.mTaskBase.mInitUrl, dbTask.mTaskBase.mTaskMode);
            if(feedback != null) {
                TaskCookFeedback feedback1 = feedback.clone();
                feedback1.mTaskMode = 0;
                DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK, feedback1);
                EventBus.getDefault().post(event);
            }
            bRet = true;
        }
        return  bRet;
    }

    public DownloadDBTask getDBTask(int nIndex){
        mLockRawTask.lock();
        DownloadDBTask task = null;
        try {
            // An index outside the list yields null instead of throwing.
            if (nIndex >= 0 && nIndex < mRawDBTaskList.size()) {
                task = mRawDBTaskList.get(nIndex);
            }
        }catch (Throwable e) {
            // errors are ignored; the value read so far is returned
        }finally {
            mLockRawTask.unlock();
        }
        return  task;
    }

    public int getDBTaskCount(){
        mLockRawTask.lock();
        int nCount = 0;
        try {
            nCount = mRawDBTaskList.size();
        }catch (Throwable e) {
            // errors are ignored; the value read so far is returned
        }finally {
            mLockRawTask.unlock();
        }
        return nCount;
    }

    public void removeDBTask(int nIndex){
        mLockRawTask.lock();
        try {
            // Out-of-range indexes are ignored, so a removal after another thread has shrunk the
            // list does nothing.
            if (nIndex >= 0 && nIndex < mRawDBTaskList.size()) {
                mRawDBTaskList.remove(nIndex);
            }
        }catch (Throwable e) {
            // errors are ignored
        }finally {
            mLockRawTask.unlock();
        }
    }

    public void addTaskFinished(TaskStatus status){
        // Only queues the status; onTaskFinished later runs on the finished-status thread, not on
        // the caller's.
        mFinishedMgr.addStatus(status);
    }

    public void onTaskFinished(TaskStatus status){
        // A group task (mode 2) leaves the running set only after its last file. Until then the
        // next segment is fetched and fed through processTask without freeing its running slot.
        // Every other mode is removed at once, which lets DoRunning start a waiting task.
        if(status.mTaskMode == 2){
            if(isGroupDone(status)){
                mRunningMgr.removeTask(status.mAutoId);
            }else{
                DownloadDBTask dbTask = mRunningMgr.nextGroupTask(status.mAutoId);
                if(dbTask != null) {
                    processTask(dbTask);
                }
            }
        }else{
            mRunningMgr.removeTask(status.mAutoId);
        }
    }

    /**
     * A group counts as done when its download index has reached its file count; for example,
     * index 5 with 5 files gives true. When no group is returned for the autoId, the result is
     * false.
     */
    public boolean isGroupDone(TaskStatus status){
        boolean bRet = false;
        int nGroupIndex = mGroupTaskMgr.findTask(status.mAutoId);
        DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
        if(rawTaskGroup != null){
            int nCurDownloadIndex = rawTaskGroup.getDownloadIndex();
            if(nCurDownloadIndex >= rawTaskGroup.mAllFiles.size()){
                bRet = true;
            }
        }
        return  bRet;
    }

    @Override
    public boolean DoRunning() {
        boolean bRet = false;
        DownloadDBTask dbPlayTask = getPlayDBTask();
        if(dbPlayTask != null){
            // The play task is processed outside the lock because processTask may make HTTP calls.
            // Afterwards the slot is cleared only if it still holds the same object, so a newer
            // play task stored meanwhile waits for the next pass.
            processTask(dbPlayTask);
            mLockRawTask.lock();
            try {
                if (mPlayDBTask == dbPlayTask) {
                    mPlayDBTask = null;
                }
            }finally {
                mLockRawTask.unlock();
            }
        }
        if (getDBTaskCount() > 0){
            // always takes the head of the list; removing it moves the next task to index 0
            int nIndex = 0;
            // The count is re-read on every iteration because other threads can add or remove
            // tasks between calls.
            while(nIndex < getDBTaskCount()){
                if (isMaxTask()){
                    postEvent(AppMessage.MSG_DOWNLOAD_MAX_TASKCOUNT, true);
                    return  bRet;
                }

                DownloadDBTask dbTask = getDBTask(nIndex);
                boolean bAddTask = processTask(dbTask);
                // Only tasks that processTask accepted count toward the running limit.
                if(bAddTask){
                    mRunningMgr.addRunningTask(dbTask);
                }
                // processTask may already have removed the task through postParseM3U8Failed, so
                // index 0 may now hold the next task, which must not be dropped.
                if (getDBTask(nIndex) == dbTask) {
                    removeDBTask(nIndex);
                }
                // Waits 100 ms between tasks, then reports whether the limit has now been reached.
                mySleep(100);
                postEvent(AppMessage.MSG_DOWNLOAD_MAX_TASKCOUNT, isMaxTask());
                bRet = true;
            }
        }else{
            // When nothing is waiting and UtilBase.isTVPackage() is false, the pass waits 500 ms.
            // It then reports busy whenever any task is running.
            if (!UtilBase.isTVPackage()) {
                mySleep(500);
                postEvent(AppMessage.MSG_DOWNLOAD_MAX_TASKCOUNT, isMaxTask() || mRunningMgr.getTaskCount() > 0);
            }
        }
        return  bRet;
    }

    /**
     * Returns false when the task is diverted or rejected: no download URL found, an existing play
     * cook, a play task converted to a download, group setup that ended or failed, or a task
     * already finished in the DB. Otherwise returns true, including for a null task.
     */
    protected boolean processTask(DownloadDBTask dbTask){
        if(dbTask != null) {
            // Mode 9 gets its mode from parseMode. If the mode is still 9, no download URL was
            // found, so the task is failed and removed.
            if(dbTask.mTaskBase.mTaskMode == 9){
                dbTask.mTaskBase.mTaskMode = parseMode(dbTask.mTaskBase);
                if(dbTask.mTaskBase.mTaskMode == 9){
                    postParseM3U8Failed(dbTask);
                    return false;
                }
            }

            // For mode 1, an existing cook for the URL means no new download starts; a copy of its
            // feedback with mode 1 is posted instead. Without a cook, a DB record for the URL is
            // restarted as a mode 1 raw task. Without either, the status is set to 99 and the
            // normal start path below continues.
            if (dbTask.mTaskBase.mTaskMode == 1){
                com.quamevan.player.common.download.DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(dbTask.mTaskBase.mInitUrl);
                if (cook != null) {
                    TaskCookFeedback feedback = cook.feedback.clone();
                    feedback.mTaskMode = 1;
                    DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_DOWNLOADPLAY, feedback);
                    EventBus.getDefault().post(event);
                    return false;
                }else{
                    DownloadDBTask dbTaskFind = mDBMgr.findTask((dbTask.mTaskBase.mInitUrl));
                    if (dbTaskFind != null){
                        DownloadManagerXL.DownloadRawTask RawTask = DownloadUtils.DBTask2DownloadTask(dbTaskFind, mTaskMgr.getSavePath());
                        RawTask.mTaskMode = 1;
                        mTaskMgr.addRawTask(RawTask);
                        return true;
                    }
                    dbTask.mTaskBase.mStatus.mTaskStatus = 99;
                }
            }else{
                // For other modes, a URL the DB lists as a play task is switched to a download in
                // the DB and in the running cook (mode 0). The task itself is not started again.
                long nAutoID = mDBMgr.isPlayTask(dbTask.mTaskBase.mInitUrl);
                if (nAutoID > 0){
                    mDBMgr.updatePlayStatu2Download(nAutoID);
                    TaskCookFeedback feedback = mTaskMgr.updateTaskMode(dbTask.mTaskBase.mInitUrl, 0);
                    if(feedback != null) {
                        TaskCookFeedback feedback1 = feedback.clone();
                        feedback1.mTaskMode = 0;
                        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK, feedback1);
                        EventBus.getDefault().post(event);
                    }
                    return false;
                }
            }
            LogUtil.d("DOWNLOAD_MAIN", "TASK mode = " + String.valueOf(dbTask.mTaskBase.mTaskMode));

            // Stays -1 for non-group tasks, whose path never reads it.
            int nGroupIndex = -1;
            if (dbTask.mTaskBase.mTaskMode == 2){
                nGroupIndex = mGroupTaskMgr.findTask(dbTask.mTaskBase.mInitUrl);
                if (nGroupIndex < 0){
                    // A negative result means the group could not be set up; -2 is handled below
                    // by finishing the task from the last group task.
                    nGroupIndex = mGroupTaskMgr.addTask(dbTask.mTaskBase.mInitUrl, dbTask.mTaskBase.mDownloadUrl, dbTask.mAutoId, dbTask.mTaskBase.mDownloadSize, dbTask.mTaskBase.mTotalSize, getSaveFolder(dbTask.mTaskBase), dbTask.mTaskBase.mSource);
                    LogUtil.d("DOWNLOAD_MAIN", "TASK download url = " + dbTask.mTaskBase.mDownloadUrl);

                    if (nGroupIndex < 0 ){
                        // For -2, the play file is generated from the last group and the folder
                        // size is taken as both downloaded and file size. The DB record is marked
                        // done, and the task is posted with status 2. When the group's total size
                        // is 0 or less, the measured folder size is shown as the file size.
                        if (nGroupIndex == -2){
                            DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getLastGroupTask();
                            if (rawTaskGroup != null){
                                String strLocalPay = rawTaskGroup.generatePlay();
                                TaskStatus status = new TaskStatus();
                                status.mDownloadSize = status.mFileSize = CacheSettingUtil.getFolderSize(rawTaskGroup.mLocalParentPath);
                                mDBMgr.UpdateGroupDone(dbTask.mAutoId,strLocalPay, status);

                                DownloadDatasBase.TaskShowUIInfoBase TaskShowBase = DownloadUtils.DBTask2ShowInfoBase(dbTask, true);
                                if(TaskShowBase instanceof DownloadDatasBase.TaskShowUIInfo) {
                                    DownloadDatasBase.TaskShowUIInfo TaskShow = (DownloadDatasBase.TaskShowUIInfo) TaskShowBase;
                                    TaskShow.mLocalUrl = strLocalPay;
                                    TaskShow.mStatus.mTaskStatus = 2;
                                    if(rawTaskGroup.mFileTotalSize <= 0){
                                        TaskShow.mStatus.mFileSize = status.mDownloadSize;
                                    }
                                }
                                DownloadTaskEvent postevent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShowBase);
                                EventBus.getDefault().post(postevent);
                                return false;
                            }
                        }
                        String.format("[%s] 不是M3U8格式，无法分段下载!", dbTask.mTaskBase.mDownloadUrl);
                        // Any other negative result, or -2 without a last group, fails the task
                        // like an unparsable URL.
                        postParseM3U8Failed(dbTask);
                        return  false;
                    }
                }
            }
            // A task the DB reports as finished is posted with its stored local URL and status 2
            // and is not restarted.
            DownloadDBTask dbTaskFinished = mDBMgr.XunLeiDownloadFinished(dbTask.mAutoId);
            if(dbTaskFinished != null){
                DownloadDatasBase.TaskShowUIInfoBase TaskShowBase = DownloadUtils.DBTask2ShowInfoBase(dbTask, true);
                if(TaskShowBase instanceof DownloadDatasBase.TaskShowUIInfo) {
                    DownloadDatasBase.TaskShowUIInfo TaskShow = (DownloadDatasBase.TaskShowUIInfo) TaskShowBase;
                    TaskShow.mLocalUrl = dbTaskFinished.mTaskBase.mLocalUrl;
                    TaskShow.mStatus.mTaskStatus = 2;
                }
                DownloadTaskEvent postevent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShowBase);
                EventBus.getDefault().post(postevent);
                return false;
            }else{
                // Mode 1 tasks are not announced as new. All others are posted with status 1
                // before their raw task is queued.
                if(dbTask.mTaskBase.mTaskMode != 1) {
                    DownloadDatasBase.TaskShowUIInfoBase TaskShowBase = DownloadUtils.DBTask2ShowInfoBase(dbTask, false);
                    if(TaskShowBase instanceof DownloadDatasBase.TaskShowUIInfo) {
                        ((DownloadDatasBase.TaskShowUIInfo) TaskShowBase).mStatus.mTaskStatus = 1;
                    }
                    DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShowBase);
                    EventBus.getDefault().post(event);
                }

                DownloadManagerXL.DownloadRawTask RawTask = DownloadUtils.DBTask2DownloadTask(dbTask, mTaskMgr.getSavePath());
                // For groups, the raw task's URL, file name and folder are replaced with the
                // group's current segment.
                if (dbTask.mTaskBase.mTaskMode == 2) {
                    DownloadGroupTask rawTaskGroup = mGroupTaskMgr.getTask(nGroupIndex);
                    updateGroupRawTask(RawTask, rawTaskGroup);
                    LogUtil.d("DOWNLOAD_MAIN", "RawTask strUrl = " + RawTask.mStrUrl);
                }
                mTaskMgr.addRawTask(RawTask);
            }
        }
        return  true;
    }

    /**
     * Posts status 3 with error code 111046 and speed 0. It then drops the task from both the
     * running set and the waiting list.
     */
    protected void postParseM3U8Failed(DownloadDBTask dbTask){
        TaskStatus status = new TaskStatus();
        status.mTaskStatus = 3;
        status.mAutoId = dbTask.mAutoId;
        status.mTaskMode = dbTask.mTaskBase.mTaskMode;
        status.mErrorCode = 111046;
        status.mDownloadSpeed = 0;
        postEvent(AppMessage.MSG_DOWNLOAD_PARSEM3U8_FAILED, status);
        remove(dbTask.mAutoId);
    }

    public String getHttpStreamType(String strUrl){
        // Issues a GET through HttpConnectionUtil and returns its header result, which
        // parseHttpHeaderTaskMode reads as the content type.
        String strType = HttpConnectionUtil.getHttpResponseHeader(strUrl, "GET");
        return strType;
    }

    public long getHttpStreamLength(String strUrl){
        long nLength = HttpConnectionUtil.getHttpResponseLength(strUrl, "GET");
        return nLength;
    }


    /**
     * Returns 9 when no download URL is found. Otherwise the mode comes from the response type,
     * and the URL is stored on the task; mDownloadUrl is set only in that case.
     */
    protected int parseMode(DownloadTaskBase task){
        int nTaskMode = 9;
        String strDownloadUrl = parseMode(task.mInitUrl, task.mSource);
        if(!strDownloadUrl.isEmpty()){
            String strType = getHttpStreamType(strDownloadUrl);
            nTaskMode = parseHttpHeaderTaskMode(strType, strDownloadUrl);
            task.mDownloadUrl = strDownloadUrl;
        }
        return nTaskMode;
    }

    /**
     * An empty type returns 2 without any probe. Otherwise a case-insensitive match on any of the
     * three listed types gives 2; for example, "Application/X-MpegURL; charset=utf-8" matches the
     * second type.
     */
    protected int parseHttpHeaderTaskMode(String strType, String strUrl){
        int nMode = 2;
        if(strType.length() > 0) {
            String strLowcaseType = strType.toLowerCase();
            String[] arContentTypes = {"application/vnd.apple.mpegurl",
                    "application/x-mpegurl",
                    "application/octet-stream"};
            int nIndex = -1;
            for (int i = 0; i < arContentTypes.length; i++) {
                String strTmpType = arContentTypes[i];
                if (strLowcaseType.indexOf(strTmpType) >= 0) {
                    nIndex = i;
                    break;
                }
            }
            if (nIndex > -1){
                nMode = 2;
            }

            else{
                // With no match, readHttpResponseHeader is called with a limit of 1024 and its
                // result is searched for "#EXTM3U\n". For example, "video/mp4" without that marker
                // gives 0.
                String strRawHeader = HttpConnectionUtil.readHttpResponseHeader(strUrl, "GET", 1024);
                int nPos = strRawHeader.indexOf("#EXTM3U\n");
                if(nPos >= 0){
                    nMode = 2;
                }else{
                    nMode = 0;
                }
            }
        }
        return nMode;
    }

    /**
     * Unlike the DownloadTaskBase overload, this one does no HTTP probe: any non-empty URL gives
     * mode 2.
     */
    protected int parseMode(DownloadDatasBase.TaskShowUIInfo task){
        int nTaskMode = 9;
        String strDownloadUrl = parseMode(task.mInitUrl, task.mSource);
        if(!strDownloadUrl.isEmpty() ){
            nTaskMode = 2;
            task.mDownloadUrl = strDownloadUrl;
        }
        return nTaskMode;
    }

    protected String parseMode(String strInitUrl, String strSource){
        String strRetDownloadUrl = "";
        // The pair's second element is taken as the download URL; a null pair yields "", which
        // both callers treat as failure.
        Pair<String, String>vinfo = VideoUtil.parserWebPage(strInitUrl, strSource);
        if (vinfo != null){
            String strDownloadUrl = vinfo.getSecond();
            strRetDownloadUrl = strDownloadUrl;
        }
        return strRetDownloadUrl;
    }

    public void updateGroupRawTask(DownloadManagerXL.DownloadRawTask rawTask, DownloadGroupTask group){
        // Nothing changes when either argument is null; otherwise the raw task points at the
        // group's current segment.
        if (rawTask != null && group != null){
            rawTask.mStrUrl = group.curUrl();
            rawTask.mFileName = group.curLocalName();
            rawTask.mSavePath = group.LocalPath();
            rawTask.mSubGroupID = group.mSubGroupId;
            rawTask.mCreateMode = 1;
            if (UtilBase.isDebug() && rawTask.mStrUrl.isEmpty()){
                LogUtil.d("updateGroupRawTask->URL is emprty");
            }
        }
    }

    public int getTaskMode(long nAutoId) {
        return  mRunningMgr.getTaskMode(nAutoId);
    }

    public void removeRawTask(long nAutoId){
        mLockRawTask.lock();
        try{
            // Only the waiting list is touched; the running set is left as is, unlike remove.
            int nIndex = findDBTask(nAutoId);
            if(nIndex >= 0){
                mRawDBTaskList.remove(nIndex);
            }
        }finally {
            mLockRawTask.unlock();
        }
    }

    public void removeAllRawTask(){
        mLockRawTask.lock();
        try {
            mRawDBTaskList.clear();
        }finally {
            mLockRawTask.unlock();
        }
    }

    public void remove(long nAutoId){
        // Running set first, then the waiting list under the lock.
        mRunningMgr.removeTask(nAutoId);
        mLockRawTask.lock();
        try{
            int nIndex = findDBTask(nAutoId);
            if(nIndex >= 0){
                mRawDBTaskList.remove(nIndex);
            }
        }finally {
            mLockRawTask.unlock();
        }
    }

    public void removeAllRunning(){
        mRunningMgr.clear();
    }

    public void postWaittingTaskList(){
        // The lock is held while posting, so the list cannot change between the snapshot and the
        // event; null entries are skipped.
        mLockRawTask.lock();
        try {
            ArrayList<Long> arTask = new ArrayList<>();
            for (int i = 0; i < mRawDBTaskList.size(); i++) {
                DownloadDBTask dbTask = mRawDBTaskList.get(i);
                if(dbTask != null) {
                    arTask.add(dbTask.mAutoId);
                }
            }
            postEvent(AppMessage.MSG_DOWNLOAD_RES_WAITINGTASKLIST, arTask);
        }finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * The waiting list, guarded by mLockRawTask; index 0 is always the next task DoRunning takes.
     */
    private ArrayList<DownloadDBTask> mRawDBTaskList = new ArrayList<>();
    /**
     * Also guards mPlayDBTask.
     */
    protected Lock mLockRawTask = new ReentrantLock();

    /**
     * Holds only the latest mode 1 task; DoRunning handles it before the waiting list.
     */
    private DownloadDBTask mPlayDBTask = null;

    private DownloadTaskManager mTaskMgr;
    private DownloadDBManager mDBMgr;
    private DownloadGroupTaskManager mGroupTaskMgr;

    private DownloadRunningManager mRunningMgr;
    private DownloadFinishedManager mFinishedMgr;
}
