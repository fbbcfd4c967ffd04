package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

/**
 * The ad before a film. The screen keeps the player paused until the callback gets "resumePlay",
 * which is sent whenever the ad ends: closed, skipped, timed out or failed. "ADS_ALL_COMPLETE" is
 * passed on when a creator reports that the ad ran to its end, so the screen can record the show.
 */
public class VideoPreAdCtr extends FrameAdCtr {

    /**
     * A new controller each time: onDestroy stops a controller for good.
     */
    public static VideoPreAdCtr instance() {
        return new VideoPreAdCtr();
    }

    @NonNull
    @Override
    public String getAdType() {
        return AdManager.AD_TYPE_PLAY;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return ad.createPreAdContainer(context);
    }

    /**
     * Lets the film play once the frame is hidden.
     */
    @Override
    protected String closedAction() {
        return "resumePlay";
    }

    @Override
    public Object doSomething(@NonNull String action, @NonNull Object... args) {
        if (ADS_ALL_COMPLETE.equals(action)) {
            return callback(ADS_ALL_COMPLETE);
        }
        return super.doSomething(action, args);
    }
}
