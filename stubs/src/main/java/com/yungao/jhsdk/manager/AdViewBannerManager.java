// Stand-in for YunGao's Banner ad manager (com.yungao.jhsdk.manager.AdViewBannerManager): the app only
// initialises it; it shows no ad.
package com.yungao.jhsdk.manager;

import android.content.Context;

public final class AdViewBannerManager extends AdViewManager {

    private static final AdViewBannerManager INSTANCE = new AdViewBannerManager();

    public static AdViewBannerManager getInstance(Context context) {
        return INSTANCE;
    }
}
