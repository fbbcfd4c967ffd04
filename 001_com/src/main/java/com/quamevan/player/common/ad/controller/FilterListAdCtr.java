package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

import java.lang.reflect.Method;

/**
 * The ad of one row in a film list (filter results, related films, search). The list sets the
 * slot with setAdType and its own callback with setAdCallback, which gets "onClosed" when the ad
 * closes or fails so the row can fold away.
 */
public class FilterListAdCtr extends AdBaseController {

    private String adType = AdManager.AD_TYPE_FILMLIST;

    @NonNull
    @Override
    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * The settings of a slot that the ad settings leave out: every default of AdInfo.
     */
    public AdInfo instanceAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.setType(adType);
        return adInfo;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return ad.createListItemAdContainer(context);
    }

    @Override
    public void onLayoutChanged(ViewGroup view, int width, int height) {

    }

    @Override
    protected void onAdCreated(AdContainer ad, ViewGroup adRoot, Object... args) {

    }

    @Override
    protected void onAdFailed(Throwable throwable) {
        closeAd(0);
    }

    @Override
    protected void onAdClosed() {
        callback("onClosed");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
