/*
 * Runs a background worker that keeps calling the subclass's DoRunning, sleeping for the
 * configured interval after any pass that returns false, until the running flag is cleared. The
 * flag, the sleep interval and the worker reference are guarded by the instance's own monitor,
 * which the caller and the worker thread share. It also works out a download's folder: the parent
 * of an existing local file, or otherwise a folder under the static save path. That folder is
 * named from the item name, the stage name and an MD5 of the download URL, with characters that
 * file names do not allow replaced. Results go out as DownloadTaskEvent objects on the default
 * EventBus, either plain or sticky.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

//下载管理基类
public abstract class DownloadManagerBase {

    private Context mContext;

    /**
     * The worker checks this before every pass and leaves when it is false; StartRunningThread
     * also reads it to avoid starting a second worker.
     */
    private boolean mRunning = false;

    /**
     * Idle pause in milliseconds, used only after a DoRunning pass that returned false.
     */
    private long mSleepMills = 300l;

    /**
     * The worker thread that is still looping, or null once it has left the loop. Guarded by
     * synchronized(this).
     */
    private Thread mWorker = null;


    /**
     * Static, so every manager subclass shares one value; setSavePath should run before
     * getSaveFolder needs its fallback branch.
     */
    static protected String mSavePath;

    public DownloadManagerBase(Context context) {
        mContext = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        StopRunningThread();
    }

    public Context getContext() {
        return mContext;
    }

    public void setRunningState(boolean bRunning) {
        synchronized (this) {
            mRunning = bRunning;
        }
    }

    public boolean isRunning() {
        synchronized (this) {
            return mRunning;
        }
    }

    public void setSleepMills(long nMills) {
        synchronized (this) {
            mSleepMills = nMills;
        }

    }

    public long getSleepMills() {
        synchronized (this) {
            return mSleepMills;
        }

    }

    public void mySleep(long millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void StopRunningThread()
    {
        // Only clears the flag, with no interrupt or join, so a sleeping worker leaves after its
        // sleep ends.
        setRunningState(false);
    }

    /**
     * Starts a worker only when the flag is off; a worker that has not yet left its loop keeps
     * running instead. StopRunningThread ends it after the current DoRunning pass, not in the
     * middle of one.
     */
    public void StartRunningThread() {
        Thread thread;
        synchronized (this) {
            if (mRunning) {
                return;
            }
            mRunning = true;
            if (mWorker != null) {
                return;
            }

            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        // Checking the flag and clearing mWorker under the same lock as
                        // StartRunningThread means a restart either revives this worker or sees
                        // null and makes a new one, and never ends up with neither.
                        synchronized (DownloadManagerBase.this) {
                            if (!mRunning) {
                                mWorker = null;
                                return;
                            }
                        }
                        // Called outside the lock, so the setters don't wait on subclass work;
                        // true starts the next pass at once.
                        boolean bRet = DoRunning();
                        if (!bRet) {
                            mySleep(getSleepMills());
                        }
                    }
                }
            });
            mWorker = thread;
        }
        thread.start();
    }

    public abstract boolean DoRunning();

    /*
    / 文件夹使用规则:
       如果是下载出来的文件，直接使用其存储路径
       否则使用 下载路径的md5
    */

    public String getSaveFolder(String strLocalUrl, String strDownloadUrl, String strStageName, String strName) {
        final String strLocalPath = strLocalUrl;
        final String strDownloadPath = strDownloadUrl;
        String strSaveFolder;
        // A file that already exists keeps its own folder; for example, a file under /x/y/f yields
        // /x/y.
        if (strLocalPath != null && FileUtils.fileIsExists(strLocalPath)) {
            strSaveFolder = FileUtils.getParentPath(strLocalPath);
        } else {
            strSaveFolder = getSavePath();
            String strUrlMD5 = FileFunction.MD5String(strDownloadPath);
            // For example, name "Film", stage "E01" and MD5 text M give "__FilmE01__M__"; a null
            // stage adds nothing.
            String strRealName="__" + strName + (strStageName==null?"":strStageName) + "__" + strUrlMD5 + "__";
            String strNewRealName=replacePathInvalidChats(strRealName);
            // With no save path set, the File parent is null and the name resolves against the
            // working directory.
            strSaveFolder = new File(strSaveFolder, strNewRealName).getAbsolutePath();
        }
        return strSaveFolder;
    }

    /*
    替换掉文件夹名称不支持的特殊字符
    */
    private String replacePathInvalidChats(String strPath)
    {
        String[] arChars={
          "\\","/","*",":","?","\"","<",">","|"
        };
        String strNewPath=strPath;
        // Each of the nine characters becomes "_", so "a/b:c" turns into "a_b_c".
        for(int i=0;i<arChars.length;i++) {
            strNewPath=strNewPath.replace(arChars[i],"_");
        }
        return  strNewPath;
    }

    static public String getSavePath() {
        return mSavePath;
    }

    static public void setSavePath(String strPath) {
        mSavePath = strPath;
    }

    public String getSaveFolder(DownloadTaskBase task) {
        String strPath = getSaveFolder(task.mLocalUrl,task.mInitUrl, task.mFilm_stage_name, task.mName);
        return strPath;
    }


    // 以Event Bus 的方式返回消息结果
    public void postEvent(int nMsgType, Object oData) {
        final DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, oData);
        EventBus.getDefault().post(event);
    }

    public void postStickyEvent(int nMsgType, Object oData) {
        final DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, oData);
        // EventBus keeps the latest sticky event of each class, so subscribers that register later
        // still get it.
        EventBus.getDefault().postSticky(event);
    }

}
