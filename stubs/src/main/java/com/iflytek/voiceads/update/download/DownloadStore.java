// Stand-in for the iFLYTEK download records (com.iflytek.voiceads.update.download.DownloadStore):
// kept in memory for the process, shared with DownloadDbHelper.
package com.iflytek.voiceads.update.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadStore {

    static final Map<Long, DownloadInfo> RECORDS = new ConcurrentHashMap<>();

    public DownloadStore(Context context) {
    }

    public DownloadInfo getById(long id) {
        return RECORDS.get(id);
    }

    public DownloadInfo getByUrl(String url) {
        for (DownloadInfo info : RECORDS.values()) {
            if (info.getUrl() != null && info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    public ArrayList<DownloadInfo> getAll() {
        return new ArrayList<>(RECORDS.values());
    }

    public void close() {
    }

    /** For DownloadDbHelper. */
    public static void put(DownloadInfo info) {
        RECORDS.put(info.getId(), info);
    }

    public static void remove(long id) {
        RECORDS.remove(id);
    }
}
