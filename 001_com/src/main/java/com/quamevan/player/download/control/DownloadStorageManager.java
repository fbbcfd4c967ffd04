/*
 * Takes in new raw download requests and turns each one into a control request for the download
 * thread. addDownload queues requests under mLockRawTask, and each DoRunning call pops one. If its
 * initial URL is not an existing file, it tries to save the request as a new database record and
 * posts MSG_DOWNLOAD_THREAD_ADDCTRL. When saving returns null, it reuses work already in progress
 * for that URL or an existing database record instead.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.download.DownloadTaskManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadManagerBase;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadStorageManager extends DownloadManagerBase
{
    /**
     * Requests wait here until DoRunning takes them in FIFO order.
     */
    private Queue<DownloadTaskBase> mNewRawTaskList = new LinkedList<>();   //没分析的新任务
    protected Lock mLockRawTask = new ReentrantLock();
    private DownloadDBManager mDBMgr;
    private DownloadTaskManager mTaskMgr;
    public DownloadStorageManager(Context context, DownloadDBManager refDBmgr, DownloadTaskManager refTaskMgr,String strPath)
    {
        super(context);
        mDBMgr=refDBmgr;
        mSavePath=strPath;
        mTaskMgr=refTaskMgr;
    }
    public void addDownload(DownloadTaskBase rTask)
    {
        mLockRawTask.lock();
        try
        {
            mNewRawTaskList.add(rTask);
        }
        finally
        {
            mLockRawTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public DownloadTaskBase popDownload()
    {
        DownloadTaskBase task = null;
        mLockRawTask.lock();
        try
        {
            if (!mNewRawTaskList.isEmpty())
            {
                task = mNewRawTaskList.poll();
            }
        }
        catch (Throwable t)
        {
        }finally
        {
            mLockRawTask.unlock();
        }
        return task;
    }
    @Override
    public boolean DoRunning()
    {
        DownloadTaskBase rwTask = popDownload();
        if (rwTask != null)
        {
            // A request whose mInitUrl names an existing file is popped and dropped, and the
            // method returns false, the same result as an empty queue.
            if (!FileFunction.fileIsExists(rwTask.mInitUrl))
            {
                DownloadDBTask dbTask = mDBMgr.saveNewTask2DB(rwTask);
                // A null from saveNewTask2DB sends the request down the reuse paths below instead
                // of creating a new task.
                if (dbTask == null)
                {
                    com.quamevan.player.common.download.DownloadManagerBase.TaskCook taskCook = mTaskMgr.findTaskCook(rwTask.mInitUrl);
                    if (taskCook != null)     //已在解析不能重复解析
                    {
                        // The request's mode is written to the clone rather than to
                        // taskCook.feedback, and that clone is reported with
                        // MSG_DOWNLOAD_REPORT_DOWNLOADPLAY.
                        TaskCookFeedback feedBack=taskCook.feedback.clone();
                        feedBack.mTaskMode=rwTask.mTaskMode;
                        DownloadTaskEvent postevent=new
                                DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REPORT_DOWNLOADPLAY, feedBack);
                        EventBus.getDefault().post(postevent);
                    }
                    else
                    {
                        // With no cook in progress, the stored record for the same URL is reused.
                        // If none is found, nothing is posted, but the request is still consumed.
                        DownloadDBTask dbFoundTask = mDBMgr.findTask(rwTask.mInitUrl);
                        if (dbFoundTask != null)
                        {
                            // The new request's mode overrides the stored one before the record
                            // goes back to the download thread.
                            dbFoundTask.mTaskBase.mTaskMode=rwTask.mTaskMode;
                            postEvent(AppMessage.MSG_DOWNLOAD_THREAD_ADDCTRL,dbFoundTask);
                        }
                    }
                }
                else
                {
                    postEvent(AppMessage.MSG_DOWNLOAD_THREAD_ADDCTRL,dbTask);
                }
                // True for every popped request that is not an existing file, whether or not an
                // event was posted.
                return true;
            }
        }
        return false;
    }
}
