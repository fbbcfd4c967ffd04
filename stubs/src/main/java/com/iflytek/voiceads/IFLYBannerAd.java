// Stand-in for the iFLYTEK banner (com.iflytek.voiceads.IFLYBannerAd): a picture strip made from
// stubserver/ads/ifly_banner.json (image, show_url, click_url, landing). loadAd answers on the main
// thread (onAdReceive or onAdFailed); showAd shows the picture and reports the show (onAdExposure);
// a tap reports the click, opens the landing page and tells onAdClick.
package com.iflytek.voiceads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubAds;

public class IFLYBannerAd extends FrameLayout {

    private final String adUnitId;
    private final Map<String, String> parameters = new HashMap<>();
    private final ImageView image;
    private IFLYAdListener listener;
    private JSONObject data;
    private boolean destroyed;

    private IFLYBannerAd(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (data == null) {
                return;
            }
            StubAds.ping(data.optString("click_url", ""));
            String landing = data.optString("landing", "");
            if (!landing.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no browser: the tap is still reported
                }
            }
            if (listener != null) {
                listener.onAdClick();
            }
        });
    }

    public static IFLYBannerAd createBannerAd(Context context, String adUnitId) {
        return new IFLYBannerAd(context, adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Does nothing here, so the picture just fills the view's own layout; the SDK's banner takes
     * its size from this call.
     */
    public void setAdSize(IFLYAdSize size) {
    }

    /**
     * Kept but never read here, unlike the SDK, where these parameters shape the ad request.
     */
    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void loadAd(IFLYAdListener listener) {
        this.listener = listener;
        StubAds.background(() -> {
            final JSONObject loaded = StubAds.data("ifly_banner");
            StubAds.main(() -> {
                if (destroyed || this.listener == null) {
                    return;
                }
                if (loaded == null) {
                    this.listener.onAdFailed(new AdError(70500));
                } else {
                    data = loaded;
                    this.listener.onAdReceive();
                }
            });
        });
    }

    public void showAd() {
        if (data == null || destroyed) {
            return;
        }
        StubAds.loadImage(data.optString("image", ""), image);
        StubAds.ping(data.optString("show_url", ""));
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
