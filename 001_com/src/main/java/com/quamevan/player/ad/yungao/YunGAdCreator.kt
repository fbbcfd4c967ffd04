package com.quamevan.player.ad.yungao

import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

/**
 * One YunGao ad in a host view. createAdImpl gets the view at once, because YunGao's ads are
 * asked for when their place is known. handler is the looper thread's, which createAdImpl sets.
 */
abstract class YunGAdCreator(val adInfo: AdInfo?, val listener: OnAdDisplayListener?) {
    var handler: Handler? = null

    abstract fun getAdID(): String

    abstract fun createAdImpl(context: Context, viewGroup: ViewGroup)

    /**
     * Whether the ad can still be shown: it needs its slot settings.
     */
    open fun isValid(): Boolean {
        return adInfo != null
    }
}
