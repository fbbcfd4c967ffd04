// Stand-in for YunGao's native ad manager (com.yungao.jhsdk.manager.AdViewNativeManager):
// requestAd answers on the main thread with the ad of stubserver/ads/yungao.json, as many times
// as asked, or onAdFailed when there is no data.
package com.yungao.jhsdk.manager;

import android.content.Context;

import com.yungao.jhsdk.interfaces.AdViewNativeListener;
import com.yungao.jhsdk.model.natives.NativeAdModel;

import org.json.JSONObject;

import java.util.ArrayList;

import stubserver.StubAds;

public final class AdViewNativeManager extends AdViewManager {

    private static final AdViewNativeManager INSTANCE = new AdViewNativeManager();

    public static AdViewNativeManager getInstance(Context context) {
        return INSTANCE;
    }

    public void requestAd(Context context, final String adId, final int count, final AdViewNativeListener listener) {
        StubAds.background(() -> {
            final JSONObject data = StubAds.data("yungao");
            StubAds.main(() -> {
                if (data == null) {
                    listener.onAdFailed(adId);
                    return;
                }
                ArrayList<NativeAdModel> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new NativeAdModel(data));
                }
                listener.onAdRecieved(adId, ads);
            });
        });
    }
}
