/*
 * Holds a locked FIFO queue of task display entries waiting to be restarted, keeping at most one
 * entry per initial URL. Producers call addRestartInfo, and each DoRunning call takes one entry
 * off the queue. It looks up that entry's stored database record by mAutoId and posts it with
 * MSG_DOWNLOAD_THREAD_ADDCTRL. Every queue access goes through mLockRestart.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadRestartManager extends DownloadManagerBase
{
    /**
     * FIFO order is kept, so restarts are handed out in the order they were added.
     */
    private Queue<DownloadDatasBase.TaskShowUIInfo> mRestartList = new LinkedList<>();        //磁盘保存的队列等待恢复任务
    protected Lock mLockRestart = new ReentrantLock();
    private DownloadDBManager mDBMgr;
    public DownloadRestartManager(Context context, DownloadDBManager refDBmgr)
    {
        super(context);
        mDBMgr=refDBmgr;
    }
    /**
     * Scans the whole queue under the lock and compares initial URLs with equals. If the scan
     * throws, for example because a queued entry has a null mInitUrl, the exception is swallowed
     * and false is returned unless a match was already found.
     */
    public boolean finRestartInfo(DownloadDatasBase.TaskShowUIInfo shoTask)
    {
        boolean bRet=false;
        mLockRestart.lock();
        try
        {
            Iterator<DownloadDatasBase.TaskShowUIInfo> iterator = mRestartList.iterator();
            while (iterator.hasNext())
            {
                DownloadDatasBase.TaskShowUIInfo restart=iterator.next();
                if(restart.mInitUrl.equals(shoTask.mInitUrl))
                {
                    bRet=true;
                    break;
                }
            }
        } catch (Throwable throwable) {
        } finally {
            mLockRestart.unlock();
        }
        return bRet;
    }
    public void addRestartInfo(DownloadDatasBase.TaskShowUIInfo task)
    {
       // Entries whose mInitUrl matches one already queued are dropped, so the first entry queued
       // for a URL is the one kept. The check and the add each take the lock on their own.
       boolean bRet= finRestartInfo(task);
       if(!bRet)
       {
           mLockRestart.lock();
           try
           {
               mRestartList.add(task);
           } finally {
               mLockRestart.unlock();
           }
       }
    }
    /**
     * Reads the size under the same lock that guards add and poll, so the count matches a single
     * consistent state of the queue.
     */
    public long getRestartCount()
    {
        long nCount=0;
        mLockRestart.lock();
        try
        {
           nCount= mRestartList.size();
        } catch (Throwable throwable) {
        } finally {
            mLockRestart.unlock();
        }
        return nCount;
    }
    /**
     * Returns the oldest entry, or null when the queue is empty.
     */
    public DownloadDatasBase.TaskShowUIInfo popRestartInfo()
    {
        DownloadDatasBase.TaskShowUIInfo task = null;
        mLockRestart.lock();
        try
        {
            if (!mRestartList.isEmpty())
                task = mRestartList.poll();
        }
        catch (Throwable t)
        {
        }finally
        {
            mLockRestart.unlock();
        }
        return task;
    }
    @Override
    public boolean DoRunning()
    {
        // Returns true whenever an entry was popped, even if no database record matches its
        // mAutoId. In that case the entry is discarded and nothing is posted. False means the
        // queue was empty.
        DownloadDatasBase.TaskShowUIInfo task = popRestartInfo();
        if(task!=null)
        {
            DownloadDBTask dbTask = mDBMgr.findTask(task.mAutoId);
            if (dbTask != null)
                postEvent(AppMessage.MSG_DOWNLOAD_THREAD_ADDCTRL,dbTask);
            return true;
        }
        return false;
    }
}
