/*
 * Shows a splash image ad in the given container, with a countdown ring that closes the ad when it
 * runs out. The image-load event reports either an exposure or a failure. Clicks report a click,
 * and the skip button or the ring closes the ad early. A pause cancels the countdown, and the next
 * resume closes the ad.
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
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class XPandAdSpCreator(adInfo: AdInfo) : XPandAdCreator(adInfo) {
    var isPaused = false
    var timerDisposable: Disposable? = null
    override fun showAd(viewGroup: ViewGroup, rep: XPandAdUtil.ADResponse) {
        val context = viewGroup.context
        val adView: View = LayoutInflater.from(context)
                .inflate(R.layout.xpand_ad_sp_v1, viewGroup, false)
        viewGroup.addView(adView)
        val adImg = adView.findViewById<ImageView>(R.id.ad_img)!!
        val adSkip = adView.findViewById<View>(R.id.ad_skip)!!
        val adProgress = adView.findViewById<CircleProgressBar>(R.id.ad_delay_progress)!!
        // The period is in milliseconds and is cut to whole seconds, with anything outside 1..9
        // falling back to 5. For example, 3500 gives 3, and 12000 gives 12, so 5 is used.
        var duty = (adInfo.period / 1000).toInt()
        if (duty < 1 || duty > 9) {
            duty = 5
        }
        adProgress.max = duty
        val image = XPandAdUtil.getAdImage(rep)?.u
        if (image != null) {
            // The observer is registered only when an image URL exists, and closeAd unregisters
            // it.
            registerObserver()
            loadNoCacheImg(adImg, image)
        }
        adView.setOnClickListener { v ->
            XPandAdUtil.onAdClick(v.context, rep, getAdID())
            reportAdClick(v.context, rep)
        }
        adSkip.setOnClickListener { v -> closeAd() }
        adProgress.setOnClickListener { v -> closeAd() }
        // The ring starts full. With a duty of 5, the timer emits 0..5 once a second starting at
        // 500 ms, so progress goes 5 to 0 and the countdown completes at about 5.5 s.
        adProgress.progress = duty
        // Counts the skip progress down once per second; closes the ad at the end unless paused
        timerDisposable=Observable.intervalRange(0, (duty + 1).toLong(), 500, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { aLong -> adProgress.progress = duty - aLong.toInt() },
                        Consumer<Throwable> { throwable -> LogUtil.e(throwable) },
                        Action { if (!isPaused) closeAd() }
                )
        ToastUtils.debugShow("Show " + adInfo.type + " advertisement!")
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Disposing the timer keeps its completion from closing the ad while the ad is paused.
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            isPaused = false
            closeAd()
        }
    }

    override fun closeAd() {
        timerDisposable?.dispose()
        doSomething("onAdClosed")
        unRegisterObserver()
    }

    override fun onImageLoadEvent(event: XPandAdCreator.ImageLoadEvent) {
        // Code 0 means the image loaded, and that counts as the exposure; any other code is
        // reported as an ad failure.
        if (event.code == 0) {
            reportAdExposure(_rep)
        } else {
            onAdFailed(event.code, event.desc)
        }
    }

    override fun getAdID(): String = "8A1DB6BC0D1447D39AFF7BF5F0F9991F"
}
