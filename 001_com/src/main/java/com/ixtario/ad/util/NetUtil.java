package com.ixtario.ad.util;

import android.content.Context;

/**
 * The ad SDK's network check, the app's own (com.quamevan.player.common.NetUtil).
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.quamevan.player.common.NetUtil.isNetworkAvailable(context);
    }
}
