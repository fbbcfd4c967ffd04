package com.quamevan.player.download.control;

import com.quamevan.player.common.download.DownloadTaskHttp;

import java.util.ArrayList;

/**
 * The plain HTTP downloads running now, found by their init URL.
 */
public class DownloadHttpTaskManager {
    private final ArrayList<DownloadTaskHttp> mTasks = new ArrayList<DownloadTaskHttp>();

    public synchronized void addTask(DownloadTaskHttp task) {
        mTasks.add(task);
    }

    /**
     * The index of the task with this init URL, -1 when there is none.
     */
    public synchronized int findTask(String strInitUrl) {
        for (int i = 0; i < mTasks.size(); i++) {
            String strUrl = mTasks.get(i).getInitUrl();
            if (strUrl != null && strUrl.equals(strInitUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the task has ended, or when there is no such task.
     */
    public synchronized boolean isFinished(String strInitUrl) {
        int nIndex = findTask(strInitUrl);
        return nIndex < 0 || mTasks.get(nIndex).isFinished();
    }

    /**
     * Asks the task to stop; the reason is not kept.
     */
    public synchronized void stopTask(String strInitUrl, int nReason) {
        int nIndex = findTask(strInitUrl);
        if (nIndex >= 0) {
            mTasks.get(nIndex).stop();
        }
    }

    public synchronized void removeTask(String strInitUrl) {
        int nIndex = findTask(strInitUrl);
        if (nIndex >= 0) {
            mTasks.remove(nIndex);
        }
    }
}
