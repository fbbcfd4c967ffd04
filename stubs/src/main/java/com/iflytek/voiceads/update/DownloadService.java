// Stand-in for the iFLYTEK SDK's download service (com.iflytek.voiceads.update.DownloadService):
// the stand-in's ads download nothing; a start is ended at once.
package com.iflytek.voiceads.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
