package com.quamevan.player.download;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.quamevan.player.paly.download_base.DownloadDBManager;

/**
 * The storage-short notice as the player shows it: the buttons keep their own actions.
 */
public class NoSpaceDialog extends com.quamevan.player.download.view.NoSpaceDialog {

    public void showCleanDialog(Context context, DownloadDBManager.CacheFileSize cacheSize, FragmentManager fm) {
        showCleanDialog(context, cacheSize, fm, null, null);
    }
}
