/*
 * Shows the XPand pre-roll ad inside the player's view and drives its countdown. showAd inflates
 * the layout, sets the ring to the period, wires the clicks, then loads the image.
 * onImageLoadEvent reports the exposure and starts the countdown on the first successful load.
 * secondsLeft carries the count across onPause and onResume, while started and closed decide
 * whether a restart is allowed. closeAd acts only once: it stops the timer and calls
 * unRegisterObserver before the parent's closeAd.
 */
package com.quamevan.player.ad.xpand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quamevan.player.ad.R
import com.quamevan.player.ad.util.CircleProgressBar
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.AdBaseController
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * The ad before a film, in the player's frame: the picture with the seconds left and a skip
 * button. The countdown starts once the picture shows and lasts adInfo.period (5 s when that is
 * not 1 to 30 s); run to its end it reports ADS_ALL_COMPLETE, then closes. Skip closes at once. A
 * pause stops the countdown, and a resume goes on from the seconds that were left.
 */
class XPandAdVideoPreCreator(adInfo: AdInfo) : XPandAdCreator(adInfo) {
    private var timerDisposable: Disposable? = null
    private var progressBar: CircleProgressBar? = null
    /**
     * Seconds still to show, written on each tick, so a restart after a pause begins here. For
     * example, a 10 s count paused after 4 ticks leaves 6, and the new timer shows 5 down to 0.
     */
    private var secondsLeft = 0
    /**
     * Set by the first successful image load, so onResume restarts only a countdown that had
     * already begun.
     */
    private var started = false
    private var closed = false

    override fun getAdID(): String {
        return getAdId(adInfo.type ?: "ad_play_open", Constants.AD_VIDEO_PRE)
    }

    override fun showAd(viewGroup: ViewGroup, rep: XPandAdUtil.ADResponse) {
        val adView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.xpand_ad_sp_v1, viewGroup, false)
        viewGroup.addView(adView)
        val adImg = adView.findViewById<ImageView>(R.id.ad_img)!!
        val adSkip = adView.findViewById<View>(R.id.ad_skip)!!
        val adProgress = adView.findViewById<CircleProgressBar>(R.id.ad_delay_progress)!!
        progressBar = adProgress
        // period is in milliseconds. For example, 20000 gives 20 s, while a value under 1 s or
        // over 30 s becomes 5 s.
        var duty = (adInfo.period / 1000).toInt()
        if (duty < 1 || duty > 30) {
            duty = 5
        }
        secondsLeft = duty
        adProgress.max = duty
        adProgress.progress = duty
        // A tap on the ad body opens its target through onAdClick first, then reports the click.
        adView.setOnClickListener { v ->
            XPandAdUtil.onAdClick(v.context, rep, getAdID())
            reportAdClick(v.context, rep)
        }
        adSkip.setOnClickListener { closeAd() }
        adProgress.setOnClickListener { closeAd() }
        val image = XPandAdUtil.getAdImage(rep)?.u
        if (image != null) {
            // registerObserver comes before loadNoCacheImg, and closeAd pairs it with
            // unRegisterObserver.
            registerObserver()
            loadNoCacheImg(adImg, image)
        } else {
            onAdFailed(Constants.E_GET_IMG, "No image in the ad!")
        }
    }

    /**
     * Counts secondsLeft down once a second on the main thread.
     */
    private fun startCountdown() {
        timerDisposable?.dispose()
        val from = secondsLeft
        timerDisposable = Observable.intervalRange(1, from.toLong(), 1000, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { tick ->
                    secondsLeft = from - tick.toInt()
                    progressBar?.progress = secondsLeft
                }, Consumer<Throwable> { LogUtil.e(it) }, Action {
                    // Only a count that reached zero reports ADS_ALL_COMPLETE before closing; a
                    // skip closes without it.
                    if (secondsLeft <= 0) {
                        doSomething(AdBaseController.ADS_ALL_COMPLETE)
                        closeAd()
                    }
                })
    }

    override fun onImageLoadEvent(event: XPandAdCreator.ImageLoadEvent) {
        if (event.code == 0) {
            reportAdExposure(_rep)
            // Stops a second load event from restarting the count, and stops a start after the ad
            // was skipped.
            if (!started && !closed) {
                started = true
                startCountdown()
            }
            ToastUtils.debugShow("Show " + adInfo.type + " advertisement!")
        } else {
            onAdFailed(event.code, event.desc)
        }
    }

    override fun onPause() {
        timerDisposable?.dispose()
    }

    override fun onResume() {
        // The check "isDisposed != false" also holds when there is no timer yet, while a timer
        // still running is not started a second time.
        if (started && !closed && secondsLeft > 0 && timerDisposable?.isDisposed != false) {
            startCountdown()
        }
    }

    override fun closeAd() {
        if (closed) {
            return
        }
        closed = true
        timerDisposable?.dispose()
        unRegisterObserver()
        super.closeAd()
    }
}
