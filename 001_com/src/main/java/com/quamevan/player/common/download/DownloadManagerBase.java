/*
 * Keeps the registry of running download tasks and a queue of pending task control requests, each
 * guarded by its own lock. Tasks enter through addTaskId, which ignores a second task with the
 * same initial URL, and are then looked up by task id or initial URL, or read by list index, until
 * removeTask drops them. Control requests are queued with addTaskRawControl and drained oldest
 * first by popTaskRawState. RunCheckingStatusThread, CreateTask, StopTask and RestartTask do
 * nothing here; the three task methods just return 0.
 */
package com.quamevan.player.common.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManagerBase {
    private String mAppVersion = null;
    private String mSavePath = null;
    private Context mContext = null;

    /**
     * Registry of known tasks in insertion order; at most one entry per initial URL, because both
     * addTaskId overloads check isExistTask(String) first.
     */
    protected ArrayList<TaskCook> mTaskIdList = new ArrayList<TaskCook>();
    /**
     * Guards mTaskIdList; every method that takes it releases it in a finally block, so an
     * exception inside a loop cannot leave it held.
     */
    protected Lock lockTask = new ReentrantLock();

    /**
     * Values stored in TaskRawControl.mState; addTaskRawControl accepts any int without checking
     * it against these three.
     */
    public static final int TASK_RAW_STATE_RESTART = 0;
    public static final int TASK_RAW_STATE_STOP = 1;
    public static final int TASK_RAW_STATE_DELETE = 2;

    public static class TaskRawControl {
        public long mTaskId;
        public int mState;

        public TaskRawControl(long nTaskId, int nControl) {
            mTaskId = nTaskId;
            mState = nControl;
        }
    }
    /**
     * Separate from lockTask, so queuing a control request never waits on a task list scan.
     */
    protected Lock lockCtrlState = new ReentrantLock();
    /**
     * FIFO queue: a request added first is popped first, and several requests for one task id are
     * all kept in order.
     */
    protected Queue<TaskRawControl> mTaskRawStateList = new LinkedList<TaskRawControl>();


    public DownloadManagerBase(Context context, String strSavePath, String strAppVersion) {
        mContext = context;
        mSavePath = strSavePath;
        mAppVersion = strAppVersion;
    }

    public Context getContext() { return mContext; }

    /**
     * Uses the object's own monitor rather than either Lock, so the save path can change while
     * task list work is in progress.
     */
    public String getSavePath() {
        synchronized (this) {
            return mSavePath;
        }
    }

    public void setSavePath(String strPath) {
        synchronized (this) {
            mSavePath = strPath;
        }
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Swallows InterruptedException after printing it; since Thread.sleep clears the interrupt
     * flag when it throws, the caller cannot see that an interrupt happened.
     */
    public static void mySleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * ************************************************************************************************************************
     * stucture for the task cook parameter. note: taskid is taken from the cook feedback.
     **/
    public static class TaskCook {
        public long mTaskId;
        public long mAutoId;
        public String mUrl;
        public long mSubGroupId;
        public boolean mUsedP2P = true;
        public int mTaskMode;
        public String mInitUrl;
        public TaskCookFeedback feedback = null;

        /**
         * Task id comes from the feedback object and every other field from the raw task,
         * including the P2P flag.
         */
        public TaskCook(TaskCookFeedback cookFeedback, DownloadManagerXL.DownloadRawTask rawTask) {
            this.mTaskId = cookFeedback.nTaskId;
            this.mAutoId = rawTask.mAutoID;
            this.mUrl = rawTask.mStrUrl;
            this.mSubGroupId = rawTask.mSubGroupID;
            this.mTaskMode = rawTask.mTaskMode;
            this.mInitUrl = rawTask.mInitUrl;
            feedback = cookFeedback;
            this.mUsedP2P = rawTask.mUsedP2P;
        }

        /**
         * Used when there is no raw task: both mUrl and mInitUrl get the remote URL, the sub group
         * is 0, P2P is on and the auto id comes from the feedback.
         */
        public TaskCook(TaskCookFeedback cookFeedback, String strRemoteUrl, int nTaskMode) {
            this.mTaskId = cookFeedback.nTaskId;
            this.mAutoId = cookFeedback.mAutoId;
            this.mUrl = strRemoteUrl;
            this.mSubGroupId = 0;
            this.mTaskMode = nTaskMode;
            this.mInitUrl = strRemoteUrl;
            feedback = cookFeedback;
            this.mUsedP2P = true;
        }
    }

    /**
     * Adds a task only if no entry has the same initial URL; a duplicate is dropped silently and
     * the earlier entry, with its task id, is kept.
     */
    public void addTaskId(TaskCookFeedback cookFeedback, DownloadManagerXL.DownloadRawTask rawTask) {
        lockTask.lock();
        try {
            // isExistTask(String) takes no lock itself, so this check and the add happen together
            // under lockTask.
            if (isExistTask(rawTask.mInitUrl) < 0) {
                TaskCook cook = new TaskCook(cookFeedback, rawTask);
                mTaskIdList.add(cook);
            }
        } finally {
            lockTask.unlock();
        }
    }

    public void addTaskId(TaskCookFeedback cookFeedback, String strRemoteUrl, int nTaskMode) {
        lockTask.lock();
        try {
            if (isExistTask(strRemoteUrl) < 0) {
                TaskCook cook = new TaskCook(cookFeedback, strRemoteUrl, nTaskMode);
                mTaskIdList.add(cook);
            }
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Copies the raw task's auto id, mode, sub group and initial URL into the caller's feedback
     * object together with the error code; it takes no lock and leaves the task id untouched.
     */
    public void updateFeedback(TaskCookFeedback outFeedback, DownloadManagerXL.DownloadRawTask rawTask, int nError) {
        outFeedback.mAutoId = rawTask.mAutoID;
        outFeedback.nErrorCode = nError;
        outFeedback.mTaskMode = rawTask.mTaskMode;
        outFeedback.mSubGroupId = rawTask.mSubGroupID;
        outFeedback.mInitUrl = rawTask.mInitUrl;
    }

    /**
     * Removes only the first entry with this task id and stops; an unknown id leaves the list
     * unchanged.
     */
    public void removeTask(final long nTaskId) {
        lockTask.lock();
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (nTaskId == mTaskIdList.get(i).mTaskId) {
                    mTaskIdList.remove(i);
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Returns the index of the first entry whose initial URL equals the argument, or -1; a caller
     * that needs a consistent answer must already hold lockTask.
     */
    public int isExistTask(String strIniUrl) {
        int nRet = -1;
        for (int i = 0; i < mTaskIdList.size(); i++) {
            if (mTaskIdList.get(i).mInitUrl.equals(strIniUrl)) {
                nRet = i;
                break;
            }
        }
        return nRet;
    }

    /**
     * The index is read under the lock, so it can point at another entry if a removal happens
     * before it is passed to getTaskId.
     */
    public int isExistTask(final long nTaskId) {
        int nRet = -1;
        lockTask.lock();
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (mTaskIdList.get(i).mTaskId == nTaskId) {
                    nRet = i;
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
        return nRet;
    }

    /**
     * Returns null for any index outside the list, including -1 from a failed isExistTask.
     */
    public TaskCook getTaskId(int nIndex) {
        lockTask.lock();
        TaskCook taskCook = null;
        try {
            if (nIndex >= 0 && nIndex < mTaskIdList.size()) {
                taskCook = mTaskIdList.get(nIndex);
            }
        } finally {
            lockTask.unlock();
        }
        return taskCook;
    }

    public TaskCook findTaskCook(String strInitUrl) {
        lockTask.lock();
        TaskCook taskCook = null;
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (mTaskIdList.get(i).mInitUrl.equals(strInitUrl)) {
                    taskCook = mTaskIdList.get(i);
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
        return taskCook;
    }

    public TaskCook findTaskCook(final long nTaskId) {
        lockTask.lock();
        TaskCook taskCook = null;
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (mTaskIdList.get(i).mTaskId == nTaskId) {
                    taskCook = mTaskIdList.get(i);
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
        return taskCook;
    }

    /**
     * True only when the id is found and its task mode is 1; an unknown id gives false.
     */
    public boolean isPlayTaskMode(final long nTaskId) {
        lockTask.lock();
        boolean bRet = false;
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (mTaskIdList.get(i).mTaskId == nTaskId) {
                    if (mTaskIdList.get(i).mTaskMode == 1) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                    break;
                }
            }
        } finally {
            lockTask.unlock();
        }
        return bRet;
    }

    public int getTaskCount() {
        lockTask.lock();
        int nTaskCount = 0;
        try {
            nTaskCount = mTaskIdList.size();
        } finally {
            lockTask.unlock();
        }
        return nTaskCount;
    }

    /**
     * Appends without merging, so a stop followed by a restart for the same task stays as two
     * queued requests.
     */
    public void addTaskRawControl(long nTaskId, int nState) {
        lockCtrlState.lock();
        try {
            TaskRawControl state = new TaskRawControl(nTaskId, nState);
            mTaskRawStateList.add(state);
        } finally {
            lockCtrlState.unlock();
        }
    }

    /**
     * Returns null when nothing is queued, otherwise removes and returns the oldest request.
     */
    public TaskRawControl popTaskRawState() {
        lockCtrlState.lock();
        TaskRawControl state = null;
        try {
            if (!mTaskRawStateList.isEmpty()) {
                state = mTaskRawStateList.poll();
            }
        } finally {
            lockCtrlState.unlock();
        }
        return state;
    }


    /**
     * Does nothing here.
     */
    public void RunCheckingStatusThread() {
    }

    /**
     * Leaves outTaskInfo untouched and reports 0.
     */
    public int CreateTask(DownloadManagerXL.DownloadRawTask rawTask, TaskCookFeedback outTaskInfo) {
        //Derived Class to implement
        return 0;
    }

    public int StopTask(long nTaskId) {
        //Derived Class to implement
        return 0;
    }

    public int RestartTask(long nTaskId) {
        //Derived Class to implement
        return 0;
    }
}
