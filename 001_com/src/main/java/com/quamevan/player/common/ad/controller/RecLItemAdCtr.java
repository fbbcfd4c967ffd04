/*
 * Controls the ad shown as an item in a recommendation list. It reports a type taken from the
 * public adType field, which defaults to AdManager.AD_TYPE_REC. Its container is built through
 * AdContainer.createRecItemAdContainer. A failure closes the ad and then forwards the error to
 * callback under the name "onAdFailed". Layout changes and ad creation do nothing here.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

import java.lang.reflect.Method;

public class RecLItemAdCtr extends AdBaseController {

    public boolean enable = true;
    public String adType = AdManager.AD_TYPE_REC;

    @NonNull
    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer adContainer) {
        return adContainer.createRecItemAdContainer(context);
    }

    @Override
    public void onLayoutChanged(ViewGroup adRoot, int w, int h) {

    }

    @Override
    protected void onAdCreated(AdContainer ctr, ViewGroup adRoot, Object... args) {


    }

    @Override
    protected void onAdFailed(Throwable error) {
        closeAd(0);
        callback("onAdFailed", error);
    }

    @Override
    protected void onAdClosed() {
        // getAd() can be null when no ad was produced, and in that case there is nothing to
        // release.
        if (getAd() != null) {
            AdUtil.Companion.closeAd(getAd());
        }
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        // Every call routed here returns null and has no other effect.
        return null;
    }
}
