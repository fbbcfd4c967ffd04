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
 * The ad before a film. The screen keeps the player paused until the callback gets "resumePlay",
 * which is sent whenever the ad ends: closed, skipped, timed out or failed. "ADS_ALL_COMPLETE" is
 * passed on when a creator reports that the ad ran to its end, so the screen can record the show.
 */
public class VideoPreAdCtr extends AdBaseController {

    private WeakReference<ViewGroup> adRootRef;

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

    /**
     * Hides the ad's frame and lets the film play.
     */
    @Override
    protected void onAdClosed() {
        ViewGroup adRoot = adRootRef == null ? null : adRootRef.get();
        if (adRoot != null) {
            adRoot.setVisibility(View.GONE);
        }
        callback("resumePlay");
    }

    @Override
    public Object doSomething(@NonNull String action, @NonNull Object... args) {
        if (ADS_ALL_COMPLETE.equals(action)) {
            return callback(ADS_ALL_COMPLETE);
        }
        return super.doSomething(action, args);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
