// Stand-in for ByteDance's ad SDK entry (com.bytedance.sdk.openadsdk.TTAdSdk): init() keeps the
// config; the manager's loads fail with an error until init() has run. Ads come from the data file
// stubserver/ads/bytedance.json (see stubserver.StubAds).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static volatile TTAdConfig sConfig;
    private static final TTAdManager MANAGER = new StandInAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        sConfig = config;
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isInitialised() {
        return sConfig != null;
    }
}
