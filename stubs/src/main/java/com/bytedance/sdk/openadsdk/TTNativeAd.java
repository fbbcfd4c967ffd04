// Stand-in for ByteDance's native ad (com.bytedance.sdk.openadsdk.TTNativeAd). Once the app has
// registered its views, the ad reports its show when the container is on screen, and a tap on a
// click or creative view reports the click and opens the ad's landing page.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {
    String getTitle();

    String getDescription();

    List<TTImage> getImageList();

    int getImageMode();

    int getAppSize();

    /** The video view of a video ad (image mode TTAdConstant.IMAGE_MODE_VIDEO), else null. */
    View getAdView();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
