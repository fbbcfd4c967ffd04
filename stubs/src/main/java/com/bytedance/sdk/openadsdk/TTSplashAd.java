// Stand-in for ByteDance's splash ad (com.bytedance.sdk.openadsdk.TTSplashAd): its view shows the
// picture with a skip button counting down the seconds of the data file; the end of the count is
// onAdTimeOver, the button onAdSkip, a tap on the picture onAdClicked.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
