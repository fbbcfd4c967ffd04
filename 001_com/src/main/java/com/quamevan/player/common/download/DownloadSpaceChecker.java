package com.quamevan.player.common.download;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Free space where downloads go.
 */
public class DownloadSpaceChecker {
    /**
     * Below this many free bytes downloads and the play cache are short of room: 100 MB, the same
     * bound as CacheSettingUtil.isEnoughRoomDefaultPath.
     */
    public static final long MIN_SPACE_SIZE = 100L * 1024 * 1024;

    private Context mContext;

    public DownloadSpaceChecker(Context context) {
        mContext = context;
    }

    /**
     * Free bytes where the cache path chosen in the settings lies, or, before one is chosen, where
     * the app's files are.
     */
    public long getFreeSpaceSize() {
        String strPath = CacheSettingUtil.getStoragePathInSP(mContext);
        if (strPath == null || strPath.length() <= 0) {
            strPath = mContext.getFilesDir().getAbsolutePath();
        }
        return getFreeExternalSize(strPath);
    }

    public long getMinSpaceSize() {
        return MIN_SPACE_SIZE;
    }

    /**
     * Free bytes on the storage holding the path (or its nearest existing parent), 0 when unknown.
     */
    public static long getFreeExternalSize(String path) {
        File file = path == null ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            return new StatFs(file.getAbsolutePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
