/*
 * Contract for an ad provider. It hooks into the application's attach and create steps, shuts down
 * on exit, and builds an AdContainer for a given AdInfo, or returns null.
 */
package com.quamevan.player.common.ad.util;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;

public interface AdContainerHolder {
    void onAppCreate(Application application);
    void onAppAttachBaseContext(Application application, Context base);
    void exit();
    @Nullable AdContainer instanceAdContainer(OnAdDisplayListener adDisplayListener, AdInfo adInfo);
}
