package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

/**
 * The ad after a film has played to its end; closing it hides its frame.
 */
public class VideoCompleteAdCtr extends FrameAdCtr {

    @NonNull
    @Override
    public String getAdType() {
        return AdManager.AD_TYPE_PLAY_COMPLETE;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return ad.createPlayCompleteAdContainer(context);
    }
}
