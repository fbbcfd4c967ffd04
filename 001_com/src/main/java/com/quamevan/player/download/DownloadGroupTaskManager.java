/*
 * Keeps an in-memory list of segmented downloads, each built from a playlist: ffconcat when the
 * source equals VideoUtil.SOURCE_BILIBILI, m3u8 otherwise. addTask2 rebuilds a task from a
 * playlist already on disk and always appends it. addTask first fetches the playlist and appends
 * the task only while segments remain. Otherwise it parks the task in mLastGroupTask and returns
 * -2. The indexes the add methods return are positions in mTaskList, and they shift when
 * removeTask drops an earlier entry. The add, get and remove methods lock on the manager, while
 * the find methods and the deletion threads do not.
 */
package com.quamevan.player.download;

import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.io.File;
import java.util.ArrayList;

public class DownloadGroupTaskManager {
    /**
     * Positions in this list serve as task handles for getTask and the find methods.
     */
    public ArrayList<DownloadGroupTask> mTaskList = new ArrayList<DownloadGroupTask>();
    /**
     * Holds the latest task that addTask found to have nothing left to download. Each such call
     * replaces it.
     */
    protected DownloadGroupTask mLastGroupTask;

    /**
     * Returns the index of the first task whose mInitUrl equals strUrl, or -1 when none matches.
     */
    public int findTask(String strUrl) {
        int nIndex = -1;
        for (int i = 0; i < mTaskList.size(); i++) {
            if (mTaskList.get(i).mInitUrl.equals(strUrl)) {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    /**
     * Despite the parameter name, this matches mSubGroupId, which the add methods set to the
     * creation time in milliseconds. It returns -1 when nothing matches.
     */
    public int findTask(long nAutoId) {
        int nIndex = -1;
        for (int i = 0; i < mTaskList.size(); i++) {
            if (mTaskList.get(i).mSubGroupId == nAutoId) {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    /**
     * Returns the index of the first task whose mAutoId matches, or -1.
     */
    public int findTaskByAutoId(long nAutoId) {
        int nIndex = -1;
        for (int i = 0; i < mTaskList.size(); i++) {
            if (mTaskList.get(i).mAutoId == nAutoId) {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    /**
     * Restores a task from a playlist that is already saved locally, without downloading it. The
     * task is appended even when no folder is obtained, and the method returns its new index.
     */
    public int addTask2(String strInitUrl, String strDownlaodUrl, long nAutoId, long nDownloadSize, long nTotalSize, String strSavePath, String strSource) {
        synchronized (this) {
            DownloadGroupTask task = new DownloadGroupTask();
            int nRet = 0;
            task.mInitUrl = strInitUrl;
            task.mStrUrl = strDownlaodUrl;
            // Two tasks created in the same millisecond get equal sub-group ids, and
            // findTask(long) then returns the earlier one.
            task.mSubGroupId = System.currentTimeMillis();
            task.mSavePath = strSavePath;
            task.mAutoId = nAutoId;
            task.mDownloadSize = nDownloadSize;
            task.mSource = strSource;

            // strSource must be non-null, since equals is called on it.
            if (strSource.equals(VideoUtil.SOURCE_BILIBILI)) {
                String strFolder =
                        task.initM3U8Folder(
                                strSavePath
                        );

                // An empty folder leaves the local paths unset and nothing parsed, but the bare
                // task is still appended below.
                if (strFolder.length() > 0) {
                    // The playlist file name is the MD5 of the initial URL plus an extension, so
                    // the same initial URL always maps to the same local file.
                    String strM3U8Name = FileFunction.MD5String(strInitUrl) + ".ffconcat";

                    File file = new File(strFolder, strM3U8Name);
                    task.mSrcLocalPath = file.getAbsolutePath();
                    File file1 = new File(task.mSrcLocalPath);
                    task.mLocalParentPath = file1.getParent();
                    task.mDownloadFiles = DownloadGroupTask.seachFiles(task.mLocalParentPath);
                    task.ParseFFConcat(task.mSrcLocalPath);
                }
                mTaskList.add(task);
                nRet = mTaskList.size() - 1;
            }
            else {
                String strFolder =
                        task.initM3U8Folder(
                                strSavePath
                        );

                if (strFolder.length() > 0) {
                    String strM3U8Name = FileFunction.MD5String(strInitUrl) + ".m3u8";

                    File file = new File(strFolder, strM3U8Name);
                    task.mSrcLocalPath = file.getAbsolutePath();
                    File file1 = new File(task.mSrcLocalPath);
                    task.mLocalParentPath = file1.getParent();
                    task.mDownloadFiles = DownloadGroupTask.seachFiles(task.mLocalParentPath);
                    task.ParserM3U8(task.mSrcLocalPath);
                }
                mTaskList.add(task);
                nRet = mTaskList.size() - 1;
            }

            return nRet;
        }
    }

    public DownloadGroupTask getLastGroupTask() {
        return mLastGroupTask;
    }

    /**
     * Downloads the playlist into strSavePath, parses it and registers the task. It returns the
     * new index, -1 when no local playlist exists afterwards, or -2 when every listed file is
     * already present.
     */
    public int addTask(String strInitUrl, String strDownlaodUrl, long nAutoId, long nDownloadSize, long nTotalSize, String strSavePath, String strSource) {
        synchronized (this) {
            DownloadGroupTask task = new DownloadGroupTask();
            int nRet = 0;
            task.mInitUrl = strInitUrl;
            task.mStrUrl = strDownlaodUrl;
            task.mSubGroupId = System.currentTimeMillis();
            task.mSavePath = strSavePath;
            task.mAutoId = nAutoId;
            task.mSource = strSource;
            if (strSource.equals(VideoUtil.SOURCE_BILIBILI)) {
                String strLocalM3U8 =
                        task.downloadFFConcat(
                                strDownlaodUrl,
                                strSavePath
                        );

                if (FileFunction.fileIsExists(strLocalM3U8)) {
                    task.ParseFFConcat(strLocalM3U8);
                    LogUtil.d(
                            "DownloadGroupTaskManager->addTask:localfile=",
                            strSavePath,
                            ", filecount=",
                            task.mAllFiles.size()
                    );
                    // Starting the download index at the count of files already present lets the
                    // download resume after them.
                    task.setDownloadIndex(task.getDownloadFileCount());
                    task.mDownloadSize = nDownloadSize;
                    // A total size of zero or less keeps whatever mFileTotalSize parsing produced.
                    if (nTotalSize > 0) {
                        task.mFileTotalSize = nTotalSize;
                    }
                    // For example, 10 listed entries with 7 found files appends the task, while 10
                    // with 10 stores it in mLastGroupTask and returns -2.
                    if (task.mAllFiles.size() > task.mDownloadFiles.size()) {
                        mTaskList.add(task);
                        nRet = mTaskList.size() - 1;
                    } else {
                        mLastGroupTask = task;
                        nRet = -2;
                    }
                } else {
                    Log.i("DownloadManager", "add group Task file is not exist");
                    nRet = -1;
                }
            }
            else {
                String strLocalM3U8 =
                        task.downloadM3U8(
                                strDownlaodUrl,
                                strSavePath
                        );
                // This branch also rejects an empty returned path before the existence check.
                if (strLocalM3U8.length() > 0 && FileFunction.fileIsExists(strLocalM3U8)) {
                    task.ParserM3U8(strLocalM3U8);
                    LogUtil.d(
                            "DownloadGroupTaskManager->addTask:localfile=",
                            strSavePath,
                            ", filecount=",
                            task.mAllFiles.size()
                    );
                    task.setDownloadIndex(task.getDownloadFileCount());
                    task.mDownloadSize = nDownloadSize;
                    if (nTotalSize > 0) {
                        task.mFileTotalSize = nTotalSize;
                    }
                    if (task.mAllFiles.size() > task.mDownloadFiles.size()) {
                        mTaskList.add(task);
                        nRet = mTaskList.size() - 1;

                    } else {
                        mLastGroupTask = task;
                        nRet = -2;
                    }

                } else {
                    Log.i("DownloadManager", "add group Task file is not exist");
                    nRet = -1;
                }
            }

            return nRet;
        }
    }

    /**
     * Out-of-range positions, including the -1 the find methods return, give null instead of
     * throwing.
     */
    public DownloadGroupTask getTask(int nPos) {
        synchronized (this) {
            DownloadGroupTask task = null;
            if (nPos > -1 && nPos < mTaskList.size()) {
                task = mTaskList.get(nPos);
            }
            return task;
        }
    }

    /**
     * A null or empty path is ignored. A regular file is deleted directly, and anything else,
     * including a path that does not exist, is handed to FileFunction.deleteDir.
     */
    protected void delFile(String strPath){
        if (strPath != null && strPath.length() > 0) {
            File file = new File(strPath);
            if(file.isFile()) {
                file.delete();
            }else {
                FileFunction.deleteDir(file);
            }
        }
    }

    private DownloadDatasBase.TaskRequestDelete mDelTask = null;

    /**
     * Deletion runs on a new thread so the caller does not wait on file I/O. The thread deletes
     * the path of the request it was given, whatever later calls pass.
     */
    public void delSingleFileInThread(final DownloadDatasBase.TaskRequestDelete delTask) {
        mDelTask = delTask;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String strPath = delTask.mLocalUrl;
                delFile(strPath);
            }
        });
        thread.start();
    }

    ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;

    /**
     * Deletes each request's local path on one background thread, in list order. The thread reads
     * the list it was given, whatever later calls pass.
     */
    public void delFileInThread(final ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoIdList) {
        mDeleteAutoIdList = arAutoIdList;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Paths are deleted one after another on the single thread, and an empty list does
                // nothing.
                for (int i = 0; i < arAutoIdList.size(); i++) {
                    String strPath = arAutoIdList.get(i).mLocalUrl;
                    delFile(strPath);
                }
            }
        });
        thread.start();
    }

    public void UpdateTaskFeedback(TaskCookFeedback TaskInfo) {

        int nPos = findTask(TaskInfo.strUrl);

        if (nPos >= 0) {
            getTask(nPos);
        }
    }

    public void removeTask(long nAutoId) {
        synchronized (this) {
            // Scanning from the end, only the last task with this auto id is removed, and the
            // tasks after it move down one index.
            for (int i = mTaskList.size() - 1; i >= 0; i--) {
                if (mTaskList.get(i).mAutoId == nAutoId) {
                    mTaskList.remove(i);
                    break;
                }
            }
        }
    }
}
