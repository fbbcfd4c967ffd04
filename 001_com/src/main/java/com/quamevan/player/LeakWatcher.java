package com.quamevan.player;

/**
 * Watches objects that should be garbage collected soon, e.g. destroyed fragments.
 */
public interface LeakWatcher {
    void watch(Object object);
}
