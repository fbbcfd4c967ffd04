package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

/**
 * The ad over a paused film. Closing it, from its own close button or from the player, hides its
 * frame the way the player does when playback starts again.
 */
public class VideoPauseAdCtr extends FrameAdCtr {

    @NonNull
    @Override
    public String getAdType() {
        return AdManager.AD_TYPE_PAUSE;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return ad.createPauseAdContainer(context);
    }

    @Override
    protected void hideFrame(ViewGroup adRoot) {
        adRoot.setVisibility(View.INVISIBLE);
    }
}
