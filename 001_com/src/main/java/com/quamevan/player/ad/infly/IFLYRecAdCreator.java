/*
 * Builds a recommendation-list item from an iFLYTEK native ad by setting the inherited holder to a
 * NativeAdHolder for the "ad_rec_item" slot. Its initAdView shows the picture, then fills the
 * title and description views from the ad's title and sub-title.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.voiceads.NativeADDataRef;
import com.quamevan.player.ad.R;
import com.quamevan.player.common.ad.AdInfo;

/**
 * An item of the recommendation lists from an iFLYTEK native ad: picture, title and sub-title.
 */
public class IFLYRecAdCreator extends IFLYNativeAdCreator {

    public IFLYRecAdCreator(Context context, AdInfo info) {
        super(info);
        holder = new NativeAdHolder() {
            @Override
            public String getAdUnitId() {
                return getAdId("ad_rec_item", "YOUR_IFLY_REC_AD_UNIT_ID");
            }

            @Override
            public int getAdLayoutId() {
                return R.layout.ifly_ad_item_rec;
            }

            @Override
            public void initAdView(ViewGroup parent, View view, NativeADDataRef dataRef) {
                // After the picture, the ad_title and ad_desc views of ifly_ad_item_rec take the
                // ad's texts, so both views must exist in that layout.
                showPicture(parent, view, dataRef);
                ((TextView) view.findViewById(R.id.ad_title)).setText(dataRef.getTitle());
                ((TextView) view.findViewById(R.id.ad_desc)).setText(dataRef.getSubTitle());
            }
        };
    }
}
