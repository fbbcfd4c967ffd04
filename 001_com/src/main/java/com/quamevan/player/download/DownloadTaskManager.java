/*
 * Runs the download task life cycle on top of DownloadManagerXL. Requests are queued as raw tasks,
 * and a creating thread turns each one into either a P2P task through the base class or an HTTP
 * task through DownloadHttpTaskManager. A checking thread visits the created tasks (mTaskIdList,
 * guarded by the inherited lockTask) one per pass in round-robin order. On each visit it applies
 * queued stop controls, polls status, posts EventBus updates and releases tasks that have ended.
 * The play task, held in mCurPlayTaskId, does not count toward the concurrent task cap. Init must
 * succeed before either thread runs.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.UmengUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadManagerBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceNotifyManager;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.DownloadTaskHttp;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.control.DownloadHttpTaskManager;
import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskManager extends DownloadManagerXL {
    /**
     * Loop condition for both worker threads, read through getRunningState; once it is false, each
     * loop exits after its current pass.
     */
    private boolean mRunningState = false;
    /**
     * FIFO of requests not yet created; every access in this class holds lockRawTask.
     */
    private Queue<DownloadRawTask> mRawTaskList = new LinkedList<DownloadRawTask>();
    /**
     * Reentrant, so the creating thread can hold it while popRawTask locks it again.
     */
    private Lock lockRawTask = new ReentrantLock();
    /**
     * Tracks init URLs that already got a space-check request, so each URL triggers at most one;
     * removeTask clears the entry except for mode 2 tasks.
     */
    private DownloadSpaceNotifyManager mNotifyMgr = new DownloadSpaceNotifyManager();
    /**
     * Zero means no play task; the checks below test for a value greater than 0.
     */
    private long mCurPlayTaskId = 0;
    private final int MAX_DOWNLOAD_TASK_COUNT = 3;
    private boolean mNetworkAllowed = true;
    /**
     * False while the checking thread is working on one task; stopCookPlayTask waits for it to be
     * true. Volatile so that the polling in isCookLoopDone sees updates without taking a lock.
     */
    private volatile boolean mCookLoopDone = true;
    private Lock lockCookLoop = new ReentrantLock();
    /**
     * Holds HTTP tasks keyed by init URL; the checking thread asks it whether a non-P2P task has
     * finished.
     */
    private DownloadHttpTaskManager mHttpMgr = new DownloadHttpTaskManager();
    private boolean mPrintLog = false;
    /**
     * Starts at 3 and has only a getter, so the cap is 3 unless it is changed inside this class.
     */
    private int mMaxDownloadTaskCount = MAX_DOWNLOAD_TASK_COUNT;

    /**
     * Only stores settings in the base class; no thread starts until Init.
     */
    public DownloadTaskManager(Context context, String strSavePath, String strAppVersion) {
        super(context, strSavePath, strAppVersion);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    /**
     * Gates the per-pass verbose logging; non-debug builds always get false, whatever mPrintLog
     * holds.
     */
    public boolean isPrintLog(){
        if (!UtilBase.isDebug()){
            return false;
        }
        return mPrintLog;
    }

    public int getMaxDownloadTaskCount(){
         return mMaxDownloadTaskCount;
    }

    /**
     * Checks the network first, then the cap against the non-play count. Example: cap 3, three
     * tasks in the list, one of them the play task, gives 2 < 3, so the download is allowed.
     */
    public boolean isAllowDownload(){
        if(!isNetworkAllowed()){
            return false;
        }
        return getMaxDownloadTaskCount()>getDownloadTaskCount();
    }

    /**
     * Asks DownloadSettings on every call, so a settings change takes effect at the next check.
     */
    public boolean isNetworkAllowed(){
        boolean bRet = DownloadSettings.isAllowStartTask(getContext());
        return bRet;
    }

    public void setNetworkAllowed(boolean bAllowed){
        synchronized (this) {
            mNetworkAllowed = bAllowed;
        }
    }

    /**
     * Uses lockTask, the same lock that guards the task list, so getDownloadTaskCount reads the id
     * consistently.
     */
    public void setPlayTaskId(long nId){
        lockTask.lock();
        try{
            mCurPlayTaskId = nId;
        }
        finally {
            lockTask.unlock();
        }
    }

    public long getPlayTaskId(){
        long nTaskId = 0;
        lockTask.lock();
        try{
            nTaskId = mCurPlayTaskId;
        }
        finally {
            lockTask.unlock();
        }
        return nTaskId;
    }

    /**
     * Stops and releases on the calling thread, then zeroes the id, so a second call does nothing.
     */
    public void releasePlayTaskId(){
        if (mCurPlayTaskId>0){
            LogUtil.d("DownloadTaskManager->releasePlayTaskId:mCurPlayTaskId=",mCurPlayTaskId);
            // stop
            xlDownloadManager.stopTaskWithReason(mCurPlayTaskId, 193);
            // release
            xlDownloadManager.releaseTask(mCurPlayTaskId);
            mCurPlayTaskId = 0;
        }
    }

    /**
     * TV path. It first queues a state 1 control so the checking thread stops the task through
     * stopRawControlTask, then waits, then stops with reason 0 and releases directly. Library
     * exceptions are only printed, so the id is cleared either way.
     */
    public void releasePlayTaskId4TV(){
        if (mCurPlayTaskId>0){
            addTaskRawControl(mCurPlayTaskId, 1);
            try{
                // 300 ms matches the TV pacing of one checking pass, giving the queued control
                // time to be handled.
                Thread.sleep(300);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            try{
                // stop
                LogUtil.d("DownloadTaskManager->releasePlayTaskId4TV:mCurPlayTaskId=",mCurPlayTaskId);
                xlDownloadManager.stopTaskWithReason(mCurPlayTaskId, 0);
                // release
                xlDownloadManager.releaseTask(mCurPlayTaskId);
            } catch (Exception e){
                e.printStackTrace();
            }
            mCurPlayTaskId = 0;
        }
    }

    /**
     * Compares without a lock, so with no play task set, isPlayTaskId(0) is true.
     */
    public boolean isPlayTaskId(long nTagId){
        return mCurPlayTaskId==nTagId;
    }

    /**
     * On failure it shows a toast, returns false and starts no threads; the debug version logging
     * runs either way.
     */
    public boolean Init(){
        // p2p init
        boolean bRet = initXunlei();
        if(!bRet){
            // Toast.makeText needs a thread with a Looper, so Init is to be called from such a
            // thread, for example the main thread.
            Toast.makeText(getContext(), "init p2p component failed", Toast.LENGTH_SHORT).show();
        } else {
            // start task checking thread, which sets the running state the task thread loops on
            RunCheckingStatusThread();
            // start task thread
            RunCreateTaskInThread();
        }
        if (UtilBase.isDebug()) {
            // 查看版本信息
            GetDownloadLibVersion libVersionInfo = new GetDownloadLibVersion();
            xlDownloadManager.getDownloadLibVersion(libVersionInfo);
            LogUtil.d("DownloadTaskManager->DownloadManagerXL: DownloadLibVersion version = ", libVersionInfo.mVersion);
        }
        return bRet;
    }

    @Override
    public void unInit(){
        super.unInit();
    }

    /**
     * Retries while downloads are not allowed, sleeping 50 ms between tries, for up to 10 tries
     * (about 500 ms). After that the request is dropped, and only debug builds log it. Play-mode
     * requests (mode 1) skip the check and are always queued.
     */
    public void addRawTask(DownloadRawTask task){
        boolean bRet = false;
        int nTryTimes = 10;
        while (nTryTimes>0){
            if (!isAllowDownload() && task.mTaskMode!=1) {
                nTryTimes--;
                mySleep(50);
                if (UtilBase.isDebug())
                {
                    LogUtil.d("DownloadTaskManager:addRawTask-> add task failed , try it again(", nTryTimes, ") times , savepath=", task.mSavePath);
                }
                continue;
            }
            lockRawTask.lock();
            try {
                // LinkedList.add always returns true, so bRet is true exactly when the task was
                // enqueued.
                bRet = mRawTaskList.add(task);
            } finally {
                lockRawTask.unlock();
            }
            break;
        }
        // Reached with bRet false only after all 10 tries failed; the task is discarded, not kept
        // for later.
        if (!bRet) {
            if (UtilBase.isDebug()) {
                int nMaxCount = getMaxDownloadTaskCount();
                int nTaskCount = getDownloadTaskCount();
                LogUtil.d("DownloadTaskManager:addRawTask-> add task failed , savepath=", task.mSavePath, " MaxCount=", nMaxCount, ",TaskCount=", nTaskCount);
            }
        }
    }

    /**
     * Returns null on an empty queue; callers treat null as nothing to create.
     */
    public DownloadRawTask popRawTask(){
        DownloadRawTask RawTask = null;
        lockRawTask.lock();
        try {
            if (!mRawTaskList.isEmpty()) {
                RawTask = mRawTaskList.poll();
            }
        } finally {
            lockRawTask.unlock();
        }
        return RawTask;
    }

    /**
     * Subtracts the play task only while it is still in the task list. Example: three cooks, one
     * of them the play id, gives 2. A play id already removed from the list gives 3.
     */
    public int getDownloadTaskCount(){
        int nPlayTaskCount = 0;
        long nPlayTaskId = getPlayTaskId();
        if (nPlayTaskId > 0 && findTaskCook(nPlayTaskId) != null){
            nPlayTaskCount = 1;
        }
        int nTaskCount = getTaskCount() - nPlayTaskCount;
        return nTaskCount;
    }

    /**
     * Non-P2P tasks are stopped by URL through mHttpMgr. P2P tasks, and ids that have no cook, go
     * to the P2P library with reason 193.
     */
    private void stopRawControlTask(long nTaskId){
        TaskCook cook = findTaskCook(nTaskId);
        if (cook != null && !cook.mUsedP2P) {
            mHttpMgr.stopTask(cook.mInitUrl, 2);
        } else {
            xlDownloadManager.stopTaskWithReason(nTaskId, 193);
        }
    }

    /**
     * Linear search by id under lockTask that removes only the first match. It does not stop or
     * release the library task, so callers do that first. An unknown id is only logged.
     */
    @Override
    public void removeTask(long nTaskId){
        lockTask.lock();
        boolean isSuccess = false;
        try {
            for (int i = 0; i < mTaskIdList.size(); ++i) {
                TaskCook cook = mTaskIdList.get(i);
                if (nTaskId != cook.mTaskId){
                    continue;
                }
                // remove notify
                if (cook.mTaskMode!=2) {
                    mNotifyMgr.removeNotify(mTaskIdList.get(i).mInitUrl);
                }
                // Removing by index inside the loop is fine because the loop breaks right after.
                mTaskIdList.remove(i);
                isSuccess = true;
                break;
            }
            if (UtilBase.isDebug())
            {
                if (!isSuccess) {
                    LogUtil.d("DownloadTaskManager:removeTask failed , id = ", nTaskId);
                } else {
                    LogUtil.d("DownloadTaskManager:removeTask successed , id = ", nTaskId);
                }
            }
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * True while a task of the init URL waits in the queue or is in the task list. The creating
     * thread pops and creates under the queue's lock, so a task is always in one of the two.
     */
    public boolean hasTask(String strInitUrl){
        lockRawTask.lock();
        try {
            for (DownloadRawTask task : mRawTaskList) {
                if (strInitUrl.equals(task.mInitUrl)) {
                    return true;
                }
            }
            return findTaskCook(strInitUrl) != null;
        } finally {
            lockRawTask.unlock();
        }
    }

    /**
     * Each pass pops one request and creates it while still holding the queue lock. It sleeps 200
     * ms only when the queue was empty, so queued requests are created back to back. The return
     * code is dropped because both create methods report their result through EventBus.
     */
    public void RunCreateTaskInThread(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRunningState()) {
                    lockRawTask.lock();
                    // popRawTask locks lockRawTask again; this works because the lock is reentrant
                    // and already held here.
                    DownloadRawTask rawTask = popRawTask();
                    try {
                        if (rawTask!=null) {
                            // A fresh feedback object per request; the create methods fill it and
                            // post it in the new-task event.
                            TaskCookFeedback TaskInfo = new TaskCookFeedback();
                            if (rawTask.mUsedP2P) {
                                CreateTask(rawTask, TaskInfo);
                            } else {
                                CreateHttpTask(rawTask, TaskInfo);
                            }
                        }
                    } finally {
                        lockRawTask.unlock();
                    }
                    if (rawTask == null) {
                        mySleep(200);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * A URL that mHttpMgr already holds returns 9103 at once with no event. Otherwise it creates
     * the HTTP task. On success it posts a space-check request once per URL and registers the task
     * in both the task list and mHttpMgr. On failure it reports the error code. A new-task event
     * carrying the code is posted in both cases.
     */
    public int CreateHttpTask(DownloadRawTask rawTask, TaskCookFeedback outTaskInfo) {
        int nError = 0;
        int nIndex = mHttpMgr.findTask(rawTask.mInitUrl);
        if (nIndex>=0){
            // task already exists
            nError = 9103;
            return nError;
        }
        DownloadTaskHttp http = new DownloadTaskHttp(getContext(), getSavePath(), "1.0");
        nError = http.CreateTask(rawTask, outTaskInfo);
        if (nError == XL_NO_ERROR){
            // create notify
            if (!mNotifyMgr.isExist(rawTask.mInitUrl)){
                DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_APP_REQCHECKSPACE, null);
                EventBus.getDefault().post(event);
                mNotifyMgr.addNotify(rawTask.mInitUrl);
            }
            // Registering in the task list lets the checking thread visit the task; it then uses
            // the init URL to ask mHttpMgr whether the task is done.
            addTaskId(outTaskInfo, rawTask);
            mHttpMgr.addTask(http);
        } else {
            // Sends the numeric error through UmengUtils.reportBTError; the task is not added
            // anywhere.
            UmengUtils.reportBTError(getContext(), String.valueOf(nError));
        }
        outTaskInfo.nErrorCode = nError;
        // send task create event
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK, outTaskInfo);
        EventBus.getDefault().post(event);
        return nError;
    }

    /**
     * The P2P counterpart of CreateHttpTask. It checks for duplicates with isExistTask, makes sure
     * the save directory exists, and delegates creation to the base class. It then posts the same
     * space-check and new-task events and reports errors in the same way.
     */
    @Override
    public int CreateTask(DownloadRawTask rawTask, TaskCookFeedback outTaskInfo){
        int nError = 0;
        int nIndex = isExistTask(rawTask.mInitUrl);
        if (nIndex>=0){
            // task already exists
            nError = 9103;
            return nError;
        }

        // check dir
        FileUtils.makeDirs(rawTask.mSavePath);
        // for debug
        if (UtilBase.isDebug()){
            // Debug only: appends a storage diagnostic line to the static States.savePath on every
            // creation, so that string grows with each task.
            CacheSettingUtil cacheSettingUtil = new CacheSettingUtil(UtilBase.getAppContext());
            List<String> listPath = cacheSettingUtil.getListPath();
            String pathListAndDetectResult = "";
            for (String strPath : listPath) {
              pathListAndDetectResult += (strPath
                  +"     detectResult: "+CacheSettingUtil.detectSDCardAvailability(UtilBase.getAppContext(), strPath))+"          ";
            }
            States.savePath += ("used:--> "+rawTask.mSavePath
                +"     detectResult: "+CacheSettingUtil.detectSDCardAvailability(UtilBase.getAppContext(), rawTask.mSavePath)
                +"\n all:--> "+pathListAndDetectResult
                + "\n sharep location:--> "+CacheSettingUtil.getStoragePathInSP2(UtilBase.getAppContext()).mFullPath+"\n");
        }
        // create task
        nError = super.CreateTask(rawTask, outTaskInfo);
        if (nError == XL_NO_ERROR){
            // create notify
            if (!mNotifyMgr.isExist(rawTask.mInitUrl)){
                DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_APP_REQCHECKSPACE, null);
                EventBus.getDefault().post(event);
                mNotifyMgr.addNotify(rawTask.mInitUrl);
            }
            LogUtil.d("DownloadTaskManager->CreateTask: url=",rawTask.mStrUrl," , localfile=", outTaskInfo.mFileName);
        } else {
            UmengUtils.reportBTError(getContext(), String.valueOf(nError));
        }
        outTaskInfo.nErrorCode = nError;
        // send task create event
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK, outTaskInfo);
        EventBus.getDefault().post(event);

        return nError;

    }

    /**
     * Both accessors synchronize on this, so a change made by one thread is seen by the worker
     * loops.
     */
    public void setRunningState(boolean bRunning){
        synchronized (this) {
            mRunningState = bRunning;
        }
    }
    public boolean getRunningState(){
        synchronized (this) {
            return mRunningState;
        }
    }

    @Override
    public void RunCheckingStatusThread(){
        if(!getRunningState()) {
            setRunningState(true);
        } else {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Round-robin cursor into the task list; it is kept valid at the top of each pass.
                int nIndex = 0;
                int nTaskCount = 0;
                while (getRunningState()) {
                    if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: start... ");
                    // Marks the loop done while it is idle or skipping, so stopCookPlayTask does
                    // not wait on an empty pass.
                    setCookLoopDone(true);
                    nTaskCount = getTaskCount();
                    if (nTaskCount<=0){
                        mySleep(500);
                        if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: continue getTaskCount <= 0  ");
                        continue;
                    }
                    // The list can shrink between passes through removeTask on other threads, so
                    // the cursor is clamped back to 0 and wraps at the end.
                    if (nIndex<0){
                        nIndex = 0;
                    }
                    if (nIndex>=nTaskCount){
                        nIndex = 0;
                    }
                    TaskCook taskCook = getTaskId(nIndex);
                    if (taskCook == null) {
                        if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: continue taskCook == 0");
                        continue;
                    }
                    // From here until the end of the pass, a task is being handled;
                    // stopCookPlayTask's wait covers this span.
                    setCookLoopDone(false);
                    long nTaskId = taskCook.mTaskId;
                    // One control is popped per pass, whatever task it targets. bHasContrlStop
                    // records whether it stopped the task being visited, so the stop is not
                    // repeated below.
                    TaskRawControl RawState = popTaskRawState();
                    boolean bHasContrlStop = false;
                    if (taskCook.mUsedP2P) {
                        // control
                        if(RawState != null && RawState.mState != 0){
                            if (RawState.mState==1) {
                                // stop
                                stopRawControlTask(RawState.mTaskId);
                                bHasContrlStop = (RawState.mTaskId == nTaskId);
                                mySleep(100);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread->topPlay:request task stop , task id = " + RawState.mTaskId);
                            } else if (RawState.mState==2){
                                // stop
                                stopRawControlTask(RawState.mTaskId);
                                bHasContrlStop = (RawState.mTaskId == nTaskId);
                                mySleep(100);
                                // After the ++ at the end of the pass, this decrement makes the
                                // next pass revisit the same slot. Example: nIndex 1 goes to 0,
                                // then back to 1.
                                --nIndex;
                            }
                        }
                        // While the network is not allowed, every non-play P2P task is stopped
                        // with reason 193 on each visit; play tasks keep running.
                        if (!isNetworkAllowed() && taskCook.mTaskMode!=1){
                            xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, 193);
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: use 4G , stopTaskWithReason , id= ", taskCook.mTaskId);
                        }
                        //get status
                        TaskStatus sendStatus = new TaskStatus();
                        // 0: idle, 1: running, 2: success, 3: failed, 4: stopped
                        int nStatus = CheckingAndPostTask(taskCook, sendStatus);
                        // A finished play task is left running in the library because
                        // releasePlayTaskId stops it later; it is still dropped from the list.
                        if (nStatus == 2) {
                            if (!isPlayTaskId(nTaskId)) {
                                // stop
                                xlDownloadManager.stopTaskWithReason(nTaskId, 0);
                                // release
                                xlDownloadManager.releaseTask(nTaskId);
                            }
                            removeTask(nTaskId);
                            // Makes up for the removal. Example: [A,B,C] with B at index 1 removed
                            // gives [A,C]; the index goes to 0, then ++ gives 1, so C is visited
                            // next.
                            --nIndex;
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:release task on TASK_SUCCESS, id = " + nTaskId);
                        }
                        else if (nStatus == 4){
                            // stop when inavil
                            if (!bHasContrlStop){
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:try stopTaskWithReason, task status is stopped,  err = ", sendStatus.mErrorCode);
                            }
                            // release
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            --nIndex;
                            LogUtil.d("DownloadTaskManager->DownloadTaskManager:release task on TASK_STOPPED, id = " + nTaskId);
                        }
                        else if (nStatus == 3) {
                            // stop
                            if (!bHasContrlStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:try stopTaskWithReason, task status is failed,  err = ", sendStatus.mErrorCode);
                            }
                            // release
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            --nIndex;
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:release task on TASK_FAILED, id = " + nTaskId);
                        }
                        else if (nStatus == 0) {
                            if (!bHasContrlStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, sendStatus.mErrorCode);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:try stopTaskWithReason, task status is idle,  err = ", sendStatus.mErrorCode);
                            }
                            // release
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            --nIndex;
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:release task on TASK_IDLE, id = " + nTaskId);
                        }
                        else if (nStatus == 1) {
                            // running, nothing to do
                        } else {
                            if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:stopPlay:task nStatus = " + nStatus);
                        }
                        // Posted on every P2P visit, including for tasks just removed, so
                        // listeners get the final status.
                        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_TASKINFO_UPDATE, sendStatus);
                        EventBus.getDefault().post(event);
                    } else {
                        // control
                        if(RawState != null && RawState.mState != 0){
                            if (RawState.mState == 1) {
                                // stop
                                stopRawControlTask(RawState.mTaskId);
                                mySleep(100);
                            } else if (RawState.mState == 2){
                                // stop
                                stopRawControlTask(RawState.mTaskId);
                                mySleep(100);
                            }
                        }
                        // Both control states stop the requested task, an HTTP one by URL. Finished HTTP tasks are
                        // removed from both the HTTP manager and the task list, with the same
                        // index adjustment.
                        boolean bRet = mHttpMgr.isFinished(taskCook.mInitUrl);
                        // A finished HTTP task leaves both mHttpMgr and the task list; there is no
                        // status event on this path.
                        if (bRet) {
                            mHttpMgr.removeTask(taskCook.mInitUrl);
                            removeTask(taskCook.mTaskId);
                            --nIndex;
                        }
                    }
                    // On TV builds this and the earlier call do nothing, because setCookLoopDone
                    // returns at once there.
                    setCookLoopDone(true);
                    if (UtilBase.isTVPackage())
                    {
                        mySleep(300);
                    } else {
                        mySleep(100);
                    }
                    ++nIndex;
                    if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: end...");
                }
                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread stop.");
            }
        });
        // Maximum priority keeps status polling and stop handling timely while downloads run.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * On success it copies library progress and ids into sendOutStatus and returns the library
     * status. On failure it fills ids, status 4 and the error code, but returns 0, so the caller
     * handles it as idle.
     */
    public int CheckingAndPostTask(TaskCook task, TaskStatus sendOutStatus) {
        int nStatus = 0;
        XLTaskInfo taskInfo = new XLTaskInfo();
        if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: CheckingAndPostTask getTaskInfo start ...  ");
        // The 1 passed here is a library query argument; taskInfo is filled only when the call
        // returns XL_NO_ERROR.
        int nErrorCode = xlDownloadManager.getTaskInfo(task.mTaskId, 1, taskInfo);
        if (isPrintLog()) LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: CheckingAndPostTask getTaskInfo end ...  , speed = ", taskInfo.mDownloadSpeed);

        if (nErrorCode == XL_NO_ERROR) {
            // send success
            nStatus = taskInfo.mTaskStatus;
            sendOutStatus.mTaskStatus = nStatus;
            sendOutStatus.mDownloadSize = taskInfo.mDownloadSize;
            sendOutStatus.mDownloadSpeed = taskInfo.mDownloadSpeed;
            sendOutStatus.mFileSize = taskInfo.mFileSize;
            sendOutStatus.mTaskId = task.mTaskId;
            sendOutStatus.mAutoId = task.mAutoId;
            sendOutStatus.mSubGroupId = task.mSubGroupId;
            sendOutStatus.mTaskMode = task.mTaskMode;
            sendOutStatus.mErrorCode = taskInfo.mErrorCode;
            if (UtilBase.isDebug()) {
                if (nStatus == 3 || nStatus == 4 || nStatus == 0)
                {
                    if (UtilBase.isDebug()) {
                        if (taskInfo.mErrorCode == 111154){
                        }
                    }
                    LogUtil.d("DownloadTaskManager->CheckingAndPostTask:task is stopped , status=", nStatus);
                }
                if (nStatus == 2)
                {
                    long nTime = System.currentTimeMillis();
                    LogUtil.d("DownloadTaskManager->任务下载完成(" + nTime + ")!");
                }
                if (taskInfo.mDownloadSpeed==0){
                }
            }
        } else {
            // send failed
            sendOutStatus.mTaskId = task.mTaskId;
            sendOutStatus.mAutoId = task.mAutoId;
            sendOutStatus.mTaskMode = task.mTaskMode;
            sendOutStatus.mSubGroupId = task.mSubGroupId;
            // The event carries 4 (stopped) while the return value stays 0, so listeners and the
            // loop see different codes for the same failure.
            sendOutStatus.mTaskStatus = 4;
            sendOutStatus.mErrorCode = nErrorCode;
            LogUtil.d("DownloadTaskManager->CheckingAndPostTask:getTaskInfo is failed. err = ", nErrorCode);
        }
        return nStatus;
    }

    /**
     * Order: release the current play task, drop queued play requests, then stop play tasks
     * already created.
     */
    public void stopAllPlayTask(){
        releasePlayTaskId();
        stopRawPlayTask();
        stopCookPlayTask();
    }

    /**
     * The TV variant only releases the current play task, through the queued-control path in
     * releasePlayTaskId4TV.
     */
    public void stopAllPlayTask4TV(){
        {
            LogUtil.d("DownloadTaskManager->stopPlay:releasePlayTaskId start ");
            releasePlayTaskId4TV();
            LogUtil.d("DownloadTaskManager->stopPlay:releasePlayTaskId end ");
        }
    }

    /**
     * Drains the whole queue and drops play-mode requests; the others are put back in their
     * original order.
     */
    protected void stopRawPlayTask(){
        lockRawTask.lock();
        LogUtil.d("DownloadTaskManager->stopRawPlayTask:mRawTaskList = ", mRawTaskList.size(), " start ...");
        try {
            ArrayList<DownloadRawTask> arRestoreList = new ArrayList<DownloadRawTask>();
            while (!mRawTaskList.isEmpty()){
                DownloadRawTask task = mRawTaskList.poll();
                if (task!=null){
                    if (task.mTaskMode == 1){
                        LogUtil.d("DownloadTaskManager->stopRawPlayTask: remove , TaskMode = task_mode_play = ", mRawTaskList.size(), " start ...");
                        // nothing
                    } else {
                        arRestoreList.add(task);
                    }
                }
            }
            for(int i=0;i<arRestoreList.size();++i){
                mRawTaskList.add(arRestoreList.get(i));
            }
        }
        finally {
            lockRawTask.unlock();
        }
    }

    /**
     * Waits up to 5 s for the checking pass to finish; on timeout it does nothing. It then holds
     * lockCookLoop so the thread cannot mark a new pass in progress, plus lockTask. For each play
     * task it queues a stop control and releases the task. Exceptions are only printed.
     */
    protected void stopCookPlayTask(){
        LogUtil.d("DownloadTaskManager->stopCookPlayTask:mTaskIdList = ", mTaskIdList.size(), " start ...");
        try {
            if (isCookLoopDone()) {
                // Lock order is lockCookLoop, then lockTask; setCookLoopDone takes only the first,
                // so the checking thread waits here without holding lockTask.
                lockCookLoop.lock();
                lockTask.lock();
                try {
                    // Walks backward and rechecks the flag on each step, so it stops early if the
                    // flag turns false.
                    for (int i=mTaskIdList.size()-1;mCookLoopDone && i>=0;--i){
                        TaskCook cook = mTaskIdList.get(i);
                        if (cook != null) {
                            if (cook.mTaskMode == 1) {
                                // request stop
                                addTaskRawControl(cook.mTaskId, 1);
                                // release
                                xlDownloadManager.releaseTask(cook.mTaskId);
                                LogUtil.d("DownloadTaskManager->stopCookPlayTask: release task  mTaskMode =  TASK_MODE_PLAY , taskid=" + cook.mTaskId);
                            } else {
                                LogUtil.d("DownloadTaskManager->stopCookPlayTask: skip release task , taskid=", cook.mTaskId);
                            }
                        }
                    }
                } finally {
                    lockTask.unlock();
                    lockCookLoop.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A no-op on TV builds, where isCookLoopDone always returns true, so the play-stop wait is
     * skipped there.
     */
    protected void setCookLoopDone(boolean bDone){
        if (UtilBase.isTVPackage()) return;
        lockCookLoop.lock();
        try{
            mCookLoopDone = bDone;
        } finally {
            lockCookLoop.unlock();
        }
    }

    /**
     * Polls up to 100 times at 50 ms each, about 5 s, and returns the final flag.
     */
    protected boolean isCookLoopDone(){
        if (UtilBase.isTVPackage()) return true;
        int nTimes = 100;
        while (nTimes>0){
            if (mCookLoopDone){
                break;
            }
            --nTimes;
            mySleep(50);
        }
        return mCookLoopDone;
    }

    /**
     * Sets the mode of the task with that init URL under lockTask and returns its feedback, or
     * null when there is none. A match also clears mCurPlayTaskId, so the task no longer counts as
     * the play task.
     */
    public TaskCookFeedback updateTaskMode(String strInitUrl, int nTaskMode) {
        lockTask.lock();
        TaskCookFeedback feedback = null;
        try {
            TaskCook cook = findTaskCook(strInitUrl);
            if (cook!=null){
                cook.mTaskMode = nTaskMode;
                feedback = cook.feedback;
                mCurPlayTaskId = 0;
            }
        } finally {
            lockTask.unlock();
        }
        return feedback;
    }
}
