/*
 * Delivers ad load results to an IFLYVideoAdListener on the main thread. Callers on any thread
 * post a code and payload through dispatch, and handleMessage casts the payload by that code.
 */
package com.iflytek.voiceads.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.VideoADDataRef;

import java.util.List;

public class AdEventHandler extends Handler {

    private IFLYVideoAdListener listener;

    public AdEventHandler() {
        // Binding to the main looper makes every listener callback run on the UI thread, whichever
        // thread calls dispatch.
        super(Looper.getMainLooper());
    }

    public void dispatch(int what, Object msg) {
        sendMessage(obtainMessage(what, msg));
    }

    public void setListener(IFLYVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 carries a list of VideoADDataRef and code 1 an AdError; any other code is
        // dropped.
        switch (msg.what) {
            case 0:
                List<VideoADDataRef> dataGroup = (List<VideoADDataRef>) msg.obj;
                listener.onAdLoaded(dataGroup);
                break;
            case 1:
                AdError exception = (AdError) msg.obj;
                listener.onAdFailed(exception);
                break;
        }
    }
}
