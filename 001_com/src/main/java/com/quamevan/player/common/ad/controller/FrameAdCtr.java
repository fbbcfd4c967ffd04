package com.quamevan.player.common.ad.controller;

import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * A slot whose ad sits in one frame of the screen: a failed ad closes, and a closed one hides its
 * frame and tells the screen (callback "onAdClosed" unless the slot names another action).
 */
public abstract class FrameAdCtr extends AdBaseController {

    private WeakReference<ViewGroup> adRootRef;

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
            hideFrame(adRoot);
        }
        callback(closedAction());
    }

    /** How the frame goes when the ad closes: it is gone. */
    protected void hideFrame(ViewGroup adRoot) {
        adRoot.setVisibility(View.GONE);
    }

    /** What the screen is told when the ad closes. */
    protected String closedAction() {
        return "onAdClosed";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
