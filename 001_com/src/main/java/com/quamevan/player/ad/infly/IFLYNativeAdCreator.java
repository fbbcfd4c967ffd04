package com.quamevan.player.ad.infly;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.iflytek.voiceads.nativead.NativeAdLoader;
import com.quamevan.player.ad.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;

import java.util.List;

/**
 * A native ad of the iFLYTEK SDK, asked for once through NativeAdLoader and drawn by the holder
 * into the view the container hands over, whichever of the two comes first. Exposure is reported
 * once the drawn ad is on screen (and again on notifyAdExposure until it counts); a tap opens the
 * ad unless clicks are disabled.
 */
public class IFLYNativeAdCreator extends IFLYAdCreator implements IFLYNativeListener {
    /**
     * Which ad unit to ask and how to draw the ad; the plain creator shows the picture of a list
     * ad.
     */
    protected NativeAdHolder holder;
    private ViewGroup viewGroup;
    private View adView;
    private NativeADDataRef adData;
    private boolean requested;
    private boolean exposureTold;
    private boolean adClosed;

    public IFLYNativeAdCreator(AdInfo info) {
        super(info);
        holder = new NativeAdHolder() {
            @Override
            public String getAdUnitId() {
                return getAdId(adInfo.getType(), "YOUR_IFLY_NATIVE_AD_UNIT_ID");
            }

            @Override
            public int getAdLayoutId() {
                return R.layout.ad_item_list;
            }

            @Override
            public void initAdView(ViewGroup parent, View view, NativeADDataRef dataRef) {
                showPicture(parent, view, dataRef);
            }
        };
    }

    /**
     * Puts the drawn ad into the parent and loads its picture: the first of its pictures, else
     * its image.
     */
    void showPicture(ViewGroup parent, View view, NativeADDataRef dataRef) {
        parent.removeAllViews();
        parent.addView(view);
        List<String> urls = dataRef.getImgUrls();
        loadImage((ImageView) view.findViewById(R.id.ad_img),
                urls != null && !urls.isEmpty() ? urls.get(0) : dataRef.getImage());
    }

    @Override
    public void createAdImpl(Context context, OnAdDisplayListener onAdDisplayListener) {
        createNativeAd(context, onAdDisplayListener);
    }

    /**
     * Asks for the ad; false when it has been asked for already.
     */
    boolean createNativeAd(@NonNull Context context, OnAdDisplayListener onAdDisplayListener) {
        synchronized (this) {
            if (requested) {
                return false;
            }
            requested = true;
        }
        listener = onAdDisplayListener;
        NativeAdLoader loader = new NativeAdLoader(context, holder.getAdUnitId(), this);
        loader.requestAds(1);
        return true;
    }

    ViewGroup getViewGroup() {
        return viewGroup;
    }

    @Override
    public void showAd(ViewGroup parentView) {
        viewGroup = parentView;
        if (parentView != null && adData != null) {
            drawAd(parentView, adData);
        }
    }

    private void drawAd(final ViewGroup parent, final NativeADDataRef data) {
        adView = LayoutInflater.from(parent.getContext()).inflate(holder.getAdLayoutId(), parent, false);
        holder.initAdView(parent, adView, data);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDisableClick()) {
                    data.onClicked(v);
                }
                doSomething("onAdClicked");
            }
        });
        // Laid out first, so that the check sees where the ad is.
        parent.post(new Runnable() {
            @Override
            public void run() {
                reportAdExposure(parent);
            }
        });
    }

    /**
     * Reports the show of the drawn ad when it is on screen; the listener hears of it once.
     */
    void reportAdExposure(ViewGroup parent) {
        NativeADDataRef data = adData;
        if (data == null || adView == null || adView.getParent() != parent) {
            return;
        }
        if (data.onExposured(adView) && !exposureTold) {
            exposureTold = true;
            doSomething("onAdExposure");
        }
    }

    @Override
    void notifyAdExposure() {
        if (viewGroup != null) {
            reportAdExposure(viewGroup);
        }
    }

    @Override
    public void onADLoaded(List<? extends NativeADDataRef> ads) {
        if (ads == null || ads.isEmpty()) {
            doSomething("onAdFailed", new Throwable("No native ad"));
            return;
        }
        adData = ads.get(0);
        if (adClosed) {
            return;
        }
        doSomething("onAdReceive");
        if (viewGroup != null) {
            drawAd(viewGroup, adData);
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        LogUtil.d("[AD]", "ifly native failed", adError.getErrorCode());
        doSomething("onAdFailed", new Throwable(adError.getErrorCode() + adError.getMessage()));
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
    public void closeAd() {
        adClosed = true;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        doSomething("onAdClosed");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        setDisableClick(true);
    }
}
