/*
 * Holds the ad container, the listener and the failed flag, and turns each ad event into a named
 * call on the listener through doSomething. createAd stores the listener and then calls the
 * subclass's createAdImpl. showAd(viewGroup) stores and empties the container that onAdReceive
 * later fills.
 */
package com.quamevan.player.ad.xpand

import android.content.Context
import android.support.annotation.CallSuper
import android.view.ViewGroup
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdManager

abstract class XPandAdCreatorBase(var adInfo: AdInfo) {
    var viewGroup: ViewGroup? = null
    protected var listener: OnAdDisplayListener? = null
    @Volatile
    var failed: Boolean = false
    @get:JvmName("isDisableClick")
    var disableClick: Boolean = false
    abstract fun getAdID(): String
    abstract fun showAd(viewGroup: ViewGroup, rep: XPandAdUtil.ADResponse)
    abstract fun closeAd()
    open fun onResume() {}
    open fun onPause() {}
    open fun notifyAdExposure() {}

    @CallSuper
    open fun showAd(viewGroup: ViewGroup) {
        this.viewGroup = viewGroup
        viewGroup.removeAllViews()
        ToastUtils.debugShow("Set ad container!")
    }

    abstract fun createAdImpl(context: Context, listener: OnAdDisplayListener?)
    fun createAd(context: Context, listener: OnAdDisplayListener?) {
        // Stored first so that events raised while loading reach this listener.
        this.listener = listener
        createAdImpl(context, listener)
    }

    fun doSomething(action: String, vararg arg: Any): Any? {
        // Returns null and sends nothing when no listener is set.
        return listener?.doSomething(action, *arg)
    }

    fun getAdId(type: String, def: String): String {
        return AdManager.getAdId(type) ?: def
    }

    fun onAdReceive(rep: XPandAdUtil.ADResponse) {
        // If showAd(viewGroup) has not run yet, nothing is shown, but onAdReceive is still sent.
        viewGroup?.let {
            showAd(it, rep)
        }
        doSomething("onAdReceive")
    }

    @CallSuper
    open fun onAdFailed(code: Int, desc: String) {
        // Set before notifying. For example, code 3 with desc "timeout" reaches the listener as a
        // Throwable with message "3: timeout".
        failed = true
        doSomething("onAdFailed", Throwable("$code: $desc"))
    }

    fun onAdClicked() {
        doSomething("onAdClicked")
    }

    fun onAdClosed() {
        doSomething("onAdClosed")
    }

    fun onAdExposure() {
        doSomething("onAdExposure")
    }

    fun onConfirm() {
        doSomething("onAdConfirm")
    }

    fun onCancel() {
        doSomething("onAdCancel")
    }
}
