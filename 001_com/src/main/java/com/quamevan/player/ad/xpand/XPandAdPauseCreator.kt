/*
 * Shows a pause-screen ad. showAd inflates xpand_ad_pause_v1 into the given group and loads the
 * response image without cache. It makes the whole view open the ad on click, and the close button
 * calls closeAd. A successful image load reports an exposure for _rep, and a failed load passes
 * its code to onAdFailed.
 */
package com.quamevan.player.ad.xpand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quamevan.player.ad.R
import com.quamevan.player.ad.xpand.XPandAdUtil.ADResponse
import com.quamevan.player.ad.xpand.XPandAdUtil.MaterialUrl
import com.quamevan.player.common.ad.AdInfo

class XPandAdPauseCreator(adInfo: AdInfo) : XPandAdCreator(adInfo) {


    override fun showAd(viewGroup: ViewGroup, rep: ADResponse) {

        val inflater = LayoutInflater.from(viewGroup.context)
        val adView = inflater.inflate(R.layout.xpand_ad_pause_v1, viewGroup, false)
        // The view is added after the group's existing children, and none of them are removed.
        viewGroup.addView(adView)

        // Both views must be in the layout, otherwise the non-null assertion throws.
        val imageView = adView.findViewById<ImageView>(R.id.ad_img)!!
        val btnView = adView.findViewById<ImageView>(R.id.ad_close)!!
        var adImg: MaterialUrl? = XPandAdUtil.getAdImage(rep)
        adImg?.run {
            // The observer is registered only when the image has a URL.
            this.u?.let { it ->
                registerObserver()
                loadNoCacheImg(imageView, it)
            }

        }

        adView.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {


                XPandAdUtil.onAdClick(v.context, rep, getAdID())
                reportAdClick(v.context, rep)
            }

        })

        btnView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {

                closeAd()
            }

        })
    }

    override fun onImageLoadEvent(event: XPandAdCreator.ImageLoadEvent) {
        if (event.code == 0) {

            reportAdExposure(_rep)

        } else {

            onAdFailed(event.code, event.desc)
        }
    }

    override fun closeAd() {


        // Runs the parent's close before unregistering the image observer.
        super.closeAd()
        unRegisterObserver()
    }



    override fun getAdID(): String {

        // The same slot ID is used whatever adInfo.type is.
        return "6AF045D58E444B82B745150078747573";
    }
}
