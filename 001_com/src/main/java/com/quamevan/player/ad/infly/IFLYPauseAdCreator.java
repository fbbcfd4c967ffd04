/*
 * Builds the pause-screen ad from an iFLYTEK native ad by setting the inherited holder to an
 * anonymous NativeAdHolder. The holder names the ad unit through getAdId and the slot key
 * "ad_pause_open", and gives the layout to inflate. Its initAdView shows the picture and ties the
 * close button to closeAd.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.voiceads.NativeADDataRef;
import com.quamevan.player.ad.R;
import com.quamevan.player.common.ad.AdInfo;

/**
 * The ad over a paused film, from an iFLYTEK native ad: the picture with a close button.
 */
public class IFLYPauseAdCreator extends IFLYNativeAdCreator {

    public IFLYPauseAdCreator(Context context, AdInfo info) {
        super(info);
        holder = new NativeAdHolder() {
            @Override
            public String getAdUnitId() {
                return getAdId("ad_pause_open", "YOUR_IFLY_PAUSE_AD_UNIT_ID");
            }

            @Override
            public int getAdLayoutId() {
                return R.layout.ifly_ad_pause;
            }

            @Override
            public void initAdView(ViewGroup parent, View view, NativeADDataRef dataRef) {
                showPicture(parent, view, dataRef);
                // The view comes from the inflated ifly_ad_pause, so that layout needs an ad_close
                // view, or this call throws a NullPointerException.
                view.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAd();
                    }
                });
            }
        };
    }
}
