package com.quamevan.player.common.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback again and again on its looper's thread, a given time after each run ends.
 */
public class TimerHandler extends Handler {

    public interface HandlerCallBack {
        void dosomthing();
    }

    public TimerHandler(Looper looper) {
        super(looper);
    }

    /**
     * Starts the timer: the callback runs nMillis from now, then nMillis after each run.
     */
    public void Sleep(final HandlerCallBack callBack, final int nMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.dosomthing();
                postDelayed(this, nMillis);
            }
        }, nMillis);
    }
}
