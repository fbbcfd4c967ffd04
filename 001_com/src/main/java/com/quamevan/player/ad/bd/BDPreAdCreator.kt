/*
 * Loads one feed ad from the bytedance open ad SDK and shows it as a pre-roll inside a host
 * ViewGroup, either as a video or as a single image with a countdown. Loading starts in
 * createAdIml on a background thread. The first loaded ad is stored, and it is bound as soon as a
 * host is known, so onFeedAdLoad and setParentView can arrive in either order. Binding and every
 * timer run through one Handler, and Rx subscriptions drive the progress displays. Endings report
 * "ADS_ALL_COMPLETE", "onAdClosed" or "onAdFailed" through the listener.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.quamevan.player.ad.R
import com.quamevan.player.ad.util.CircleProgressBar
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTImage
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * Acts as both the load callback and the video playback callback: each loaded ad gets this
 * instance as its video listener.
 */
class BDPreAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.FeedAdListener, TTFeedAd.VideoAdListener {
    /**
     * First ad of the latest load; setParentView binds it if it arrives before a host is set.
     */
    private var ad: TTFeedAd? = null
    private var videoView: NativeVideoTsView? = null
    private var closeBtn: View? = null
    /**
     * Image countdown subscription; disposed when a new load starts.
     */
    private var disposable: Disposable? = null
    private var videoProgressDisposable: Disposable? = null
    /**
     * Host set by setParentView; while it is null, a loaded ad is only stored.
     */
    private var viewGroup: ViewGroup? = null

    /**
     * Handler() takes the looper of the constructing thread, so posted binding and timers run
     * there and that thread needs a looper.
     */
    private var handler = Handler()

    /**
     * Reveals the close button; removing itself also drops any other pending copy.
     */
    private val showCloseBtnRunnable: Runnable = object : Runnable {
        override fun run() {
            closeBtn?.visibility = View.VISIBLE
            handler.removeCallbacks(this)
        }
    }

    /**
     * Does nothing without a host; otherwise it reports completion and then closes.
     */
    private val closeAfterVideoRunnable = Runnable {
        viewGroup?.let {
            doSomething("ADS_ALL_COMPLETE")
            closeAd(it)
        }
    }

