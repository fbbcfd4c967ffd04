/*
 * Loads a ByteDance splash ad, puts its view into a parent container and reports SDK events to the
 * display listener as named actions. createAdIml starts the load with a timeout taken from
 * adInfo.period. The SDK then calls back onSplashAdLoad, onError or onTimeout. The loaded ad and
 * the parent view can arrive in either order, so onSplashAdLoad and setParentView each store their
 * part under the object's lock and attach the view once both are present. Skip, time-over and
 * timeout all end with "onFinished".
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd

import io.reactivex.disposables.Disposable

class BDSpAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {
    private var disposable: Disposable? = null
    private var videoProgressDisposable: Disposable? = null
    private var viewGroup: ViewGroup? = null
    private var ad: TTSplashAd? = null

    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        disposable?.dispose()
        videoProgressDisposable?.dispose()
        try {
            // The timeout is adInfo.period divided by 1000 and truncated, so a period of 3500
            // becomes 3.
            ttAdManager.createAdNative(context).loadSplashAd(getAdSlot(), this, (adInfo.period / 1000).toInt())
            ttAdManager.requestPermissionIfNecessary(context)
        } catch (e: Exception) {
            // Any exception from creating the native loader or from the permission request is
            // reported as onAdFailed instead of being thrown.
            listener?.doSomething("onAdFailed", e)
        }
    }

    override fun onAdShow(p0: View?, p1: Int) {
        listener?.doSomething("onAdExposure")

    }

    override fun onAdClicked(p0: View?, p1: Int) {
        creativeClicked = true
        listener?.doSomething("onAdClicked")
    }

    /**
     * A null ad is reported as a failure. If no parent view is set yet, the ad is kept for
     * setParentView, which attaches it later.
     */
    override fun onSplashAdLoad(ad: TTSplashAd?) {
        if (ad != null) {
            // Attached now when a parent view is already set, otherwise by setParentView
            synchronized(this) {
                this.ad = ad
                ad.setSplashInteractionListener(this)
                ad.setDownloadListener(downloadListener)
                ad.setSplashInteractionListener(this)
                viewGroup?.apply {
                    if (this@BDSpAdCreator.ad != null) {
                        val adView = this@BDSpAdCreator.ad!!.splashView
                        attachAdView(this@apply, adView)
                    }
                }
            }
            return
        }
        // Reached only when the SDK delivers a null ad.
        listener?.doSomething("onAdFailed", Throwable("Failed get ad."))
    }

    override fun onAdSkip() {
        listener?.doSomething("onFinished")
    }

    override fun onAdTimeOver() {
        listener?.doSomething("onFinished")
    }

    override fun onTimeout() {
        listener?.doSomething("onFinished")
    }

    override fun onError(p0: Int, p1: String?) {
        listener?.doSomething("onAdFailed", Throwable("${p0}_${p1}"))
    }

    override fun getAdSlot(): AdSlot {
        return AdSlot.Builder()
                .setCodeId("813132835") //广告位id
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setUserID("")//用户id,必传参数
                .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build()
    }

    /**
     * Safe to call before or after the ad loads: a later onSplashAdLoad uses the stored viewGroup,
     * and an earlier load is attached here.
     */
    override fun setParentView(parentView: ViewGroup) {
        synchronized(this) {
            viewGroup = parentView
            ad?.apply {
                attachAdView(parentView, this.splashView)
            }
        }
    }

    private fun attachAdView(parentAdView: ViewGroup?, adView: View?) {
        // Both load and setParentView can reach this method, so the view is added only while it
        // has no parent. Adding a view that already has a parent would throw.
        if (adView?.parent == null) {
            parentAdView?.addView(adView)
            ToastUtils.debugShow("Show ${adInfo.type} advertisement!")
        }
    }

}
