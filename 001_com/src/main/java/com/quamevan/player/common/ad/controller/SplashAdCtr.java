package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * The full-screen ad at the app's start (ad_flash_open). The screen shows it over itself and goes
 * on when the callback gets "onAdClosed": after the countdown, a skip or a failure; the frame is
 * emptied and hidden by then.
 */
public class SplashAdCtr extends AdBaseController {

    private WeakReference<ViewGroup> adRootRef;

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
    public void onLayoutChanged(ViewGroup view, int width, int height) {

    }

    @Override
    protected void onAdCreated(AdContainer ad, ViewGroup adRoot, Object... args) {
        adRootRef = new WeakReference<>(adRoot);
    }

    @Override
    protected void onAdFailed(Throwable throwable) {
        closeAd(0);
    }

    @Override
    protected void onAdClosed() {
        ViewGroup adRoot = adRootRef == null ? null : adRootRef.get();
        if (adRoot != null) {
            adRoot.removeAllViews();
            adRoot.setVisibility(View.GONE);
        }
        callback("onAdClosed");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
