/*
 * Adapts the ByteDance SDK to AdContainer by picking a BDAdCreator subclass for each placement and
 * passing view attachment and closing on to it. Each create method returns false when adInfo is
 * null; otherwise it starts the load through createAd with the container's listener and returns
 * true. Splash, recommendation and pre-roll always replace the current creator, while list and
 * short-video items keep the existing one unless it is missing or failed. All placements share the
 * single bdAdCreator field, so setParentView and close act on whichever creator was built last.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer

class ByteDanceAdContainer(adInfo: AdInfo?) : AdContainer(adInfo) {
    private var bdAdCreator: BDAdCreator? = null

    override val sdkName: String
        get() = "ByteDance"

    override val sdkVer: String
        get() = "1.9.9.1"

    override fun createRecItemAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            // The field is replaced under the same lock that the item placements use for their
            // re-check, so those checks see a complete assignment.
            synchronized(this) {
                bdAdCreator = BDRecAdCreator(adInfo)
                bdAdCreator?.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createSplashAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            synchronized(this) {
                bdAdCreator = BDSpAdCreator(adInfo)
                bdAdCreator?.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createPreAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            synchronized(this) {
                bdAdCreator = BDPreAdCreator(adInfo)
                bdAdCreator?.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createListItemAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            // List items reuse the existing creator across calls. A new one is created only when
            // none exists or the current one failed, and the check is repeated under the lock.
            if (null == bdAdCreator || bdAdCreator!!.isFailed()) {
                synchronized(this) {
                    if (null == bdAdCreator || bdAdCreator!!.isFailed()) {
                        bdAdCreator = BDItemAdCreator(adInfo)
                        bdAdCreator?.createAd(context, listener)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Video float, banner, full-screen and video placements keep AdContainer's own behaviour.
     */
    override fun createVideoFloatAdContainer(context: Context): Boolean {
        return super.createVideoFloatAdContainer(context)
    }

    override fun createBannerAdContainer(context: Context): Boolean {
        return super.createBannerAdContainer(context)
    }

    override fun createFullScreenAdContainer(context: Context): Boolean {
        return super.createFullScreenAdContainer(context)
    }

    override fun createVideoAdContainer(context: Context): Boolean {
        return super.createVideoAdContainer(context)
    }

    override fun createSVItemAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            // Same reuse rule as list items: the creator is built only when none exists or it failed.
            if (null == bdAdCreator || bdAdCreator!!.isFailed()) {
                synchronized(this) {
                    if (null == bdAdCreator || bdAdCreator!!.isFailed()) {
                        bdAdCreator = BDSVAdCreator(adInfo)
                        bdAdCreator?.createAd(context, listener)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Before any create call bdAdCreator is null, so the parent view is ignored and not kept for
     * later.
     */
    override fun setParentView(parentView: ViewGroup) {
        bdAdCreator?.apply {
            setParentView(parentView)
        }
    }

    /**
     * The creator is closed first, then the base container.
     */
    override fun close() {
        bdAdCreator?.apply {
            closeAd()
        }
        super.close()
    }

    /**
     * Reports the plugin as ready without any setup step.
     */
    override fun initPlugin(): Boolean {
        return true
    }
}
