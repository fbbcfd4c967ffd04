package com.quamevan.player.common.ad.controller;

import android.support.annotation.Nullable;

/**
 * The screen's side of an ad slot: the controller tells it what happens to the ad ("onAdFailed",
 * "onAdClosed", "onDisplaying", ...) and the screen may answer with a result.
 */
public interface AdCallback {
    @Nullable
    Object doSomething(String action, Object... args);
}
