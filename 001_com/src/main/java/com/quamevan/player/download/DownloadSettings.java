package com.quamevan.player.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quamevan.player.common.download.CacheSettingUtil;

/**
 * Whether downloads may run now.
 */
public class DownloadSettings {

    /**
     * True on a connected Wi-Fi network, and on another connected network when the setting allows
     * downloads off Wi-Fi; false without a network.
     */
    public static boolean isAllowStartTask(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                || CacheSettingUtil.getAllowNonWifiInSP(context);
    }
}
