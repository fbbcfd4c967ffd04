/*
 * Drives the database update as a chain of asynchronous stages: extract the bundled database,
 * check for and download a newer package, merge the download, unzip it, then apply the data. Each
 * stage is started through a helper object and reports back through onEvent. onEvent stores the
 * path each stage produced and starts the next stage. On a failure it records the step to resume
 * from, so a later retry event restarts only that stage. A single shared instance is created
 * lazily under a lock, and the first caller's URLs and save path are the ones it keeps.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.KotlinBase;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateDBManager extends UpdateDBBase {
    /**
     * retry acts only on values 0 to 3; any other value, such as RETRY_STEP_DONE, reaches the
     * default branch and does nothing.
     */
    private final static int RETRY_STEP_DOWNLOAD = 0;
    private final static int RETRY_STEP_MERGE = 1;
    private final static int RETRY_STEP_UNZIP = 2;
    private final static int RETRY_STEP_INCREMENT = 3;
    private final static int RETRY_STEP_DONE = 9;

    private HttpDownloadDB  mDownloadDB;
    private MergeDB mMergeDB;
    private UnzipDB mUnzipDB;
    private IncrementDB mIncreDB;
    private ExtractLocalDB mExtractLocalDB;

    private String mSavePath = "";  //数据保存路径
    private String mDownloadUrl = ""; // 下载连接
    private String mDownloadOSSUrl = "";  //下载OSS 地址

    /**
     * Paths handed from one stage to the next by success events; keeping them lets a retry restart
     * a stage with the last input it had.
     */
    private String mDownloadZipFullPath = ""; //下载的文件名称
    private String mMergedFullPath = ""; //合并后的文件名称
    private String mUnzipFullPath = ""; //解压后的临时文件路径

    /**
     * Written only by failure events in onEvent, and read when MSG_UPDATEDB_RETRY arrives.
     */
    private int    mCurStep = RETRY_STEP_DOWNLOAD;
    private static UpdateDBManager mInstance = null;
    private static Lock lockInstance = new ReentrantLock();

    /**
     * Both device identifiers are looked up once and then reused on every later download attempt.
     */
    private String mImei  = "";
    private String mImei4TV  = "";

    public UpdateDBManager(Context mContext, String downloadUrl, String downloadOSSUrl, String savePath) {
        super(mContext);

        mDownloadUrl = downloadUrl;
        mDownloadOSSUrl = downloadOSSUrl;
        mSavePath = savePath;

        mCurStep = RETRY_STEP_DOWNLOAD;
        mDownloadDB = new HttpDownloadDB(mContext, mSavePath);
        mMergeDB = new MergeDB(mContext);
        mUnzipDB = new UnzipDB(mContext);
        mIncreDB = new IncrementDB(mContext);
        mExtractLocalDB = new ExtractLocalDB(mContext, UpdateDBBase.getDestDBPath(mContext));

    }

    public  static UpdateDBManager getInstance(Context mContext, String downloadUrl, String downloadOSSUrl, String savePath) {
        // The lock lets concurrent first calls create only one instance; an exception thrown while
        // constructing is swallowed, and mInstance then stays null.
        lockInstance.lock();
        try {
            if (mInstance == null) {
                mInstance = new UpdateDBManager(mContext, downloadUrl, downloadOSSUrl, savePath);
            }
        }catch (Throwable e){

        }
        lockInstance.unlock();
        return  mInstance;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public boolean isUsedOSS() {
        if (mDownloadDB != null) {
            return mDownloadDB.isUsedOSS();
        }
        return false;
    }

    public boolean isDBFileExist(){

        String dbFilePath = "";

        if ( mUnzipDB != null ){
            dbFilePath = mIncreDB.getDBFilePath();
        }

        // True only when the apply stage reports a non-empty path that exists on disk.
        if ( dbFilePath.length() > 0 &&
                FileFunction.fileIsExists(dbFilePath) ){
            return true;
        }
        else {
            return false;
        }
    }

    public boolean CheckUpdateDB(){
        int lastStep = getPrefUpdateDBStep();
        // An update is reported as needed while the saved step is below UPDATE_STEP_REPLACE.
        return (lastStep < UPDATE_STEP_REPLACE) ? true : false;
    }

    public void start() {
        // Work always begins with the local extraction. Its outcome events 1230, 1231 and 1232 all
        // lead to startDownloadDB in onEvent, so the download check runs whatever the extraction
        // result.
        startExtractLocalDB();
    }

    private void startExtractLocalDB() {
        mExtractLocalDB.startExtract();
    }

    private void  startDownloadDB() {
        int mDataVersion = getSavedDataVersion();

        if (TextUtil.isEmpty(mImei)){
            mImei = UtilBase.getImei();
        }

        if (UtilBase.isTVPackage()){
            if (TextUtil.isEmpty(mImei)){
                mImei = KotlinBase.Companion.getUUID(getContext());
            }
            if (TextUtil.isEmpty(mImei4TV)) {
                mImei4TV = KotlinBase.Companion.getDeviceOnceUUID();
            }
        }

        // If a version is saved but the film database has no recommend rows, the saved version and
        // step are reset. The server is then asked from version 0.
        if (mDataVersion > 0 ) {
            long sessionCount = FilmDBUtil.getRecommendCount();
            if (sessionCount <= 0) {
                setSavedDataVersion(0);
                setPrefUpdateDBStep(UPDATE_STEP_START);
                mDataVersion = 0;
            }
        }
        // The version is appended directly to mDownloadUrl. For example, a saved version of 12
        // with only an IMEI known gives mDownloadUrl + "12&imei=" + the IMEI.
        String url = mDownloadUrl + String.valueOf(mDataVersion);

        if ( !TextUtil.isEmpty(mImei) ) {
            url = url + "&imei=" + mImei;
        }

        if ( !TextUtil.isEmpty(mImei4TV) ) {
            url = url + "&imei2=" + mImei4TV;
        }

        Long memSize = UtilBase.getTotalMem();
        // Total memory is sent only when it is known; a value of -1 is left out.
        if ( memSize != null && memSize.floatValue() != -1 ) {
            url += "&memsize=" + memSize;
        }

        mDownloadDB.CheckNewVersion(url);
    }

    private void startMergeDB(String downFileName) {
        MergeDB.MergeParam mergeParam = new MergeDB.MergeParam();
        mergeParam.mSrcFile = downFileName;
        mMergeDB.MergeInThread(mergeParam);
    }

    private void  startUnzipDB(String mergedZipName) {
        UnzipDB.UnzipParam params = new UnzipDB.UnzipParam();
        // The zip path is read from mMergedFullPath, not from the argument; both hold the same
        // value on the success path and on retry.
        params.mZipFile = mMergedFullPath;
        params.mDestFolder = new File(mSavePath, "tmp_db").getAbsolutePath();
        mUnzipDB.unzipInThread(params);
    }

    private void startIncrementDB(String unzipPaht) {
        // Passes along the update mode that the download stage recorded from the server reply.
        mIncreDB.startUpdateDataInThread(unzipPaht, mDownloadDB.getUpdateMode());
    }

    /**
     * Restarts the named stage with the path the previous stage produced; mCurStep itself is not
     * changed here.
     */
    public void retry(int step) {
        switch (step) {
            case RETRY_STEP_DOWNLOAD:
                startDownloadDB();
                break;
            case RETRY_STEP_MERGE:
                startMergeDB(mDownloadZipFullPath);
                break;
            case RETRY_STEP_UNZIP:
                startUnzipDB(mMergedFullPath);
                break;
            case RETRY_STEP_INCREMENT:
                startIncrementDB(mUnzipFullPath);
                break;
            default:
                break;
        }
    }

    public void onEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            // Failure cases only record the resume step and wait for MSG_UPDATEDB_RETRY, while
            // success cases start the next stage at once.
            case AppMessage.MSG_UPDATEDB_DOWNLOAD_FAILED:
                mCurStep =  RETRY_STEP_DOWNLOAD;
                break;
            case AppMessage.MSG_UPDATEDB_DOWNLOAD_SUCCESSED:
            case AppMessage.MSG_UPDATEDB_DBFILE_EXIST:
                mDownloadZipFullPath = (String)event.mMsgData;
                startMergeDB(mDownloadZipFullPath);
                // After merging starts, the P2P flag is cleared and whether the OSS source was
                // used is persisted.
                setUsedP2PDownload(false);
                UsedOSSUtils.setUsedOSS(getContext(), mDownloadDB.isUsedOSS());
                break;
            case AppMessage.MSG_UPDATEDB_MERGE_FAILED:
                mCurStep =  RETRY_STEP_MERGE;
                break;
            case AppMessage.MSG_UPDATEDB_MERGE_SUCCESSED:
                mMergedFullPath = (String)event.mMsgData;
                startUnzipDB(mMergedFullPath);
                break;
            case AppMessage.MSG_UPDATEDB_UNZIP_FAILED:
                mCurStep =  RETRY_STEP_UNZIP;
                break;
            case AppMessage.MSG_UPDATEDB_UNZIP_SUCCESSED:
                mUnzipFullPath = (String)event.mMsgData;
                startIncrementDB(mUnzipFullPath);
                break;
            case AppMessage.MSG_UPDATEDB_RETRY:
                retry(mCurStep);
                break;
            case AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED:
                mCurStep =  RETRY_STEP_INCREMENT;
                break;
            case AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED: {
                // The session is reset and the journal deleted before DONE is posted; the DONE
                // case below then saves the downloaded data version.
                FilmDBUtil.resetSession(getContext());  //释放db
                mIncreDB.deleteDBJournal(mIncreDB.mDestDBFile);
                this.postEvent(AppMessage.MSG_UPDATEDB_DONE, null);
                break;
            }
            case AppMessage.MSG_UPDATEDB_IGNORE: {
                // Same cleanup as success, but no DONE is posted, so the saved data version stays
                // as it was.
                FilmDBUtil.resetSession(getContext());  //释放db
                mIncreDB.deleteDBJournal(mIncreDB.mDestDBFile);
                break;
            }
            case AppMessage.MSG_UPDATEDB_FILE_ERROR: {
                // A bad file deletes the download and moves the resume point back to the download
                // step.
                mCurStep = RETRY_STEP_DOWNLOAD;
                mDownloadDB.deleteDB();
                break;
            }
            case AppMessage.MSG_UPDATEDB_DOWNLOAD_NOTCOMPLETED: {
                try {
                    // Blocks the calling thread for one second before deleting the partial
                    // download and requesting it again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mDownloadDB.deleteDB();
                startDownloadDB();
                break;
            }
            case AppMessage.MSG_UPDATEDB_DOWNLOAD_USEDOSS: {
                // Repeats the version check against the OSS address, which is passed without any
                // version or device parameters.
                mDownloadDB.CheckNewVersion(mDownloadOSSUrl);
                break;
            }
            case AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED_RETRY: {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Zeroing the failure count and the saved version makes the fresh download request
                // start from version 0.
                setSQLFailedCount(0);
                setSavedDataVersion(0);
                mDownloadDB.deleteDB();
                startDownloadDB();
                break;
            }
            case 1230:
            case 1231:
            case 1232:
                startDownloadDB();
                break;
            case AppMessage.MSG_UPDATEDB_DONE: {
                //更新数据版本
                int dataVersion = mDownloadDB.getDataVersion();
                setSavedDataVersion(dataVersion);
                break;
            }
            default:
                break;
        }
    }

    public void onDestory() {
        if (mDownloadDB != null) {
            mDownloadDB.onDestory();
        }

    }
}