    /**
     * Old timers are disposed first so an earlier countdown cannot close the newly loaded ad. The
     * inner catch reports through the listener parameter; the outer catch covers a failing
     * createAdNative.
     */
    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        disposable?.dispose()
        videoProgressDisposable?.dispose()
        try {
            val nativeAd = ttAdManager.createAdNative(context)
            val thread = object : Thread() {
                override fun run() {
                    try {
                        LogUtil.d("[AD]","LoadFeedAd")
                        nativeAd.loadFeedAd(getAdSlot(), this@BDPreAdCreator)
                        LogUtil.d("[AD]","LoadFeedAd started")
                    } catch (e: Exception) {
                        listener?.doSomething("onAdFailed", e)
                    }
                }
            }
            thread.start()
            // Runs right after the thread starts, without waiting for the load result.
            ttAdManager.requestPermissionIfNecessary(context)
        } catch (e: Exception) {
            listener?.doSomething("onAdFailed", e)
        }
    }

    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
        ads?.forEach {
            it.videoAdListener = this
            // Cancels a pending close-button reveal from an earlier ad.
            handler.removeCallbacks(showCloseBtnRunnable)
        }
        // Shares the lock with setParentView, so whichever of ad or viewGroup is set second
        // triggers the bind. A null or empty list leaves the stored ad unchanged.
        synchronized(this) {
            ads?.firstOrNull()?.let { ad ->
                this.ad = ad
                viewGroup?.run {
                    bindDataInUi(this, ad)
                }
            }
        }
    }

    /**
     * Posts to the handler thread and clears the host before bindData runs.
     */
    private fun bindDataInUi(convertView: ViewGroup, feed: TTFeedAd) {
        handler.post {
            convertView.removeAllViews()
            bindData(convertView, feed)
        }
    }

    /**
     * A video ad whose view already has a parent falls through to the single-image check, and from
     * there to the failure branch.
     */
    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {
        val adView = ad.adView
        // Image mode 5 is a video ad
        val contentView = when {
            ad.imageMode == 5 && ad.adView != null && ad.adView.parent == null -> {
                videoView = adView as? NativeVideoTsView
                LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_pre_video, convertView, false) as ViewGroup
            }
            ad.imageList != null && ad.imageList.size == 1 -> {
                LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_pre_img, convertView, false) as ViewGroup
            }
            else -> {
                // Reaches here with the host already emptied by bindDataInUi, so a failed match
                // leaves it blank.
                convertView.setOnClickListener(null)
                listener?.doSomething("onAdFailed", "No matched ad")
                return
            }
        }
        convertView.removeAllViews()
        convertView.addView(contentView)
        convertView.visibility = View.VISIBLE

        // The whole inflated layout goes into both the click list and the creative list.
        val clickViews = ArrayList<View>()
        clickViews.add(contentView)
        val creativeViews = ArrayList<View>()
        creativeViews.add(contentView)
        ad.registerViewForInteraction(convertView, clickViews, creativeViews, object : TTNativeAd.AdInteractionListener {
            override fun onAdShow(ttNativeAd: TTNativeAd) {
            }

            override fun onAdClicked(view: View, ttNativeAd: TTNativeAd) {
                ToastUtils.debugShow("广告被点击")
            }

            override fun onAdCreativeClick(view: View, ttNativeAd: TTNativeAd) {
                // Stays set unless installIfDownloaded returns true for an existing downloaded
                // file.
                creativeClicked = true
                if (ttNativeAd.appSize > 0) {
                    ToastUtils.debugShow("已启动后台下载！")
                }
                downloadedFile?.run {
                    if (this@BDPreAdCreator.installIfDownloaded(this)) {
                        creativeClicked = false
                    }
                }
            }
        })
        ad.setDownloadListener(downloadListener)
        // Repeats the branch condition from above; adView has not changed, so the same layout
        // chosen there is filled here.
        if (ad.imageMode == 5 && adView != null && adView.parent == null) {
            contentView.findViewById<ImageView>(R.id.ad_close)?.run {
                closeBtn = this
                setOnClickListener {
                    closeAd(convertView)
                }
            }
            // Starts checked; the change listener does nothing.
            contentView.findViewById<CheckBox>(R.id.ad_volume_btn)?.run {
                isChecked = true
                setOnCheckedChangeListener { buttonView, _ ->
                    if (buttonView.isPressed) {
                    }
                }
            }
            // Index 0 puts the video beneath the layout's own children, such as the close button.
            contentView.addView(adView, 0)
            val am = contentView.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Starts muted only when the music stream volume is zero; autoplay is always on.
            var isQuiet = am.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0
            setQuiet(isQuiet, true)
        } else if (ad.imageList != null && ad.imageList.size == 1) {
            showImageAd(contentView, convertView, ad)
        }
    }

    private fun setQuiet(isQuiet: Boolean, isAutoPlay: Boolean) {
        videoView?.setIsQuiet(isQuiet)
        videoView?.setIsAutoPlay(isAutoPlay)
    }

    /**
     * Clears the host at once but reports failure 1000 ms later. Error codes 3 and 0 give the
     * message "3_0".
     */
    override fun onVideoError(errorCode: Int, extraCode: Int) {
        LogUtil.d("[AD]","onVideoError")
        handler.removeCallbacks(showCloseBtnRunnable)
        viewGroup?.removeAllViews()
        handler.postDelayed({
            listener?.doSomething("onAdFailed", Throwable("${errorCode}_$extraCode"))
            LogUtil.d("[AD]","onVideoError end")
        }, 1000)
    }

    override fun onVideoLoad(p0: TTFeedAd?) {
        LogUtil.d("onVideoLoad")
        handler.removeCallbacks(showCloseBtnRunnable)
        // Replaces any pending reveal, so the button shows 5000 ms after the latest load.
        handler.postDelayed(showCloseBtnRunnable, 5000)
    }

    /**
     * Schedules a second reveal after adInfo.period ms, so the earlier of this and the load timer
     * shows the button.
     */
    override fun onVideoAdStartPlay(p0: TTFeedAd?) {
        handler.postDelayed({
            closeBtn?.visibility = View.VISIBLE
        }, adInfo.period)
        videoView?.run {
            viewGroup?.run {
                this.findViewById<ProgressBar>(R.id.tt_video_progress)?.run {
                    // Emits 1 through 75, the first at once and then one per second, so the bar
                    // reaches 75 after 74 seconds. The return below skips the fixed 15-second
                    // close, and nothing here closes the ad.
                    videoProgressDisposable = Observable.intervalRange(1, 75, 0, 1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Long> { t ->
                            progress = t.toInt()
                        }, Consumer<Throwable> {
                        }, Action {
                        })
                    return
                }
            }
            // Without a progress bar the ad is closed after a fixed time
            this@BDPreAdCreator.handler.postDelayed(closeAfterVideoRunnable, 15000)
        }
    }

    override fun onVideoAdContinuePlay(p0: TTFeedAd?) {
    }

    override fun onVideoAdPaused(p0: TTFeedAd?) {
    }

    /**
     * The `!!` lookups require the image layout to contain these three views.
     */
    private fun showImageAd(contentView: ViewGroup, convertView: ViewGroup, ad: TTFeedAd) {
        val imageView = contentView.findViewById<ImageView>(R.id.ad_img)!!
        val title = contentView.findViewById<TextView>(R.id.ad_title)!!
        val progressBar = contentView.findViewById<CircleProgressBar>(R.id.ad_delay_progress)!!
        // Whole seconds of adInfo.period: a period of 5500 ms gives 5.
        val progress = (adInfo.period/1000).toInt()
        progressBar.setProgress(progress)
        Glide.with(contentView.context)
                .load(Uri.parse((ad.imageList[0] as TTImage).imageUrl))
                .apply(RequestOptions().priority(Priority.HIGH))
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(UtilBase.getThumbnailRate())
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // A failed image closes without reporting completion. Returning false
                        // leaves Glide's own failure handling in place.
                        closeAd(convertView)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The first tick comes 1000 ms after the image is ready. With progress 5,
                        // ticks 1 to 5 give p values of 4, 3, 2, 1 and 0, and the ad closes at 0.
                        // With progress 0, one tick gives -1 and closes after one second.
                        disposable = Observable.intervalRange(1, maxOf(progress, 1).toLong(), 1000, 1000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { t ->
                                    val p = progress - t
                                    if (p > 0) {
                                        progressBar.visibility = View.VISIBLE
                                        progressBar.setProgress(p.toInt())
                                    } else {
                                        doSomething("ADS_ALL_COMPLETE")
                                        closeAd(convertView)
                                    }
                                }
                        return false
                    }
                })
                .into(imageView)

        // Uses the title, falls back to the description, and shows an empty string if both are
        // null.
        val titleText = ad.title?:ad.description
        title.text = titleText?:""
        progressBar.setMax(progress)
    }

    /**
     * Binds a stored ad straight away; otherwise onFeedAdLoad binds it when it arrives.
     */
    override fun setParentView(view: ViewGroup) {
        synchronized(this) {
            viewGroup = view
            ad?.run {
                bindDataInUi(view, this)
            }
        }
    }

    /**
     * Runs the base close first, then clears the host if one is set.
     */
    override fun closeAd() {
        super.closeAd()
        viewGroup?.run {
            closeAd(this)
        }
    }

    /**
     * Cancels only the fixed-time close; the Rx subscriptions are disposed when the next
     * createAdIml runs.
     */
    fun closeAd(parent: ViewGroup) {
        parent.removeAllViews()
        handler.removeCallbacks(closeAfterVideoRunnable)
        closeBtn = null
        listener?.doSomething("onAdClosed")
    }

    /**
     * Unlike onVideoError, failure is reported at once, with the message "errCode_msg".
     */
    override fun onError(errCode: Int, msg: String?) {
        LogUtil.d("[AD]","onError")
        handler.removeCallbacks(showCloseBtnRunnable)
        viewGroup?.removeAllViews()
        listener?.doSomething("onAdFailed", Throwable("${errCode}_$msg"))
        LogUtil.d("[AD]","onError end")
    }

    /**
     * Asks for a single ad with an accepted image size of 1280 by 720.
     */
    override fun getAdSlot()=AdSlot.Builder()
            .setCodeId("YOUR_AD_CODE_ID")
            .setImageAcceptedSize(1280, 720)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setUserID("")
            .setOrientation(2)
            .build()
}
