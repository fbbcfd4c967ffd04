/*
 * A singleton front end for app downloads. It resolves where a file goes, checks the store for an
 * existing record of the URL, and then reports an error, installs an already complete file, or
 * tells DownloadController to start or pause the task. It also registers one receiver for the
 * service's status broadcasts and fans each one out to every registered listener, choosing the
 * callback by action. The listener map is touched both by broadcasts and by callers, so adding and
 * notifying are synchronized on the manager. Creating the manager also creates the controller with
 * automatic resume of queued downloads.
 */
package com.iflytek.voiceads.update.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.voiceads.tracking.DeviceInfo;
import com.iflytek.voiceads.update.core.common.DownloadActions;
import com.iflytek.voiceads.update.util.StorageUtils;
import com.iflytek.voiceads.update.download.DownloadInfo;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;
    private Context context;
    private DownloadController controller;
    /**
     * Keyed by caller-chosen strings; adding with an existing key replaces that listener.
     */
    private HashMap<String, DownloadListener> listeners;
    private DownloadReceiver receiver;
    private boolean receiverRegistered = false;

    public interface DownloadListener {
        void onDownloadError(int errorCode,
                Intent intent);

        void onDownloadComplete(
                Intent intent);

        void onInstallEvent(Intent intent);
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.this.dispatchBroadcast(intent);
        }
    }

    /**
     * The receiver is registered before the listener map exists; the notify methods check for a
     * null map, so a notification in that window does nothing.
     */
    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.controller = DownloadController.initialize(context, true);
        this.registerReceiver();
        this.listeners = new HashMap();
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }
    
    /**
     * Only type 1 is handled; other types do nothing. For a URL already in the store, this sends a
     * pause for its id rather than a fresh start. A new URL starts visible, not in the foreground,
     * with the range and cover flags off and delete_db on.
     */
    private void startDownloadTask(int type, String url, byte[] postData,
            String filePath, String title, long id,
            boolean isInDownloadList) {
        switch(type) {
        case 1:{
            if (isInDownloadList) {
                this.controller.pauseDownload(id);
                return;
            } else {
                this.controller.startDownload(title, url, postData, filePath, true, false, type, false, false, true);
                return;
            }
        }
        }    
    }
    
    /**
     * Decides by the stored status of the URL's record: 0 reports 906 and 1 reports 901, each with
     * the URL in the intent. Status 3 checks the file. When it exists with exactly the recorded
     * total bytes, type 1 installs it and other types report 907; otherwise the record is deleted
     * and nothing restarts in this call. An empty stored path ends quietly. Any other status, or
     * no record, falls through to startDownloadTask.
     */
    private void requestDownload(int type, String url, byte[] postData,
            String reqFilePath, String fileName, String title) {
        String sFullFileName = this.resolveFilePath(reqFilePath, fileName);
        int errorCode = 0;
        DownloadInfo info = this.controller.getDownloadInfoByUrl(url);
        long id = -1L;
        boolean isInDownloadList = false;
        Intent intent = new Intent();
        if (info != null) {
            isInDownloadList = true;
            id = info.getId();
            switch(info.getStatus()) {
            case 0: {
                errorCode = 906;
                intent.putExtra("url", url);
                this.notifyDownloadError(errorCode, intent);
                return;
            }
            case 1: {
                errorCode = 901;
                intent.putExtra("url", url);
                this.notifyDownloadError(errorCode, intent);
                return;
            }
            case 3: {
                if (!TextUtils.isEmpty(info.getFilePath())) {
                    File file = new File(info.getFilePath());
                    if (file != null && file.exists() && file.length() ==
                            info.getTotleBytes()) {
                        if (type == 1) {
                            this.installApk(this.context, info.getFilePath());
                            return;
                        } else {
                            errorCode = 907;
                            intent.putExtra("url", url);
                            this.notifyDownloadError(errorCode, intent);
                            return;
                        }
                    } else {
                        this.controller.deleteDownload(info.getId());
                        return;
                    }
                } else return;
            }
            default: {
                break;
            }
            }
        }
        // With a record present isInDownloadList is true, so this pauses that download; only an
        // unknown URL starts one.
        this.startDownloadTask(type, url, postData, sFullFileName,
                title, id, isInDownloadList);
    }
    
    /**
     * Prefers external storage, otherwise the app's internal files directory, each with a
     * "download" subfolder created on demand. An exception is printed and the path built so far,
     * possibly null, is returned.
     */
    private String getDownloadDir() {
        String sDownloadFileDir = null;
        try {
            if (StorageUtils.isExternalStorageAvailable()) {
                sDownloadFileDir = StorageUtils.getExternalStoragePath() + "/" + "download";
            } else {
                sDownloadFileDir = this.context.getFilesDir().getAbsolutePath() + "/" + "download";
            }

            File downloadDir = new File(sDownloadFileDir);
            if (downloadDir != null && !downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDownloadFileDir;
    }
    
    /**
     * Joins directory and name with exactly one separator: ("/data/x", "a.apk") gives
     * "/data/x/a.apk", and an empty directory with a null name gives the default download dir plus
     * a trailing separator. A given directory is created when missing. Exceptions are swallowed,
     * so a null default dir ends the method with null.
     */
    private String resolveFilePath(String reqFilePath, String fileName) {
        String filePath = reqFilePath;
        try {
            if (!TextUtils.isEmpty(reqFilePath)) {
                File fileDir = new File(filePath);
                if (fileDir != null && !fileDir.exists()) {
                    fileDir.mkdirs();//检查路径是否存在，不存在创建路径
                }
            } else {
                filePath = this.getDownloadDir();
            }
            if (!filePath.endsWith(File.separator)) {
                filePath += File.separator;
            }
            if (fileName != null)
                filePath += fileName;
        } catch (Exception e) {
        }
        return filePath;
    }
    
    private void registerReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("com.iflytek.download.waiting");
            broadcastFilter.addAction("com.iflytek.download.pendding");
            broadcastFilter.addAction("com.iflytek.download.running");
            broadcastFilter.addAction("com.iflytek.download.stopped");
            broadcastFilter.addAction("com.iflytek.download.error");
            broadcastFilter.addAction("com.iflytek.download.finished");
            broadcastFilter.addAction("com.iflytek.download.removed");
            broadcastFilter.addAction("com.iflytek.download.allstopped");
            broadcastFilter.addAction("com.iflytek.download.allremoved");
            broadcastFilter.addAction(DownloadActions.ACTION_DOWNLOAD_COMPLETE);
            broadcastFilter.addAction(DownloadActions.ACTION_INSTALL_RESULT);
            this.receiver = new DownloadReceiver();
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
            // broadcasts from within the app reach it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(this.receiver, broadcastFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, broadcastFilter);
            }
        }

    }
    
    /**
     * Error broadcasts go to onDownloadError with error_code, which defaults to 0.
     * Download-complete and install-result broadcasts go to onInstallEvent. Every other subscribed
     * action, such as waiting, running or removed, goes to onDownloadComplete.
     */
    private void dispatchBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("com.iflytek.download.error")) {
            int errorCode = intent.getIntExtra("error_code", 0);
            this.notifyDownloadError(errorCode, intent);
        } else if (action.equals(DownloadActions.ACTION_DOWNLOAD_COMPLETE)
                || action.equals(DownloadActions.ACTION_INSTALL_RESULT)) {
            this.notifyInstallEvent(intent);
        } else {
            this.notifyDownloadComplete(intent);
        }
    }
    
    public ArrayList<DownloadInfo> getDownloadList() {
        return this.controller != null ? this.controller.getDownloadList() : null;
    }
    
    /**
     * Synchronized with addListener so the map is not changed while it is being walked.
     */
    public synchronized void notifyDownloadError(int errorCode,
            Intent intent) {
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<Map.Entry<String, DownloadListener>> iterator = this.listeners.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, DownloadListener> entry = iterator.next();
                entry.getValue().onDownloadError(
                        errorCode, intent);
            }
        }

    }
    
    public void installApk(Context context, String fileName) {
        try {
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                int sdkVersion = Build.VERSION.SDK_INT;
                int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
                if (sdkVersion >= 24 && targetSdkVersion >= 24) {//7.0以上
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context,
                            DeviceInfo.getPackageName(context)+".fileprovider", file);
                } else {
                    uri = Uri.parse("file://" + fileName);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    public synchronized void notifyInstallEvent(Intent intent) {
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<Map.Entry<String, DownloadListener>> iterator = this.listeners.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, DownloadListener> entry = iterator.next();
                entry.getValue().onInstallEvent(intent);
            }
        }

    }
    
    public synchronized void addListener(String key,
            DownloadListener listener) {
        if (key != null) {
            this.listeners.put(key, listener);
        }
    }
    
    /**
     * A null URL does nothing. The service class is looked up by name first, so a build without it
     * logs and returns instead of failing later. The request then goes out as type 1 with no post
     * data and the default directory and name.
     */
    public void startDownload(String apkName, String url) {
        if (url == null) {
            return;
        }
        try {
            Class.forName("com.iflytek.voiceads.update.DownloadService");
        } catch (ClassNotFoundException e) {
            Logger.log("Ad_Android_SDK", "service not found");
            return;
        }
        this.requestDownload(1, url, null, null, null, apkName);
    }
    
    public synchronized void notifyDownloadComplete(Intent intent) {
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<Map.Entry<String, DownloadListener>> iterator = this.listeners.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, DownloadListener> entry = iterator.next();
                entry.getValue().onDownloadComplete(intent);
            }
        }

    }
}
