/*
 * Restores download tasks already saved in the database, one per DoRunning call. addRestore queues
 * DownloadDBTask records under mLockRestore. DoRunning pops one, converts it to a display object
 * with DownloadUtils.DBTask2ShowInfoBase(..., false) and fills defaults when the result is a
 * TaskShowUIInfo. It then posts MSG_DOWNLOAD_NEWTASK on the default EventBus rather than through
 * postEvent.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;
import com.quamevan.player.paly.download_base.DownloadUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadRestoreManager extends DownloadManagerBase
{
    private Queue<DownloadDBTask> mRestoreDBList = new LinkedList<>();      //已经存储于磁盘的任务
    protected Lock mLockRestore = new ReentrantLock();
    private DownloadDBManager mDBMgr;
    public DownloadRestoreManager(Context context, DownloadDBManager refDBmgr,String strPath)
    {
        super(context);
        mDBMgr=refDBmgr;
        mSavePath=strPath;
    }
    public void addRestore(DownloadDBTask dbTask)
    {
        mLockRestore.lock();
        try
        {
            mRestoreDBList.add(dbTask);
        } finally {
            mLockRestore.unlock();
        }
    }

    /**
     * Takes the oldest queued record, or returns null when nothing is queued.
     */
    public DownloadDBTask popRestore()
    {
        DownloadDBTask task = null;
        mLockRestore.lock();
        try
        {
            if (!mRestoreDBList.isEmpty())
                task = mRestoreDBList.poll();
        }
        catch (Throwable t)
        {
        }finally
        {
            mLockRestore.unlock();
        }
        return task;
    }

    @Override
    public boolean DoRunning()
    {
        DownloadDBTask dbRestore = popRestore();
        if (dbRestore != null)
        {
            long nGroupId=0;
            DownloadDatasBase.TaskShowUIInfoBase TaskShowBase=DownloadUtils.DBTask2ShowInfoBase(dbRestore,false);
            // Only the TaskShowUIInfo subtype gets the group, path and status defaults. Any other
            // subtype returned by the conversion is posted exactly as converted.
            if(TaskShowBase instanceof DownloadDatasBase.TaskShowUIInfo)
            {
                DownloadDatasBase.TaskShowUIInfo TaskShow=(DownloadDatasBase.TaskShowUIInfo)TaskShowBase;
                TaskShow.mSubGroupId=nGroupId;
                String strLocalUrl=TaskShow.mLocalUrl;
                // A null or empty local path is replaced by the folder that getSaveFolder derives
                // from the record's mTaskBase, so the posted entry always carries some local path.
                if(strLocalUrl==null||strLocalUrl.length()<=0)
                {
                    strLocalUrl=getSaveFolder(dbRestore.mTaskBase);
                    TaskShow.mLocalUrl=strLocalUrl;
                }
                // Every restored TaskShowUIInfo gets status 4, whatever status the database record
                // held.
                TaskShow.mStatus.mTaskStatus= 4;
            }
            // The event is posted even when the conversion did not yield a TaskShowUIInfo,
            // carrying whatever DBTask2ShowInfoBase returned.
            DownloadTaskEvent postevent=new
                    DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_NEWTASK, TaskShowBase);
            EventBus.getDefault().post(postevent);
            return true;
        }
        return false;
    }
}
