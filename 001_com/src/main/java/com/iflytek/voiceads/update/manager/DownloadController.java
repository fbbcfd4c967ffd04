/*
 * A lazily created singleton that turns download requests into commands for DownloadService and
 * answers status questions from the DownloadStore. Each command is an Intent started as a service
 * call, carrying an integer action code (1 start, 2 pause, 4 delete, 1001 resume all) plus the id
 * or the request details; the service does the actual work. Queries read the store and close it
 * after each read. initialize must run before getInstance returns anything other than null.
 */
package com.iflytek.voiceads.update.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.iflytek.voiceads.update.DownloadService;
import com.iflytek.voiceads.update.core.common.DownloadInitializer;
import com.iflytek.voiceads.update.download.DownloadInfo;
import com.iflytek.voiceads.update.download.DownloadStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadController {
    private static DownloadController instance;
    private Context context;
    private SparseIntArray typeLimits;
    private int maxTasks;
    private DownloadStore store;

    /**
     * The application context is kept, but the original context is what goes to the initializer
     * and the store.
     */
    private DownloadController(Context context) {
        this.context = context.getApplicationContext();
        DownloadInitializer.init(context);
        this.store = new DownloadStore(context);
    }

    public static DownloadController getInstance() {
        return instance;
    }
    
    /**
     * Only the first call builds the instance; later calls ignore both arguments and return the
     * existing one. With automaticResume set, queued records are resumed right away.
     */
    public static DownloadController initialize(Context context, boolean automaticResume) {
        if (instance == null) {
            instance = new DownloadController(context);
            if (automaticResume && instance != null) {
                instance.resumeQueuedDownloads();
            }
        }

        return instance;
    }
    
    /**
     * SparseIntArray.get yields 0 for a missing key, so an absent type, a non-positive limit or no
     * map at all falls back to 20; for example an unmapped type 3 reads 0 and returns 20.
     */
    public int getTypeLimit(int type) {
        if (this.typeLimits == null) {
            return 20;
        } else {
            int limit = this.typeLimits.get(type);
            return limit > 0 ? limit : 20;
        }
    }
    
    /**
     * A missing parent directory wins over any stored status and yields 801812.
     */
    public int checkDownloadState(String url, String filePath) {
        if (!this.isParentDirExists(0, filePath)) {//文件路径是否可用
            return 801812;
        } else {
            return this.getDownloadStatusCode(url);//返回下载状态
        }
    }
    
    public DownloadInfo getDownloadInfoByUrl(String url) {
        DownloadInfo info = this.store.getByUrl(url);
        this.store.close();
        return info;
    }
    
    public void pauseDownload(long id) {
        Intent intent = new Intent(this.context, DownloadService.class);
        intent.putExtra("com.iflytek.download.action", 2);
        intent.putExtra("id", id);
        this.context.startService(intent);
    }
    
    public void startDownload(String apkName, String url,
            byte[] postData, String fileName, boolean visible,
            boolean isForeground, int type, boolean insertList,
            boolean replace, boolean autoStart) {
        Intent intent = new Intent(this.context, DownloadService.class);
        intent.putExtra("com.iflytek.download.action", 1);
        intent.putExtra("url", url);
        intent.putExtra("post_data", postData);
        intent.putExtra("file_path", fileName);
        intent.putExtra("visibility", visible);
        intent.putExtra("foreground", isForeground);
        intent.putExtra("type", type);//下载此条记录类型
        intent.putExtra("title", apkName);
        intent.putExtra("range", insertList);
        intent.putExtra("cover", replace);
        intent.putExtra("delete_db", autoStart);
        this.context.startService(intent);
    }
    
    /**
     * The parent is everything before the last separator: "/sdcard/download/a.apk" checks
     * "/sdcard/download". A path whose only separator is at the front leaves an empty parent and
     * returns false, as does any exception inside the try.
     */
    public boolean isParentDirExists(int reqStatusCode, String filePath) {
        String tmpFilePath = filePath.substring(0,filePath.lastIndexOf(File.separator));
        try {
            if (!TextUtils.isEmpty(tmpFilePath)) {
                File file = new File(tmpFilePath);
                if (file != null) {
                    if (!file.exists()) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * An unset or non-positive maxTasks falls back to 20.
     */
    public int getMaxTasks() {
        return this.maxTasks > 0 ? this.maxTasks : 20;
    }
    
    /**
     * Maps the stored status: 2 gives 901, 4 or 5 give 902, any other status gives 904, and no
     * record at all gives 0.
     */
    public int getDownloadStatusCode(String url) {
        DownloadInfo info = this.getDownloadInfoByUrl(url);
        if (info != null) {
            switch(info.getStatus()) {
            case 2: {
                return 901;
            }
            case 4:
            case 5: {
                return 902;
            }
            default: {
                return 904;
            }
            }
        } else {
            return 0;
        }
    }
    
    public void deleteDownload(long id) {
        Intent intent = new Intent(this.context, DownloadService.class);
        intent.putExtra("com.iflytek.download.action", 4);
        intent.putExtra("id", id);
        this.context.startService(intent);
    }
    
    public DownloadInfo getDownloadInfoById(long id) {
        DownloadInfo info = this.store.getById(id);
        this.store.close();
        return info;
    }
    
    public ArrayList<DownloadInfo> getDownloadList() {
        ArrayList<DownloadInfo> results = this.store.getAll();
        this.store.close();
        return results;
    }
    
    /**
     * Asks the service to resume only when the store holds at least one record; a null or empty
     * list sends nothing.
     */
    public void resumeQueuedDownloads() {
        List<DownloadInfo> list = this.getDownloadList();
        if (list != null)
        if (!list.isEmpty()) {
            Intent intent = new Intent(this.context, DownloadService.class);
            intent.putExtra("com.iflytek.download.action", 1001);
            this.context.startService(intent);
        }
    }
    
    public DownloadStore getDownloadStore() {
        return this.store;
    }
}
