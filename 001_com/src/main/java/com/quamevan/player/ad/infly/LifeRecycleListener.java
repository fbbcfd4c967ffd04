/*
 * Declares three lifecycle callbacks: pause, resume and destroy.
 */
package com.quamevan.player.ad.infly;

public interface LifeRecycleListener {
    void onPause();

    void onResume();

    void onDestroy();
}
