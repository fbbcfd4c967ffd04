/*
 * Deletes downloaded files and their .cfg companions, either on short-lived threads or through a
 * long-running worker. The constructor sets the running flag and starts the worker. Every 100 ms
 * the worker pops a task id, finds the TaskCookFeedback registered for it with addPlayFile,
 * deletes its file or directory and unregisters it. deletePlayFile only enqueues the id; the
 * queue, play list and running flag are shared with the worker and accessed under
 * synchronized(this). Clearing the flag ends the worker loop at its next check.
 */
package com.quamevan.player.download;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadFileManager {

    protected DownloadDatasBase.TaskRequestDelete mRequestDelete = null;
    protected ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;
    protected ArrayList<TaskCookFeedback> mPlayFileList = new ArrayList<TaskCookFeedback>();
    /**
     * Task ids waiting for the worker; adds and polls go through the synchronized helpers.
     */
    public Queue<Long> mReqDeleteTaskList = new LinkedList<Long>();

    protected boolean bReqDelRunning = false;

    public DownloadFileManager() {
        setReqDelRunning(true);
        DoDeletePlayFileThread();
    }

    /**
     * Clears the flag so the worker loop stops at its next check.
     */
    protected void finalize() {
        setReqDelRunning(false);
    }

    /**
     * Returns false when FileUtils.deleteFile reports failure or throws; exceptions are only
     * printed.
     */
    public boolean delFile(String strFile) {
        boolean bRet = false;
        try {
            bRet = FileUtils.deleteFile(strFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Retries up to 50 times with 200 ms pauses, about 10 seconds at most, and stops once the file
     * is gone. Returns true only when a delete call succeeded, so a file that is missing from the
     * start, or vanishes between attempts, yields false.
     */
    public boolean safeDelFile(String strFile) {
        boolean bDataRet = false;
        int nTimes = 50;
        while (nTimes > 0 && FileUtils.fileIsExists(strFile)) {
            --nTimes;
            boolean bRet = delFile(strFile);
            if (bRet) {
                bDataRet = bRet;
                break;
            }

            mySleep(200);
        }

        return bDataRet;
    }

    /**
     * 安全删除下载的文件及附加cfg文件
     *
     * @param strFile 原文件路径
     */
    public boolean safeDelXLFile(String strFile) {
        // Both deletions always run, since each result is computed before the &&. A missing file
        // gives false, so the result is false when there is no .cfg file, even if the data file
        // was deleted.
        boolean bDataRet = safeDelFile(strFile);
        boolean bExtRet = safeDelFile(strFile + ".cfg");

        return bDataRet && bExtRet;
    }


    public static void mySleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除任务的文件, m3u8任务删除所在目录
     */
    protected void delTaskFile(String strPath, int nTaskMode) {
        if (strPath == null)
            return;

        // Nothing happens for a null or missing path; in the non-directory branch only a regular
        // file is deleted, with its .cfg, and a directory path is left as it is.
        File file = new File(strPath);

        // 判断文件是否存在, 不存在就不删除
        if (file.exists()) {

            // Directory mode applies when m3u8_play appears after the first character of the path,
            // or when the mode is 2 or 9. A file path is replaced by its parent, so the whole
            // folder holding it is removed; for .../m3u8_play/a/index.m3u8, folder a is deleted.
            if (strPath.indexOf("m3u8_play") > 0 || nTaskMode == 2
                    || nTaskMode == 9) {
                //run in this thread(like safeDelXLFile function)
                String strFilePath = strPath;
                if (file.isFile()) {
                    strFilePath = FileUtils.getParentPath(strPath);
                }

                File dir = new File(strFilePath);
                FileFunction.deleteDir(dir);

            } else {
                // 不是文件夹 直接删除

                if (file.isFile() && file.exists()) { // 判断file是否是一个文件，而且文件是否存在
                    // 文件删除
                    safeDelXLFile(strPath);
                }
            }
        }

        return;
    }


    /**
     * 删除单个文件,运行在子线程中
     */
    public void delSingleFileInTread(final DownloadDatasBase.TaskRequestDelete delTask) {
        // Stores the request, then deletes on a new thread and returns at once; no result is
        // reported back.
        mRequestDelete = delTask;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                if (delTask != null) {
                    String strPath = delTask.mLocalUrl;
                    delTaskFile(strPath, delTask.mTaskMode);
                }
            }
        });

        thread.start();

    }

    /**
     * 删除多个文件,运行在子线程中
     */
    public void delFileInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoIdList) {
        // The thread reads the caller's list after this method returns and deletes the entries one
        // by one, in order.
        mDeleteAutoIdList = arAutoIdList;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < arAutoIdList.size(); i++) {
                    DownloadDatasBase.TaskRequestDelete reqDel = arAutoIdList.get(i);
                    String strPath = reqDel.mLocalUrl;
                    delTaskFile(strPath, reqDel.mTaskMode);
                }
            }
        });

        thread.start();

    }

    //for play
    public void addPlayFile(TaskCookFeedback cook) {
        synchronized (this) {
            mPlayFileList.add(cook);
        }
    }

    public void removePlayFile(TaskCookFeedback cook) {
        synchronized (this) {
            mPlayFileList.remove(cook);
        }
    }

    /**
     * Linear search that returns the first entry with that id, or null.
     */
    public TaskCookFeedback findPlayFile(long nTaskId) {
        synchronized (this) {
            TaskCookFeedback cook = null;
            for (int i = 0; i < mPlayFileList.size(); i++) {
                if (nTaskId == mPlayFileList.get(i).nTaskId) {
                    cook = mPlayFileList.get(i);
                    break;
                }
            }

            return cook;
        }
    }

    public boolean isReqDelRunning() {
        synchronized (this) {
            return this.bReqDelRunning;
        }
    }

    public void setReqDelRunning(boolean bRunning) {
        synchronized (this) {
            this.bReqDelRunning = bRunning;
        }
    }

    public void addReqDelTask(long nTaskId) {
        synchronized (this) {
            mReqDeleteTaskList.add(nTaskId);
        }
    }

    public Long popReqDelTask() {
        synchronized (this) {
            // -1 marks an empty queue, so a real task id of -1 cannot be told apart from no work.
            return (mReqDeleteTaskList.isEmpty()) ? -1 : mReqDeleteTaskList.poll();
        }
    }

    public void DoDeletePlayFileThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isReqDelRunning()) {
                    Long nTaskId = popReqDelTask();
                    // Compares numerically, as the Long is unboxed against the int -1.
                    if (nTaskId != -1) {
                        // An id with no registered entry is dropped, not retried; cook is then
                        // null, and removePlayFile(null) changes nothing unless null was added.
                        TaskCookFeedback cook = findPlayFile(nTaskId);
                        if (cook != null) {
                            // A regular file is deleted with its .cfg; any other path, including
                            // one that does not exist, goes to FileFunction.deleteDir.
                            File file = new File(cook.mSavePath, cook.mFileName);
                            if (file.isFile() && file.exists()) { // 判断file是否是一个文件，而且文件是否存在
                                // 文件删除
                                boolean bDel = file.delete();

                                File cfgFile = new File(cook.mSavePath, cook.mFileName + ".cfg");
                                if (cfgFile.isFile() && cfgFile.exists()) {
                                    cfgFile.delete();
                                }
                                LogUtil.d("stopPlay->DoDeletePlayFileThread: delete file [",file.getAbsolutePath(),"],ret=",bDel);
                            } else {
                                // 文件夹删除
                                FileFunction.deleteDir(file);
                            }
                        }

                        removePlayFile(cook);

                    }

                    // The 100 ms pause runs on every pass, so the queue drains at most about ten
                    // ids per second.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Only queues the id; the worker deletes later, and only if addPlayFile has registered a
     * matching entry by then.
     */
    public void deletePlayFile(long nTaskId) {
        addReqDelTask(nTaskId);
    }
}
