// Stand-in for YunGao's RewardVideo ad manager (com.yungao.jhsdk.manager.AdViewRewardVideoManager): the app only
// initialises it; it shows no ad.
package com.yungao.jhsdk.manager;

import android.content.Context;

public final class AdViewRewardVideoManager extends AdViewManager {

    private static final AdViewRewardVideoManager INSTANCE = new AdViewRewardVideoManager();

    public static AdViewRewardVideoManager getInstance(Context context) {
        return INSTANCE;
    }
}
