package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

/**
 * The ad in a film's brief, under its synopsis. A closed or failed ad leaves no empty frame.
 */
public class VideoBrefAdCtr extends FrameAdCtr {

    @NonNull
    @Override
    public String getAdType() {
        return AdManager.AD_TYPE_PLAY_BREF;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return ad.createPlayRefAdContainer(context);
    }
}
