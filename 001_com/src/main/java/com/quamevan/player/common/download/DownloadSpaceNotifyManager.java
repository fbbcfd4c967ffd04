package com.quamevan.player.common.download;

import java.util.HashSet;
import java.util.Set;

/**
 * The init URLs whose task has already asked for a free-space check, so that each task asks once
 * while it runs.
 */
public class DownloadSpaceNotifyManager {
    private final Set<String> mUrls = new HashSet<String>();

    public synchronized boolean isExist(String strInitUrl) {
        return mUrls.contains(strInitUrl);
    }

    public synchronized void addNotify(String strInitUrl) {
        mUrls.add(strInitUrl);
    }

    public synchronized void removeNotify(String strInitUrl) {
        mUrls.remove(strInitUrl);
    }
}
