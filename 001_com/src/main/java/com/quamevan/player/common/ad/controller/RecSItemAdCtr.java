/*
 * Ad controller for the recommended-item slot whose overrides all do nothing. Each query returns
 * null or false, and each lifecycle callback is empty.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class RecSItemAdCtr extends AdBaseController {
    /**
     * Returns null for any method called through the proxy.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup view, int value, int keyboardTop) {

    }

    @Nullable
    @Override
    public Object doSomething(String action, Object... arg) {
        return null;
    }

    /**
     * Returns false for every context and container, without touching either.
     */
    @Override
    public boolean createAdContainer(Context context, AdContainer ad) {
        return false;
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup recommend_s_container, Object... arg) {

    }

    @Override
    protected void onAdFailed(Throwable t) {

    }

    @Override
    protected void onAdClosed() {

    }

    @Override
    public String getAdType() {
        return null;
    }
}
