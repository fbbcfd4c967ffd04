/*
 * Checks a server for a newer film database and downloads it, reporting progress and results as
 * DownloadTaskEvent messages through postEvent. CheckNewVersion fetches a JSON description.
 * ParseJson or ParseOSSJson turns it into mUpdateInfo, and after a clean parse
 * startDownloadInThread runs StartDownload on a new thread. StartDownload compares versions and
 * the MD5 kept in shared preferences, then resumes or restarts the download into mSavePath under a
 * file name equal to the remote MD5. checkFileCompleted verifies the finished file. mUpdateInfo,
 * mSaveFullPath and httpHandler are shared by the network callbacks and the worker thread, so a
 * parse has to run before any download call.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.os.Environment;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class HttpDownloadDB extends UpdateDBBase {

    /**
     * Result codes of the two parsers; the onSuccess switch in CheckNewVersion maps each one to
     * its own event. ParseOSSJson only ever returns the first three.
     */
    public static final int PARSE_NO_ERROR = 0;
    public static final int PARSE_CODE_ERROR = 1;
    public static final int PARSE_LOWAPP_ERROR = 2;
    public static final int PARSE_NOTEXIST_ERROR = 3;
    /**
     * Directory that receives the database file; the name inside it comes from the remote MD5.
     */
    private String mSavePath = "";
    /**
     * The last parsed update description, read by the download steps and the getters; null until a
     * parse has produced one.
     */
    private UpdateDBInfo mUpdateInfo = null;
    /**
     * Absolute path of the download target. It is set both before and inside StartDownload, and
     * deleteDB and the download callbacks act on it.
     */
    private String mSaveFullPath = "";

    private P2PDownloadFile mP2PDownload = null;
    /**
     * Handle of the running file download, kept so that cancelDownload can stop it before a new
     * download replaces it.
     */
    private HttpHandler<File> httpHandler;
    /**
     * Selects the JSON format ParseJson expects and how a failed version check is reported.
     */
    private boolean bUsedOSS = false;

    /**
     * Without an explicit path, files go to the root of external storage.
     */
    public HttpDownloadDB(Context context) {
        super(context);
        mSavePath = Environment.getExternalStorageDirectory().getPath();
    }

    public HttpDownloadDB(Context context, String strPath) {
        super(context);
        mSavePath = strPath;
    }

    public String getSaveFullPath() {
        return mSaveFullPath;
    }

    public boolean isUsedOSS() {
        return bUsedOSS;
    }

    public void setUsedOSS(boolean bUsedOSS) {
        this.bUsedOSS = bUsedOSS;
    }

    /**
     * Uses the non-OSS JSON format.
     */
    public boolean CheckNewVersion(String strUrl) {
        boolean bRet = CheckNewVersion(strUrl, false);
        return bRet;
    }

    /**
     * The flag is stored first because the asynchronous callbacks read it back through isUsedOSS.
     * The return value only reflects the handler state read right after send returns; the real
     * outcome arrives later as events from the callbacks.
     */
    public boolean CheckNewVersion(String strUrl, boolean bUsedOSS) {
        setUsedOSS(bUsedOSS);
        postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_START, null);
        HttpUtils http = new HttpUtils();
        // Sets the cache expiry for this HttpUtils instance to 1000 * 10 ms.
        http.configCurrentHttpCacheExpiry(1000 * 10);
        HttpHandler httpHandler = http.send(HttpRequest.HttpMethod.GET,
                strUrl,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String strJson = responseInfo.result;
                        // The flag is read when the response arrives, so a setUsedOSS call made in
                        // between changes which parser runs.
                        int nCode = ParseJson(strJson, isUsedOSS());
                        switch (nCode) {
                            case PARSE_NO_ERROR:
                                // The download runs on its own thread, not on the callback's
                                // thread.
                                startDownloadInThread();
                                break;
                            case PARSE_CODE_ERROR:
                                postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_FAILED,
                                        mUpdateInfo != null ? mUpdateInfo.mMessage : null);
                                break;
                            case PARSE_LOWAPP_ERROR:
                                postEvent(AppMessage.MSG_UPDATEDB_LOWAPP, null);
                                break;
                            case PARSE_NOTEXIST_ERROR:
                                // A 404 code from the server ends the update as done, not as
                                // failed.
                                postEvent(AppMessage.MSG_UPDATEDB_DONE, null);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // Exception code 0 is reported as MSG_UPDATEDB_IGNORE. Any other code
                        // depends on the format: with OSS the check fails outright; otherwise
                        // MSG_UPDATEDB_DOWNLOAD_USEDOSS is posted and the file at mSaveFullPath is
                        // deleted.
                        if (e.getExceptionCode() == 0) {
                            DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_UPDATEDB_IGNORE, null);
                            EventBus.getDefault().post(event);
                        } else {
                            if (HttpDownloadDB.this.isUsedOSS()) {
                                HttpDownloadDB.this.postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_FAILED,
                                        msg);
                            } else {
                                HttpDownloadDB.this.postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_USEDOSS,
                                        msg);
                                HttpDownloadDB.this.deleteDB();
                            }
                        }
                    }
                });
        // If the state already reads FAILURE here, MSG_UPDATEDB_NETWORKERROR is posted as well as
        // whatever the callbacks report.
        HttpHandler.State state = httpHandler.getState();
        if (state == HttpHandler.State.FAILURE) {
            postEvent(AppMessage.MSG_UPDATEDB_NETWORKERROR, null);
        }
        boolean bRet = (state == HttpHandler.State.SUCCESS);
        return bRet;
    }

    /**
     * Needs mUpdateInfo from a prior parse, because the thread reads its link and MD5 without a
     * null check. mSaveFullPath is set here as well, because StartDownload can return, for example
     * when the database is already newest, before it assigns the path itself.
     */
    public void startDownloadInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String mLink = mUpdateInfo.mLink, strRemoteMD5 = mUpdateInfo.mMD5;

                String strFileName = strRemoteMD5;
                if (isPlainFileName(strFileName)) {
                    String strLocalPath = new File(mSavePath, strFileName)
                            .getAbsolutePath();
                    mSaveFullPath = strLocalPath;
                }
                // Stops the previous download held in httpHandler before StartDownload overwrites
                // that field.
                cancelDownload();
                StartDownload();

            }
        });
        thread.start();
    }

    public void cancelDownload() {
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /**
     * Accepts only a non-empty single path component. "." and ".." are rejected, and File.getName
     * must give back the whole string. Example: "abc" passes, while "a/b" yields getName "b" and
     * fails.
     */
    private static boolean isPlainFileName(String strName) {
        return strName != null && strName.length() > 0
                && !strName.equals(".") && !strName.equals("..")
                && new File(strName).getName().equals(strName);
    }

    /**
     * True when the required minimum app version is 1 or less. Example: 1 gives true and 2 gives
     * false, which both parsers turn into PARSE_LOWAPP_ERROR.
     */
    public boolean isRequireLowApp(int nLowAppCode) {
        return 1 >= nLowAppCode;
    }

    public int ParseJson(String strJson, boolean bUsedOSS) {
        int nRet = PARSE_NO_ERROR;
        if (!bUsedOSS) {
            nRet = ParseJson(strJson);
        } else {
            // The OSS format is parsed against the locally saved data version, so that the entry
            // for that version can be chosen from the version list.
            nRet = ParseOSSJson(strJson, getSavedDataVersion());
        }
        return nRet;
    }

    /**
     * Returns PARSE_CODE_ERROR when the parser fails, and in that case leaves mUpdateInfo as it
     * was. PARSE_NOTEXIST_ERROR cannot occur here because the parser fixes the code at 200.
     */
    public int ParseOSSJson(String strJson, int nVersion) {
        int nRet;
        ParseOSSJson parserOssJson = new ParseOSSJson();
        boolean bRet = parserOssJson.parse(strJson, nVersion);
        if (bRet) {
            mUpdateInfo = parserOssJson.getDBInfo();
            if (isRequireLowApp(mUpdateInfo.mMinAppVersion)) {
                nRet = PARSE_NO_ERROR;
            } else {
                nRet = PARSE_LOWAPP_ERROR;
            }
        } else {
            nRet = PARSE_CODE_ERROR;
        }
        return nRet;
    }

    public int ParseJson(String strJson) {
        // Starts at PARSE_CODE_ERROR, so any server code other than 200 or 404, and any exception
        // from Parse, returns it. mUpdateInfo is replaced before parsing, so after a failure it no
        // longer holds the previous description.
        int nRet = PARSE_CODE_ERROR;
        try {
            mUpdateInfo = new UpdateDBInfo();
            mUpdateInfo.Parse(strJson);
            if (mUpdateInfo.mCode == 200) {
                if (isRequireLowApp(mUpdateInfo.mMinAppVersion)) {
                    nRet = PARSE_NO_ERROR;
                } else {
                    nRet = PARSE_LOWAPP_ERROR;
                }
            } else if (mUpdateInfo.mCode == 404) {
                nRet = PARSE_NOTEXIST_ERROR;
            }
        } catch (Exception e) {
            nRet = PARSE_CODE_ERROR;
        }
        return nRet;
    }

    public void deleteDB() {
        FileFunction.deleteFile(mSaveFullPath);
    }

    /**
     * Compares the file's MD5 with the remote MD5, ignoring case. Returns false when nothing has
     * been parsed or when either hash is null.
     */
    public boolean checkFileCompleted(String strPath) {
        boolean bSamed = false;
        if (mUpdateInfo != null) {
            String strRemoteMD5 = mUpdateInfo.mMD5;
            String strFileMD5 = FileFunction.MD5(strPath);
            if (strFileMD5 != null && strRemoteMD5 != null) {
                bSamed = strFileMD5.equalsIgnoreCase(strRemoteMD5);
            }
        }
        return bSamed;
    }

    /**
     * Returns true without downloading when the database is already newest or the file is already
     * present. Returns false when nothing is parsed or the MD5 is not a plain file name. Otherwise
     * it returns whether the download handler reads SUCCESS immediately.
     */
    public boolean StartDownload() {
        boolean bResult = true;

        if (mUpdateInfo == null) {
            return false;
        }
        // Example: a saved version of 5 against a remote version of 5 posts MSG_UPDATEDB_NEWESTDB
        // and stops; a remote version of 6 goes on to download.
        if (getSavedDataVersion() >= mUpdateInfo.mCurVersion) {
            postEvent(AppMessage.MSG_UPDATEDB_NEWESTDB, null);
            return bResult;
        }

        String strUrl = mUpdateInfo.mLink,
                strRemoteMD5 = mUpdateInfo.mMD5;
        String strFileName = strRemoteMD5;
        // The MD5 becomes the file name, so a value with separators, or one that is "." or "..",
        // is rejected before it reaches the file system.
        if (!isPlainFileName(strFileName)) {
            postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_FAILED, null);
            return false;
        }

        String strLocalPath = new File(mSavePath, strFileName)
                .getAbsolutePath();
        mSaveFullPath = strLocalPath;
        // The MD5 stored in preferences marks a download that was started earlier. If it matches,
        // the existing file is kept and, unless FileFunction.fileIsExpire asks for a new download,
        // reported as already present. If it differs, any file with the new name is deleted, so
        // the resuming download starts from an empty file.
        boolean bSameMD5 = getNoteCompleteDBMD5().equals(strRemoteMD5);
        if (bSameMD5) {
            boolean bRedownload = FileFunction.fileIsExpire(strLocalPath,
                    strRemoteMD5);
            if (!bRedownload) {
                setUsedOSS(UsedOSSUtils.isUsedOSS(getContext()));
                postEvent(AppMessage.MSG_UPDATEDB_DBFILE_EXIST, strLocalPath);
                return bResult;
            }
        } else {
            FileFunction.deleteFile(strLocalPath);
        }
        // The MD5 and the download step are saved before the transfer, so an interrupted run finds
        // a matching MD5 on the next start and resumes into the same file.
        setNotCompleteDBMD5(strRemoteMD5);
        setPrefUpdateDBStep(UPDATE_STEP_DOWNLOAD);

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(6000);
        httpHandler = http.download(strUrl,
                    strLocalPath,
                    true,// 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    false,// 下载完成后不按请求返回信息中的文件名重命名，保持保存路径不变。
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // A finished transfer is accepted only if its MD5 matches. Otherwise
                            // the file is removed and the link is sent with
                            // MSG_UPDATEDB_DOWNLOAD_NOTCOMPLETED.
                            if (checkFileCompleted(mSaveFullPath)) {
                                postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_SUCCESSED, mSaveFullPath);
                            } else {
                                deleteDB();
                                postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_NOTCOMPLETED, mUpdateInfo.mLink);
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // The percentage is truncated: 512 of 1024 bytes gives 50, and 1 of 3
                            // gives 33. A total of 0 or less reports 0, which avoids a division by
                            // zero.
                            int nPercent = total > 0 ? (int) (current * 100.0 / total) : 0;
                            postEvent(AppMessage.MSG_UPDATEDB_DOWNLOADING, nPercent);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            int nCode = e.getExceptionCode();
                            // A connection-reset message is checked first, whatever the exception
                            // code. In that case the partial file is deleted and
                            // MSG_UPDATEDB_DOWNLOAD_USEDOSS is posted.
                            boolean bRet = isECONNRESET(s);
                            if (bRet) {
                                //PEERT取消了下载，请重新下载
                                postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_USEDOSS, s);
                                deleteDB();
                            } else {
                                // Code 0 is posted as a network error. Code 416 means the server
                                // refused the requested range, so the local file is judged by its
                                // MD5 and either accepted or deleted. Any other code fails with
                                // the message.
                                if (nCode == 0) {
                                    DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_UPDATEDB_NETWORKERROR, null);
                                    EventBus.getDefault().post(event);
                                } else if (nCode == 416) {
                                    //Requested Range Not Satisfiable
                                    bRet = checkFileCompleted(mSaveFullPath);
                                    if (bRet) {
                                        postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_SUCCESSED, mSaveFullPath);
                                    } else {
                                        deleteDB();
                                        postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_NOTCOMPLETED, mUpdateInfo.mLink);
                                    }
                                } else {
                                    postEvent(AppMessage.MSG_UPDATEDB_DOWNLOAD_FAILED, s);
                                }
                            }
                        }
                    });
        // The same immediate state check as in CheckNewVersion; the callbacks report the final
        // outcome separately.
        HttpHandler.State state = httpHandler.getState();
        if (state == HttpHandler.State.FAILURE) {
            postEvent(AppMessage.MSG_UPDATEDB_NETWORKERROR, null);
        }
        bResult = (state == HttpHandler.State.SUCCESS);
        return bResult;
    }

    /**
     * Like getUpdateMode, this reads mUpdateInfo directly, so it needs a parse to have set that
     * field first.
     */
    public int getDataVersion() {
        return mUpdateInfo.mCurVersion;
    }

    public String getUpdateMode() {
        return mUpdateInfo.mUpdatemode;
    }

    /**
     * True when the text contains "ECONNRESET " (with the trailing space) at a position after its
     * first character. Example: "connect failed: ECONNRESET (Connection reset by peer)" matches.
     */
    public boolean isECONNRESET(String strError) {
        boolean bRet = false;
        if (strError.indexOf("ECONNRESET ") > 0) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Cancels any running file download held in httpHandler.
     */
    public void onDestory() {
        cancelDownload();
    }

}
