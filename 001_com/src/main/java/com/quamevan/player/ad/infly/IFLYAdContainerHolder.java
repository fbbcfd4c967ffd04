/*
 * Builds an AppAdContainer for an AdInfo and attaches the display listener before returning it, so
 * the container's create methods already hand that listener to their creators. The application
 * lifecycle hooks and exit have no work to do for this SDK.
 */
package com.quamevan.player.ad.infly;

import android.app.Application;
import android.content.Context;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdContainerHolder;

public class IFLYAdContainerHolder implements AdContainerHolder {
    @Override
    public AdContainer instanceAdContainer(OnAdDisplayListener listener, AdInfo info) {
        AppAdContainer adContainer = new AppAdContainer(info);
        adContainer.setOnAdDisplayListener(listener);
        return adContainer;
    }

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public void onAppAttachBaseContext(Application base, Context context) {

    }

    @Override
    public void exit() {

    }

}
