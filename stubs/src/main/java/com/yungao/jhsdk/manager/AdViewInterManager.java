// Stand-in for YunGao's Inter ad manager (com.yungao.jhsdk.manager.AdViewInterManager): the app only
// initialises it; it shows no ad.
package com.yungao.jhsdk.manager;

import android.content.Context;

public final class AdViewInterManager extends AdViewManager {

    private static final AdViewInterManager INSTANCE = new AdViewInterManager();

    public static AdViewInterManager getInstance(Context context) {
        return INSTANCE;
    }
}
