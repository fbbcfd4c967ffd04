/*
 * Each call extracts one archive on a new thread and reports through postEvent, so results arrive
 * as events rather than return values.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.AppMessage;

import java.util.ArrayList;

/**
 * Extracts the 7z archive of a data update. Events: 1209 start, 1210 progress, 1211 failed,
 * 1212 done with the path of the extracted file (the database, or the SQL of an increment).
 */
public class UnzipDB extends UpdateDBBase {

    public static class UnzipParam {
        public String mZipFile;
        public String mDestFolder;
    }

    public UnzipDB(Context context) {
        super(context);
    }

    public void unzipInThread(final UnzipParam param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postEvent(AppMessage.MSG_UPDATEDB_UNZIP_START, null);
                ArrayList<String> outList = new ArrayList<>();
                // Progress events are posted from the worker thread as the extractor reports each
                // percentage.
                int status = FileFunction.decompressfor7Z(getContext(), param.mZipFile,
                        com.quamevan.player.base.R.raw.sevenzipa, param.mDestFolder, outList,
                        new FileFunction.progressCallback() {
                            @Override
                            public void progress(int percent) {
                                postEvent(AppMessage.MSG_UPDATEDB_UNZIPING, percent);
                            }
                        });
                // Success needs status 0 and at least one extracted file; only the first output
                // path is reported.
                if (status == 0 && outList.size() > 0) {
                    // The step is recorded before the done event, so anything that reads it after
                    // that event sees the unzip as finished.
                    setPrefUpdateDBStep(UPDATE_STEP_UNZIP);
                    postEvent(AppMessage.MSG_UPDATEDB_UNZIP_SUCCESSED, outList.get(0));
                } else {
                    postEvent(AppMessage.MSG_UPDATEDB_UNZIP_FAILED, null);
                }
            }
        }).start();
    }
}
