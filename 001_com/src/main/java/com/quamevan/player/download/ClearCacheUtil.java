package com.quamevan.player.download;

import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The files of the play cache (films played while they downloaded), asked of the download engine.
 */
public class ClearCacheUtil {
    private static List<String> sPathCacheList = new ArrayList<String>();

    /**
     * Asks the engine for the play cache (1301); it answers with the list of its files (1302),
     * which the asker hands to setPathCacheList.
     */
    public static void requestCachePath() {
        EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_CLEARCACHE_REQALL, null));
    }

    public static synchronized void setPathCacheList(List<String> listPath) {
        sPathCacheList = listPath == null ? new ArrayList<String>() : new ArrayList<String>(listPath);
    }
}
