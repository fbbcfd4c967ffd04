package com.quamevan.player.common.download;

import android.os.StatFs;

import java.io.File;

/**
 * Free space where downloads go.
 */
public class DownloadSpaceChecker {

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
