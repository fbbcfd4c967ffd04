/*
 * Finishes a completed download: it updates or drops its stored record, announces completion and,
 * for type 1, launches the package installer, then announces the install result. Both
 * announcements are broadcasts limited to this app's own package, which DownloadManager's receiver
 * turns into listener callbacks. The database helper is built once from the given context and
 * reused for every record change.
 */
package com.iflytek.voiceads.update.manager;

import android.content.Context;
import android.content.Intent;

import com.iflytek.voiceads.update.core.common.DownloadActions;
import com.iflytek.voiceads.update.db.DownloadDbHelper;
import com.iflytek.voiceads.update.download.DownloadInfo;

public class DownloadBroadcaster {
    private Context context = null;
    private DownloadDbHelper dbHelper;

    public DownloadBroadcaster(Context context) {
        this.context = context;
        this.dbHelper = new DownloadDbHelper(this.context);
    }
    
    private void notifyInstallResult(DownloadInfo info,
            int result) {
        this.broadcastInstallResult(info, result);
    }
    
    private void saveInfo(DownloadInfo info) {
        this.dbHelper.save(info);
    }
    
    /**
     * Only type 1 triggers installApk, through the DownloadManager singleton with the application
     * context; both branches return 0.
     */
    private int installDownloadedFile(DownloadInfo info) {
        String sFilePath = info.getFilePath();
        switch(info.getType()) {
        case 1: {
            DownloadManager.getInstance(this.context.getApplicationContext()).installApk(
                    this.context.getApplicationContext(), sFilePath);
            return 0;
        }
        default: {
            return 0;
        }
        }
    }
    
    public void removeRecord(long id) {
        this.dbHelper.delete(id);
    }
    
    public void broadcastDownloadComplete(DownloadInfo info) {
        Intent intent = new Intent();
        intent.setAction(DownloadActions.ACTION_DOWNLOAD_COMPLETE);
        // setPackage confines delivery to receivers inside this app.
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("id", info.getId());
        intent.putExtra("type", info.getType());
        intent.putExtra("file_path", info.getFilePath());
        intent.putExtra("url", info.getUrl());
        this.context.sendBroadcast(intent);
    }
    
    public void broadcastInstallResult(DownloadInfo info,
            int result) {
        Intent intent = new Intent();
        intent.setAction(DownloadActions.ACTION_INSTALL_RESULT);
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("install_result", result);
        intent.putExtra("install_type", info.getType());
        intent.putExtra("id", info.getId());
        intent.putExtra("file_path", info.getFilePath());
        intent.putExtra("url", info.getUrl());
        this.context.sendBroadcast(intent);
    }
    
    public void updateInfo(DownloadInfo info) {
        this.dbHelper.update(info);
    }
    
    /**
     * Foreground downloads return before any record change or broadcast. A visible download of a
     * type other than 1 keeps its record; every other case deletes it by id. Since
     * installDownloadedFile returns 0 on both branches, the result broadcast always follows the
     * completion one.
     */
    public void onDownloadFinished(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info.isForeground()) {
            return;
        }
        if (info.isVisibility() && info.getType() != 1) {
            this.saveInfo(info);
        } else {
            this.removeRecord(info.getId());
        }
        this.broadcastDownloadComplete(info);
        int result = this.installDownloadedFile(info);
        if (result != -2) {
            this.notifyInstallResult(info, result);
        }
    }
}
