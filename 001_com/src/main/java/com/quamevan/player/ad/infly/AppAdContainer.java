/*
 * Adapts the app's AdContainer contract to the ad SDK by choosing an IFLYAdCreator subclass for
 * each ad slot and delegating to it. Each create call goes through createAd, which stores the
 * creator both as the active creator and as the lifecycle listener, then starts loading with the
 * listener given through setOnAdDisplayListener. Later calls such as setParentView, close,
 * notifyAdExposure and the pause, resume and destroy hooks forward to whichever creator was stored
 * last, and do nothing while none exists. The full-screen and video-float slots build no creator.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.quamevan.player.common.ad.util.AdContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 讯飞广告
 */
public class AppAdContainer extends AdContainer {
    /**
     * Once createAd has run, this holds the same object as creator, kept under the lifecycle
     * interface for the pause, resume and destroy forwarding.
     */
    private LifeRecycleListener lifeRecycleListener;
    private IFLYAdCreator creator;

    public AppAdContainer(@Nullable AdInfo adInfo) {
        super(adInfo);
    }

    @Nullable
    @Override
    public Object doSomething(@NotNull Object tag, @NotNull String methodName, @NotNull Object... param) {
        // No method names are handled here; every call yields null.
        return null;
    }

    @NotNull
    @Override
    public String getSdkName() {
        return "IFLY";
    }

    @NotNull
    @Override
    public String getSdkVer() {
        return "3.1.0";
    }

    @Override
    public int getPluginAppCode() {
        return 0;
    }

    @Override
    public int getSdkAppCode() {
        return 0;
    }

    @Override
    public boolean initPlugin() {
        return true;
    }

    @Override
    public boolean createBannerAdContainer(@NotNull Context context) {
        // Banner, video, splash, native and pause creators replace any stored creator on every
        // call, unlike the list-style slots below.
        return createAd(context, new IFLYBannerAdCreator(getAdInfo()));
    }

    @Override
    public boolean createVideoAdContainer(@NotNull Context context) {
        return createAd(context, new IFLYVideoAdCreator(getAdInfo()));
    }

    @Override
    public boolean createFullScreenAdContainer(@NotNull Context context) {
        return true;
    }

    @Override
    public boolean createListItemAdContainer(@NotNull Context context) {
        AdInfo adInfo = getAdInfo();
        // Without AdInfo the list creator cannot choose its ad unit, so the call fails with false.
        if (adInfo == null) return false;
        // Under the container's lock, a creator is built only the first time; if any creator is
        // already stored, of whatever kind, the call just returns true and keeps it.
        synchronized (this) {
            if (creator == null) {
                return createAd(context, new IFLYListItemAdCreator(context, adInfo));
            }
        }
        return true;
    }

    @Override
    public boolean createRecItemAdContainer(@NotNull Context context) {
        AdInfo adInfo = getAdInfo();
        if (adInfo == null) return false;
        synchronized (this) {
            if (creator == null) {
                return createAd(context, new IFLYRecAdCreator(context, adInfo));
            }
        }
        return true;
    }

    @Override
    public boolean createSVItemAdContainer(@NotNull Context context) {
        AdInfo adInfo = getAdInfo();
        if (adInfo == null) return false;
        synchronized (this) {
            if (creator == null) {
                return createAd(context, new IFLYSVAdCreator(context, adInfo));
            }
        }
        return true;
    }

    @Override
    public boolean createSplashAdContainer(@NotNull Context context) {
        return createAd(context, new IFLYSplashAdCreator(getAdInfo()));
    }

    @Override
    public boolean createVideoFloatAdContainer(@NotNull Context context) {
        return false;
    }

    public boolean createNativeAdContainer(@NotNull Context context) {
        return createAd(context, new IFLYNativeAdCreator(getAdInfo()));
    }

    /**
     * Replaces any earlier creator and loads with the listener field of AdContainer, so
     * setOnAdDisplayListener must run before a create method for the creator to get that listener.
     */
    private boolean createAd(@NonNull Context context, IFLYAdCreator creator) {
        this.creator = creator;
        lifeRecycleListener = creator;
        this.creator.createAd(context, listener);
        return true;
    }

    @Override
    public boolean createPreAdContainer(@NotNull Context context) {
        // Pre-roll ads use the same video creator as createVideoAdContainer.
        return createVideoAdContainer(context);
    }

    @Override
    public boolean createPauseAdContainer(@NotNull Context context) {
        return createAd(context, new IFLYPauseAdCreator(context, getAdInfo()));
    }

    @Override
    public boolean isBeforeDisplaying() {
        return super.isBeforeDisplaying();
    }

    @Override
    public boolean isDisplaying() {
        return super.isDisplaying();
    }

    @Override
    public void disableClick() {
        if (creator != null) {
            creator.setDisableClick(true);
        }
    }

    @Override
    public void setParentView(@NotNull ViewGroup parentView) {
        // The creator places the ad into parentView; before any create method has run, this call
        // does nothing.
        if (creator != null) {
            creator.showAd(parentView);
        }
    }

    @Override
    public void setOnAdDisplayListener(@NotNull OnAdDisplayListener listener) {
        this.listener = listener;
    }

    @Override
    public void open() {
        super.open();
    }

    @Override
    public void openedNoRemove() {
        super.openedNoRemove();
    }

    @Override
    public void open(boolean remove) {
        super.open(remove);
    }

    @Override
    public void close() {
        if (creator != null) {
            creator.closeAd();
        }
    }

    @Override
    public void notifyAdExposure() {
        if (creator != null) {
            creator.notifyAdExposure();
        }
    }

    @Override
    public void onPause() {
        if (lifeRecycleListener != null) {
            lifeRecycleListener.onPause();
        }
    }

    @Override
    public void onResume() {
        if (lifeRecycleListener != null) {
            lifeRecycleListener.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Clicks are disabled before the creator is torn down, so the ad cannot react during
        // destruction.
        disableClick();
        if (lifeRecycleListener != null) {
            lifeRecycleListener.onDestroy();
        }
    }
}
