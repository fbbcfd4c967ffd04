/*
 * Builds a small-video list item from an iFLYTEK native ad by setting the inherited holder to a
 * NativeAdHolder for the "ad_sv_item" slot. It uses the ad_item_list layout, and its initAdView
 * only shows the ad's picture, with no text and no close button.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.voiceads.NativeADDataRef;
import com.quamevan.player.ad.R;
import com.quamevan.player.common.ad.AdInfo;

/**
 * An item of the small-video list from an iFLYTEK native ad: its picture.
 */
public class IFLYSVAdCreator extends IFLYNativeAdCreator {

    public IFLYSVAdCreator(Context context, AdInfo info) {
        super(info);
        holder = new NativeAdHolder() {
            @Override
            public String getAdUnitId() {
                return getAdId("ad_sv_item", "YOUR_IFLY_SV_AD_UNIT_ID");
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
}
