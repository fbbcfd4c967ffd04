package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the download engine, DownloadMainManager, which every download, play-history, favourite
 * and cache event is sent to.
 */
public class DownloadUtils {
    private static DownloadMainManager sMainManager = null;
    private static Context sContext = null;

    /**
     * Builds the engine for the application, once, and puts it on the EventBus. It saves into the
     * cache folder chosen in the settings, or, before one is chosen, into the app's own files;
     * a 1015 event moves it later. An engine built for an earlier application object is shut down
     * and replaced.
     */
    public static synchronized void startDownloadServices() {
        Context context = UtilBase.getAppContext();
        if (context == null || (sMainManager != null && sContext == context)) {
            return;
        }
        if (sMainManager != null) {
            EventBus.getDefault().unregister(sMainManager);
            try {
                sMainManager.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        String strSavePath = CacheSettingUtil.getStoragePathInSP(context);
        if (strSavePath == null || strSavePath.length() <= 0) {
            strSavePath = CacheSettingUtil.convertDisk2FullPath(context.getFilesDir().getAbsolutePath());
        }
        sContext = context;
        sMainManager = new DownloadMainManager(context, strSavePath, UtilBase.getVersionName());
        EventBus.getDefault().register(sMainManager);
    }
}
