/*
 * Keeps queued delete requests by task id so that each one can be taken back out exactly once,
 * with additions and removals guarded by the instance lock.
 */
package com.quamevan.player.download;

import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.util.ArrayList;

public class DownloadRawDelTask {

    //原始删除的任务
    private ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteTaskList =
            new ArrayList<DownloadDatasBase.TaskRequestDelete>();

    /**
     * Appends under the lock, so a duplicate id adds a second entry.
     */
    public void addDelTask(DownloadDatasBase.TaskRequestDelete delTask) {
        synchronized (this) {
            mDeleteTaskList.add(delTask);
        }
    }

    /**
     * Linear scan that returns the first match, or -1 if there is none. It takes no lock itself,
     * so a safe call needs the caller to hold it, as isDelTaskAndRemove does.
     */
    public int findDelTask(long nTaskId) {
        int nPos = -1;
        for (int i = 0; i < mDeleteTaskList.size(); ++i) {
            if (mDeleteTaskList.get(i).mTaskId == nTaskId) {
                nPos = i;
                break;
            }
        }
        return nPos;
    }

    /**
     * Returns and removes the first matching request, or null if there is none. Duplicate ids come
     * out one per call.
     */
    public DownloadDatasBase.TaskRequestDelete isDelTaskAndRemove(long nTaskId) {
        synchronized (this) {
            DownloadDatasBase.TaskRequestDelete delTask = null;
            int nPos = findDelTask(nTaskId);
            if (nPos > -1) {
                delTask = mDeleteTaskList.get(nPos);
                mDeleteTaskList.remove(nPos);
            }
            return delTask;
        }
    }
}
