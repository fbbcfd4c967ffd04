/*
 * Loads a banner ad from the SDK and places it in a parent view. createAdImpl creates the banner
 * for the configured ad unit, starts loading with this object as the SDK listener, and attaches
 * the banner at once if showAd already supplied a parent. Because showAd stores its parent even
 * when the banner does not exist yet, the banner is attached by whichever of the two calls runs
 * last. SDK callbacks are passed on by name to the display listener, and failure or close detaches
 * the banner from its parent.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.IFLYAdSize;
import com.iflytek.voiceads.IFLYBannerAd;

public class IFLYBannerAdCreator extends IFLYAdCreator implements IFLYAdListener {
    private ViewGroup viewGroup;
    private IFLYBannerAd bannerAd;

    public IFLYBannerAdCreator(AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        // The parent is stored before this check so that a later createAdImpl can still attach the
        // banner.
        if (viewGroup == null || bannerAd == null)
            return;
        // The parent is checked again inside the lock so two callers cannot both add the banner,
        // and the container's other views are removed so it holds only the banner.
        if (bannerAd.getParent() == null) {
            synchronized (this) {
                if (bannerAd != null) {
                    if (bannerAd.getParent() == null) {
                        viewGroup.removeAllViews();
                        viewGroup.addView(bannerAd);
                    }
                }
            }
        }
    }

    @Override
    public void closeAd() {
        if (bannerAd != null) {
            if (bannerAd.getParent() != null && bannerAd.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerAd.getParent()).removeAllViews();
            }
            bannerAd.destroy();
        }
    }

    @Override
    public void createAdImpl(Context context, OnAdDisplayListener listener) {
        this.listener = listener;
        bannerAd = IFLYBannerAd.createBannerAd(context, getAdId("ad_filmlist_open", "582A902DD31ADB92E177E7F485F32F3B"));
        bannerAd.setAdSize(IFLYAdSize.BANNER);
        bannerAd.setParameter("debug_mode", "true");
        bannerAd.setParameter("download_alert", "true");
        // The SDK reports back through this class's IFLYAdListener methods.
        bannerAd.loadAd(this);
        if (viewGroup != null) {
            showAd(viewGroup);
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAdReceive() {
        // On receipt the banner is shown if it still exists and is otherwise treated like a close;
        // in both cases onAdReceive is passed on.
        if(bannerAd != null){
            bannerAd.showAd();
        } else {
            onAdClose();
        }
        doSomething("onAdReceive");
    }

    @Override
    public void onConfirm() {
        doSomething("onAdConfirm");
    }

    @Override
    public void onCancel() {
        doSomething("onAdCancel");
    }

    @Override
    public void onAdFailed(AdError adError) {
        onAdClose();
    }

    @Override
    public void onAdClick() {
        doSomething("onAdClicked");
    }

    @Override
    public void onAdClose() {
        if (bannerAd != null && bannerAd.getParent() != null &&bannerAd.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAd.getParent()).removeAllViews();
        }
    }

    @Override
    public void onAdExposure() {
        doSomething("onAdExposure");
    }
}
