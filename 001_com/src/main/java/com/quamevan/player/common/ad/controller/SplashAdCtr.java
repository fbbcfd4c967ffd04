package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

/**
 * The full-screen ad at the app's start (ad_flash_open). The screen shows it over itself and goes
 * on when the callback gets "onAdClosed": after the countdown, a skip or a failure; the frame is
 * emptied and hidden by then.
 */
public class SplashAdCtr extends FrameAdCtr {

    @NonNull
    @Override
    public String getAdType() {
        return AdManager.AD_TYPE_FLASH;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return ad.createSplashAdContainer(context);
    }

    @Override
    protected void hideFrame(ViewGroup adRoot) {
        adRoot.removeAllViews();
        adRoot.setVisibility(View.GONE);
    }
}
