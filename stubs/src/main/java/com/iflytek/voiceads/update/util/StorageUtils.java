// Stand-in for the iFLYTEK storage check (com.iflytek.voiceads.update.util.StorageUtils).
package com.iflytek.voiceads.update.util;

import android.os.Environment;

public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
