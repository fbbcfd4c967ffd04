/*
 * Native ad creator for list rows. Its holder inflates ad_item_list, picks the ad unit from the
 * AdInfo type, using the film-list unit for any unknown type, and fills the row image from the
 * first image url or else the single image. Items of type ad_related_open are not loaded in
 * createAdImpl; they load only when notifyAdExposure is called, using the Context held weakly
 * since construction.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.player.ad.R;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.lang.ref.WeakReference;

public class IFLYListItemAdCreator extends IFLYNativeAdCreator {
    /**
     * Held weakly so that a deferred load does not keep the creating Context alive; if it has been
     * collected, notifyAdExposure does nothing.
     */
    private WeakReference<Context> contextRef;

    protected IFLYListItemAdCreator(Context context, AdInfo adInfo) {
        super(adInfo);
        contextRef = new WeakReference<>(context);
        holder = new NativeAdHolder() {
            private ImageView img;

            @Override
            public int getAdLayoutId() {
                return R.layout.ad_item_list;
            }

            @Override
            public String getAdUnitId() {
                // ad_filmlist_open and any unknown type both resolve to the film-list ad unit.
                switch (adInfo.getType()) {
                    case "ad_filmlist_open":
                        return IFLYListItemAdCreator.this.getAdId("ad_filmlist_open",
                                "5EB03F7993D7E6430F61E8D584758626");
                    case "ad_related_open":
                        return IFLYListItemAdCreator.this.getAdId("ad_related_open", "F68C099C7C95B370B5E24A2F117BFE5E");
                    case "ad_search_open":
                        return IFLYListItemAdCreator.this.getAdId("ad_search_open", "C270E4EC5CA9955493ED602963494B1C");
                    default:
                        return IFLYListItemAdCreator.this.getAdId("ad_filmlist_open",
                                "5EB03F7993D7E6430F61E8D584758626");
                }
            }

            @Override
            public void initAdView(ViewGroup viewGroup, View view, NativeADDataRef nativeADDataRef) {
                // The container is emptied first so that a reused parent shows only this ad view.
                viewGroup.removeAllViews();
                viewGroup.addView(view);
                img = (ImageView) view.findViewById(R.id.ad_img);
                // The first entry of the image list is preferred; when the list is null or empty,
                // getImage() is used instead.
                if (nativeADDataRef.getImgUrls() != null && nativeADDataRef.getImgUrls().size() > 0) {
                    loadImage(img, (String) nativeADDataRef.getImgUrls().get(0));
                } else {
                    loadImage(img, nativeADDataRef.getImage());
                }
            }

        };
    }

    public void createAdImpl(Context context, OnAdDisplayListener onAdDisplayListener) {
        if(!adInfo.getType().equals("ad_related_open")) {
            super.createAdImpl(context, onAdDisplayListener);
        } else {
            notifyAdExposure();
        }
    }

    void notifyAdExposure() {
        if (adInfo.getType().equals("ad_related_open") && contextRef != null) {
            if (contextRef.get() != null) {
                // If createNativeAd returns false for the stored Context and a view group is
                // already set, exposure is reported for that group instead.
                if (!super.createNativeAd(contextRef.get(), listener)) {
                    if (getViewGroup() != null) {
                        reportAdExposure(getViewGroup());
                    }
                }
            }
        }
    }
}
