package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.AppMessage;

/**
 * Joins the downloaded parts of a data update into one archive. An update fetched over HTTP comes
 * as one file, which is already the whole archive.
 * Events: 1205 start, 1206 progress, 1207 failed, 1208 done with the archive's path.
 */
public class MergeDB extends UpdateDBBase {

    public static class MergeParam {
        public String mSrcFile;
    }

    public MergeDB(Context context) {
        super(context);
    }

    public void MergeInThread(final MergeParam param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postEvent(AppMessage.MSG_UPDATEDB_MERGE_START, null);
                if (FileFunction.fileIsExists(param.mSrcFile)) {
                    postEvent(AppMessage.MSG_UPDATEDB_MERGING, 100);
                    setPrefUpdateDBStep(UPDATE_STEP_MERGE);
                    postEvent(AppMessage.MSG_UPDATEDB_MERGE_SUCCESSED, param.mSrcFile);
                } else {
                    postEvent(AppMessage.MSG_UPDATEDB_MERGE_FAILED, null);
                }
            }
        }).start();
    }
}
