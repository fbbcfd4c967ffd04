// Part of the ByteDance ad SDK stand-in: the manager and loader behind TTAdSdk.getAdManager().
// Loads read stubserver/ads/bytedance.json off the main thread and answer on the main thread;
// no data, or no TTAdSdk.init(), answers onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubAds;

/**
 * Asks for no permissions here and does nothing else, unlike the SDK, which requests the runtime
 * permissions it still lacks.
 */
class StandInAdManager implements TTAdManager {

    static final String DATA = "bytedance";
    static final int ERROR_NOT_INITIALISED = 40000;
    static final int ERROR_NO_AD = 20001;

    @Override
    public TTAdNative createAdNative(final Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
                final int count = Math.max(1, adSlot == null ? 1 : adSlot.getAdCount());
                StubAds.background(() -> {
                    final JSONObject data = StubAds.data(DATA);
                    StubAds.main(() -> {
                        if (!TTAdSdk.isInitialised()) {
                            listener.onError(ERROR_NOT_INITIALISED, "TTAdSdk is not initialised");
                        } else if (data == null) {
                            listener.onError(ERROR_NO_AD, "no ad");
                        } else {
                            List<TTFeedAd> ads = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                ads.add(new StandInFeedAd(context, data));
                            }
                            listener.onFeedAdLoad(ads);
                        }
                    });
                });
            }

            // The timeout argument is ignored here, so onTimeout is never called; the SDK calls
            // onTimeout when the splash load runs past that many milliseconds.
            @Override
            public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
                StubAds.background(() -> {
                    final JSONObject data = StubAds.data(DATA);
                    StubAds.main(() -> {
                        if (!TTAdSdk.isInitialised()) {
                            listener.onError(ERROR_NOT_INITIALISED, "TTAdSdk is not initialised");
                        } else if (data == null) {
                            listener.onError(ERROR_NO_AD, "no ad");
                        } else {
                            listener.onSplashAdLoad(new StandInSplashAd(context, data));
                        }
                    });
                });
            }
        };
    }

    @Override
    public void requestPermissionIfNecessary(Context context) {
    }
}
