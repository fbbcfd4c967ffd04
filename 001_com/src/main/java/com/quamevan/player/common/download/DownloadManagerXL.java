package com.quamevan.player.common.download;

import android.content.Context;

import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.TaskParam;

import java.io.File;
import java.util.Map;

/**
 * The download manager over the Xunlei download library: it starts the library and creates and
 * starts its tasks. The library's calls answer 9000 when they went well, otherwise an error code
 * that DownloadMainManager.getTaskError turns into text.
 */
public class DownloadManagerXL extends DownloadManagerBase {
    public static final int XL_NO_ERROR = 9000;

    protected XLDownloadManager xlDownloadManager = null;

    /**
     * What a task is made from. Create mode 1 keeps mFileName in mSavePath (a file there already is
     * continued), mode 0 lets the library name the file. mUsedP2P false sends the task to the plain
     * HTTP downloader instead of the library.
     */
    public static class DownloadRawTask {
        public long mAutoID;
        public String mStrUrl;
        public String mInitUrl;
        public String mSavePath;
        public String mFileName;
        public int mCreateMode;
        public int mTaskMode;
        public long mSubGroupID;
        public Map<?, ?> mHttpHeaders;
        public boolean mUsedP2P = true;
    }

    public DownloadManagerXL(Context context, String strSavePath, String strAppVersion) {
        super(context, strSavePath, strAppVersion);
    }

    /**
     * Starts the library; false when it could not start.
     */
    protected boolean initXunlei() {
        xlDownloadManager = XLDownloadManager.getInstance();
        return xlDownloadManager.init(getContext()) == XL_NO_ERROR;
    }

    public void unInit() {
        if (xlDownloadManager != null) {
            xlDownloadManager.uninit();
        }
    }

    /**
     * Creates the library's task for the raw task and starts it. On success the feedback carries
     * the task id, the folder, the file name and that file as play URL, and the task joins the
     * task list. Returns the
     * library's code, 9000 on success.
     */
    @Override
    public int CreateTask(DownloadRawTask rawTask, TaskCookFeedback outTaskInfo) {
        TaskParam param = new TaskParam();
        param.mUrl = rawTask.mStrUrl;
        param.mFilePath = rawTask.mSavePath;
        param.mFileName = rawTask.mFileName;
        param.mCreateMode = rawTask.mCreateMode;
        param.mHeaders = rawTask.mHttpHeaders;
        GetTaskId taskId = new GetTaskId();
        int nError = xlDownloadManager.createTask(param, taskId);
        if (nError == XL_NO_ERROR) {
            nError = xlDownloadManager.startTask(taskId.mTaskId);
            if (nError != XL_NO_ERROR) {
                xlDownloadManager.releaseTask(taskId.mTaskId);
            }
        }
        updateFeedback(outTaskInfo, rawTask, nError);
        outTaskInfo.strUrl = rawTask.mStrUrl;
        outTaskInfo.mSavePath = rawTask.mSavePath;
        outTaskInfo.mFileName = param.mFileName;
        if (nError == XL_NO_ERROR) {
            outTaskInfo.nTaskId = taskId.mTaskId;
            // A task played while it downloads is played from the file being written.
            outTaskInfo.mPlayUrl = new File(rawTask.mSavePath, param.mFileName).getAbsolutePath();
            addTaskId(outTaskInfo, rawTask);
        }
        return nError;
    }
}
