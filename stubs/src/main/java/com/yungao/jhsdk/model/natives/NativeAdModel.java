// Stand-in for YunGao's native ad (com.yungao.jhsdk.model.natives.NativeAdModel), made from the
// data file: onDisplay reports its show once, onClick reports the click and opens its landing page.
package com.yungao.jhsdk.model.natives;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import stubserver.StubAds;

public class NativeAdModel {

    private final JSONObject data;
    private boolean displayed;

    public NativeAdModel(JSONObject data) {
        this.data = data;
    }

    public String getTitle() {
        return data.optString("title", null);
    }

    public String getDescription() {
        return data.optString("description", null);
    }

    public String getImageUrl() {
        return data.optString("image", null);
    }

    public String getLogoUrl() {
        return data.optString("logo", null);
    }

    public String getAdLogoUrl() {
        return data.optString("ad_logo", null);
    }

    /** 0 a video ad, 1 a picture ad. */
    public int getAdType() {
        return data.optInt("ad_type", 1);
    }

    public void onDisplay(View view) {
        if (!displayed) {
            displayed = true;
            StubAds.ping(data.optString("show_url", ""));
        }
    }

    public void onClick(View view) {
        StubAds.ping(data.optString("click_url", ""));
        String landing = data.optString("landing", "");
        if (view != null && !landing.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no browser: the tap is still reported
            }
        }
    }
}
