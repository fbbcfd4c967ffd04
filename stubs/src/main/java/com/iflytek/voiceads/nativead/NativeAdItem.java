// Stand-in for one iFLYTEK native ad (com.iflytek.voiceads.nativead.NativeAdItem), made by the
// SDK's NativeAdLoader from an entry of "ads": {"title", "sub_title", "image", "img_urls": [...],
// "landing_url", "impr_url": [...], "click_url": [...]}. onExposured reports the show once the view
// is on screen; onClicked opens the landing page and reports the click once, after the show.
package com.iflytek.voiceads.nativead;

import android.content.Context;
import android.view.View;

import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.iflytek.voiceads.data.AdConfig;
import com.iflytek.voiceads.request.ClickHandler;
import com.iflytek.voiceads.utils.CommonUtils;
import com.iflytek.voiceads.utils.StatsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAdItem extends NativeADDataRef {

    private final Context context;
    private final JSONObject ad;
    private final AdConfig adConfig;
    private final IFLYNativeListener listener;
    private boolean exposured;
    private boolean clicked;

    public NativeAdItem(Context context, JSONObject ad, JSONObject template, JSONObject extra,
                        AdConfig adConfig, IFLYNativeListener listener) {
        this.context = context.getApplicationContext();
        this.ad = ad;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return ad.optString("title");
    }

    @Override
    public String getSubTitle() {
        return ad.optString("sub_title");
    }

    @Override
    public String getImage() {
        return ad.optString("image");
    }

    @Override
    public List<String> getImgUrls() {
        List<String> urls = new ArrayList<>();
        JSONArray array = ad.optJSONArray("img_urls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.optString(i));
            }
        }
        return urls;
    }

    @Override
    public boolean onExposured(View view) {
        if (exposured) {
            return true;
        }
        if (!CommonUtils.isViewVisibleOnScreen(context, view)) {
            return false;
        }
        exposured = true;
        StatsUtil.reportUrls(context, ad.optJSONArray("impr_url"));
        return true;
    }

    @Override
    public boolean isExposured() {
        return exposured;
    }

    @Override
    public boolean onClicked(View view) {
        String landing = ad.optString("landing_url");
        if (!landing.isEmpty()) {
            ClickHandler.open(view != null ? view.getContext() : context, landing, null, null, null);
        }
        if (exposured && !clicked) {
            clicked = true;
            StatsUtil.reportUrls(context, ad.optJSONArray("click_url"));
        }
        return clicked;
    }
}
