/*
 * Short-video variant of the native creator: it reuses the cached ad across calls, requests with a
 * fixed ad id, and swaps in its own image layout while keeping the shared video layout.
 */
package com.quamevan.player.ad.yungao

import com.quamevan.player.ad.R
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

class YunGSvAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) : YunGNativeAdCreator(adInfo, listener) {
    override fun shouldReuse(): Boolean {
        return true
    }

    override fun getAdID(): String {
        return "YUNGAO_AD_ID"
    }

    override fun getLayoutId(type: Int): Int {
        return when (type) {
            1 -> R.layout.yg_item_sv
            0 -> R.layout.yg_native_ad_video_item
            else -> R.layout.yg_item_sv
        }
    }
}
