/*
 * Hands finished-task statuses from the reporting threads to this manager's worker thread.
 * addStatus enqueues under a lock, and each DoRunning call pops at most one status in arrival
 * order and passes it to onTaskFinished. DoRunning returns true only when a status was handled.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.paly.download_base.DownloadManagerBase;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadFinishedManager extends DownloadManagerBase {
    public DownloadFinishedManager(Context context, DownloadControlManager ctrlMgr){
        super(context);
        mCtrlMgr = ctrlMgr;
    }

    public void addStatus(TaskStatus status){
        lockTask.lock();
        try {
            mTaskStatus.add(status);
        }finally {
            lockTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public TaskStatus popStatus(){
        lockTask.lock();
        TaskStatus task = null;
        try {
            if(!mTaskStatus.isEmpty()){
                task =  mTaskStatus.poll();
            }
        }catch (Throwable e) {
            // errors are ignored; the value read so far is returned
        }finally {
            lockTask.unlock();
        }
        return task;
    }

    @Override
    public boolean DoRunning() {
        boolean bRet = false;
        TaskStatus taskStatus = popStatus();
        if(taskStatus != null){
            mCtrlMgr.onTaskFinished(taskStatus);
            bRet = true;
        }
        return bRet;
    }

    /**
     * First-in first-out queue, guarded by lockTask.
     */
    private Queue<TaskStatus> mTaskStatus = new LinkedList<>();
    private Lock lockTask = new ReentrantLock();
    private DownloadControlManager mCtrlMgr = null;
}
