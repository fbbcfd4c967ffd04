// Stand-in for the iFLYTEK download database (com.iflytek.voiceads.update.db.DownloadDbHelper):
// the records of DownloadStore.
package com.iflytek.voiceads.update.db;

import android.content.Context;

import com.iflytek.voiceads.update.download.DownloadInfo;
import com.iflytek.voiceads.update.download.DownloadStore;

public class DownloadDbHelper {

    public DownloadDbHelper(Context context) {
    }

    public void save(DownloadInfo info) {
        DownloadStore.put(info);
    }

    public void update(DownloadInfo info) {
        DownloadStore.put(info);
    }

    public void delete(long id) {
        DownloadStore.remove(id);
    }
}
