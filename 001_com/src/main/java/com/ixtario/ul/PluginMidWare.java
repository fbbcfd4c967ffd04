package com.ixtario.ul;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDKs' update check, run when an agent is initialised (XPandAdAgent.init,
 * XPandTaskAgent.init). The SDK is built into the host, so there is no code to fetch: the check
 * keeps the date of the last one, runs at most once a day unless forced, and logs it.
 */
public class PluginMidWare {
    private static final String SP_NAME = "XPAND_PLUGIN";
    private static final String SP_LAST_CHECK = "LAST_CHECK";
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * @param force check even when the last check was less than a day ago
     * @return true when a check ran, false when it was skipped
     */
    public static boolean checkUpdate(Context context, boolean force) {
        if (context == null) {
            XPandLog.e(new IllegalStateException("checkUpdate needs a context"));
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = preferences.getLong(SP_LAST_CHECK, 0L);
        if (!force && last > 0 && now - last < CHECK_INTERVAL) {
            XPandLog.d("checkUpdate: last check at", last);
            return false;
        }
        preferences.edit().putLong(SP_LAST_CHECK, now).apply();
        XPandLog.d("checkUpdate:", context.getPackageName(), "up to date");
        return true;
    }
}
