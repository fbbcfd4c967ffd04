/*
 * Adapts the XPand ad creators to AdContainer. Splash, pre-roll and pause placements each build a
 * new creator and start its load, while list items keep one unless it is missing or failed. The
 * single creator field is the only state. Showing, pausing, resuming, exposure, close and destroy
 * all go to whichever creator was built last, and they do nothing before one exists. The open
 * variants and openedNoRemove do nothing. Video, full-screen and video-float placements return
 * false to report that they are not supported.
 */
package com.quamevan.player.ad.xpand

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer

open class XPandAdContainer(adInfo: AdInfo?) : AdContainer(adInfo) {
    private var creator: XPandAdCreatorBase? = null

    override val sdkName: String
        get() = "XPand"

    override val sdkVer: String
        get() = "1.0"

    override fun open() {

    }

    override fun open(showLoadingView: Boolean) {

    }

    /**
     * Unlike the ByteDance container, this shows the ad at once, so a create call must come first;
     * a view passed earlier is dropped.
     */
    override fun setParentView(parentView: ViewGroup) {
        creator?.apply {
            this.showAd(parentView)
        }
    }

    override fun openedNoRemove() {

    }

    /**
     * Only the creator is closed; the base close is not called here.
     */
    override fun close() {
        creator?.apply {
            closeAd()
        }
    }

    /**
     * The stored listener is the one that later create calls pass to createAd.
     */
    override fun setOnAdDisplayListener(listener: OnAdDisplayListener) {
        this.listener = listener
    }

    override val isDisplaying: Boolean
        get() = super.isDisplaying

    override val isBeforeDisplaying: Boolean
        get() = super.isBeforeDisplaying

    override fun createBannerAdContainer(context: Context): Boolean {
        return super.createBannerAdContainer(context)
    }

    override fun createSplashAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            creator = XPandAdSpCreator(adInfo).apply {
                this.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createPreAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            creator = XPandAdVideoPreCreator(adInfo).apply {
                this.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createPauseAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            creator = XPandAdPauseCreator(adInfo).apply {
                this.createAd(context, listener)
            }
            return true
        }
        return false
    }

    /**
     * Returns false without touching adInfo, so the caller knows this placement is not offered.
     */
    override fun createVideoAdContainer(context: Context): Boolean {
        return false
    }

    override fun createFullScreenAdContainer(context: Context): Boolean {
        return false
    }

    override fun createListItemAdContainer(context: Context): Boolean {
        if (null != adInfo) {
            // The creator is checked once without the lock and again inside it, so two concurrent
            // calls don't both build a new item creator.
            if (null == creator || creator!!.failed) {
                synchronized(this) {
                    if (null == creator || creator!!.failed) {
                        creator = XPandAdItemCreator(adInfo)
                        creator?.createAd(context, listener) ?: return false
                    }
                }
            }
            return true
        }
        return false
    }

    override fun createVideoFloatAdContainer(context: Context): Boolean {
        return false
    }

    override fun doSomething(obj: Any, action: String, vararg parameterTypes: Any): Any? {
        return super.doSomething(obj, action, *parameterTypes)
    }

    override fun onPause() {
        creator?.apply {
            onPause()
        }
    }

    override fun onResume() {
        creator?.apply {
            onResume()
        }
    }

    /**
     * Destroy closes the creator the same way close does.
     */
    override fun onDestroy() {
        creator?.apply {
            closeAd()
        }
    }

    override fun initPlugin(): Boolean {
        return true
    }

    override fun getSdkAppCode(): Int {
        return super.getSdkAppCode()
    }

    override fun getPluginAppCode(): Int {
        return super.getPluginAppCode()
    }

    override fun disableClick() {
        super.disableClick()
    }

    /**
     * Without a creator, the exposure notice is dropped.
     */
    override fun notifyAdExposure() {
        creator?.apply {
            notifyAdExposure()
        }
    }
}
