// Stand-in for the iFLYTEK video ad (com.iflytek.voiceads.IFLYVideoAd): the SDK's public face of
// the VideoAdManager in the tree, which it wraps; it lives here for that reason, not in stubs/.
// loadAd asks for the ads (through the stand-in server, see config.ApiConstants), showAd plays one
// (batch index, clarity index, autoplay, screen mode, orientation) in getAdView().
package com.iflytek.voiceads;

import android.content.Context;
import android.view.View;

import com.iflytek.voiceads.video.VideoAdManager;

public class IFLYVideoAd {

    private final VideoAdManager manager;

    public IFLYVideoAd(Context context, String adUnitId, IFLYVideoAdListener listener, int videoType) {
        manager = new VideoAdManager(context, adUnitId, listener, videoType);
    }

    public void setParameter(String key, String value) {
        manager.putParam(key, value);
    }

    public void loadAd(int count) {
        manager.requestAds(count);
    }

    /** The player, or null once released. */
    public android.view.ViewGroup getAdView() {
        return manager.player;
    }

    public void showAd(int batchIndex, int clarityIndex, boolean autoPlay, int screenMode, int orientation) {
        manager.play(batchIndex, clarityIndex, autoPlay, screenMode, orientation);
    }

    public void setSkipVisibility(int visibility) {
        manager.setSkipVisibility(visibility);
    }

    public void onPause() {
        manager.pause();
    }

    public void onResume() {
        manager.resume();
    }

    public void releaseVideo() {
        manager.release();
    }
}
