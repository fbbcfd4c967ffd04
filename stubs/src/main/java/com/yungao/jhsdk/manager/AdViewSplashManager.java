// Stand-in for YunGao's Splash ad manager (com.yungao.jhsdk.manager.AdViewSplashManager): the app only
// initialises it; it shows no ad.
package com.yungao.jhsdk.manager;

import android.content.Context;

public final class AdViewSplashManager extends AdViewManager {

    private static final AdViewSplashManager INSTANCE = new AdViewSplashManager();

    public static AdViewSplashManager getInstance(Context context) {
        return INSTANCE;
    }
}
