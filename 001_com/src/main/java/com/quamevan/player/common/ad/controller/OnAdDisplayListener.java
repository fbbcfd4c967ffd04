package com.quamevan.player.common.ad.controller;

/**
 * Receives the events of a displayed ad by name ("onDisplaying", "onAdExposure", "onAdReceive",
 * "onAdClicked", "onAdFailed"/"onFailed", "onAdClosed"/"onClosed", "onSkipped", "onFinished",
 * "onTerminated", ...), with the event's own arguments, e.g. the Throwable of a failure.
 */
public interface OnAdDisplayListener {
    Object doSomething(String action, Object... args);
}
