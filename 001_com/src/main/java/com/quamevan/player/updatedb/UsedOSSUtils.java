/*
 * Saves and reads one boolean, which records whether update downloads use OSS, in the private
 * preferences file WM_UPDATEDB_OSS; reads return false until it is set.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.content.SharedPreferences;

public class UsedOSSUtils {
    private static final String WM_UPDATEDB_OSS = "WM_UPDATEDB_OSS";
    private static final String WM_UPDATEDB_USEDOSS = "WM_UPDATEDB_USEDOSS";

    /**
     设置使用OSS，下载使用OSS
     @param context 上下文
     @param bUsed true ：使用OSS
     */
    public static void setUsedOSS(Context context, boolean bUsed)
    {
        SharedPreferences sp = context.getSharedPreferences(WM_UPDATEDB_OSS, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(WM_UPDATEDB_USEDOSS, bUsed);
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    public static boolean isUsedOSS(Context context)
    {
        boolean bUsed = false;
        SharedPreferences sp = context.getSharedPreferences(WM_UPDATEDB_OSS, Context.MODE_PRIVATE);
        bUsed = sp.getBoolean(WM_UPDATEDB_USEDOSS, false);

        return bUsed;
    }
}
