package com.quamevan.player.common.ad.controller;

import android.support.annotation.NonNull;

import com.quamevan.player.common.ad.util.AdManager;

/**
 * The ad shown before a live channel plays; it behaves like the ad before a film.
 */
public class VideoLivePreAdCtr extends VideoPreAdCtr {

    @NonNull
    @Override
    public String getAdType() {
        return AdManager.AD_TYPE_LIVE;
    }
}
