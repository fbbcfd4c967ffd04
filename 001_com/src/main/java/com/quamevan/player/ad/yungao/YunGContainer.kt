package com.quamevan.player.ad.yungao

import android.content.Context
import android.view.ViewGroup
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer

/**
 * YunGao's ads: the small-video list item. The ad is asked for when the controller gives the
 * item's view (setParentView); a valid ad already shown is drawn again from its cache.
 */
class YunGContainer(adInfo: AdInfo?) : AdContainer(adInfo) {
    private var creator: YunGAdCreator? = null
    private var context: Context? = null
    private var parentView: ViewGroup? = null

    override val sdkName: String
        get() = "YunGao"

    override val sdkVer: String
        get() = "1.0"

    override fun initPlugin(): Boolean {
        return true
    }

    override fun createSVItemAdContainer(context: Context): Boolean {
        if (adInfo == null) {
            return false
        }
        synchronized(this) {
            this.context = context
            if (creator?.isValid() != true) {
                creator = YunGSvAdCreator(adInfo, listener)
            }
        }
        return true
    }

    override fun setParentView(view: ViewGroup) {
        parentView = view
        val context = this.context ?: return
        creator?.createAdImpl(context, view)
    }

    override fun open() {
    }

    /**
     * Takes the ad out of its view and tells the controller.
     */
    override fun close() {
        parentView?.removeAllViews()
        parentView = null
        listener.doSomething("onAdClosed")
    }

    override fun onDestroy() {
        parentView?.removeAllViews()
        parentView = null
    }

    override fun onPause() {
    }

    override fun onResume() {
    }
}
