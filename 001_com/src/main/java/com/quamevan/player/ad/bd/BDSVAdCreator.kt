/*
 * Loads one feed ad and shows it in a host ViewGroup either as an SDK-supplied video view or as a
 * single image with a title. The SDK call runs on a shared three-thread pool, and its callback
 * stores the ad under synchronized(this). setParentView stores the container, and whichever of the
 * two arrives second posts binding through handler. Each loaded ad also gets this object as its
 * video listener, so video errors count as failures. Unlike the load-error path, a null or empty
 * ad list returns without storing an ad or reporting anything.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quamevan.player.ad.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BDSVAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo),
    TTAdNative.FeedAdListener,
    TTFeedAd.VideoAdListener {
    companion object {
        /**
         * Shared by every instance: at most three loads start at once and further tasks wait in
         * the pool's queue.
         */
        val bdSvService: ExecutorService = Executors.newFixedThreadPool(3)
    }

    private var ad: TTFeedAd? = null
    /**
     * Set only when the ad's view is a NativeVideoTsView, so playback can be configured before it
     * is added.
     */
    private var videoView: NativeVideoTsView? = null
    private var context: Context? = null
    private var viewGroup: ViewGroup? = null
    var handler = Handler()
    var disposable: Disposable? = null
    override fun getAdSlot(): AdSlot {
        when (adInfo.type) {
            "ad_sv_item" -> {
            }
        }
        return AdSlot.Builder()
            .setAdCount(1)
            .setCodeId("913132001")
            .setImageAcceptedSize(228, 150)
            .setSupportDeepLink(true)
            .build()
    }

    /**
     * The pool task holds the context only weakly. If it is collected before the task runs,
     * nothing loads and no callback follows. Exceptions here are reported directly and do not pass
     * through onError, so the container is not cleared.
     */
    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        viewGroup = null
        ad = null
        this.context = context
        val ctxWeak = WeakReference(context)
        bdSvService.execute {
            try {
                ctxWeak.get()?.let {
                    ttAdManager.createAdNative(it)
                        .loadFeedAd(getAdSlot(), this)
                }
            } catch (e: Exception) {
                adFailed = true
                listener?.doSomething("onAdFailed", e)
            }
        }
    }

    /**
     * Reports a String, not a Throwable: code -1 with message "x" gives "[-1]:x".
     */
    override fun onError(errorCode: Int, message: String?) {
        LogUtil.d("onError")
        viewGroup?.removeAllViews()
        adFailed = true
        listener?.doSomething("onAdFailed", "[$errorCode]:$message")
    }

    /**
     * Video is chosen only when the ad is in video image mode and its view exists with no parent,
     * because a View that already has a parent cannot be added to another. Otherwise exactly one
     * image is required. In the video case no creative views are registered.
     */
    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {
        val creatives: MutableList<View> = ArrayList()
        val adView = ad.adView
        val itemLayoutId: Int
        val adViewGroup: ViewGroup
        val inflater: LayoutInflater
        if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO && adView != null && adView.parent == null) {
            // as? leaves videoView null when the SDK view is some other type, and the video layout
            // is still used.
            videoView = adView as? NativeVideoTsView
            itemLayoutId = R.layout.bd_ad_sv_item_video
            inflater = LayoutInflater.from(convertView.context)
            adViewGroup = inflater.inflate(itemLayoutId, convertView, false) as ViewGroup
        } else if (ad.imageList != null && ad.imageList.size == 1) {
            itemLayoutId = R.layout.bd_ad_sv_item_img
            inflater = LayoutInflater.from(convertView.context)
            adViewGroup = inflater.inflate(itemLayoutId, convertView, false) as ViewGroup
            creatives.add(adViewGroup)
        } else {
            adFailed = true
            listener?.doSomething("onAdFailed", "No matched ad")
            return
        }

        convertView.removeAllViews()
        convertView.addView(adViewGroup)
        convertView.visibility = View.VISIBLE
        val clickViews: MutableList<View> = ArrayList()
        clickViews.add(adViewGroup)
        ad.registerViewForInteraction(convertView, clickViews, creatives, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: TTNativeAd) {
                ToastUtils.debugShow("广告被点击")
            }

            override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                if (ad.appSize > 0) {
                    ToastUtils.debugShow(ad.title + "已启动后台下载！")
                }
                creativeClicked = true
                downloadedFile?.let {
                    if (installIfDownloaded(it)) {
                        creativeClicked = false
                    }
                }
            }

            override fun onAdShow(ad: TTNativeAd) {
            }
        })

        ad.setDownloadListener(downloadListener)
        disposable?.dispose()
        // Repeats the same test as above, so the branch matches the inflated layout. Index 0 puts
        // the video behind the layout's other children. It starts muted and does not autoplay.
        if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO && adView != null && adView.parent == null) {
            if (adView is NativeVideoTsView) {
                videoView?.setIsAutoPlay(false)
                videoView?.setIsQuiet(true)
            }
            adViewGroup.addView(adView, 0)
        } else if (ad.imageList != null && ad.imageList.size == 1) {
            showImageAd(adViewGroup, convertView, ad)
        }
    }

    /**
     * The title slot shows the description when present, falling back to the title and then to "".
     * A thumbnail at UtilBase's rate loads first.
     */
    private fun showImageAd(adView: ViewGroup, convertView: ViewGroup, ad: TTFeedAd) {
        val imgView: ImageView = adView.findViewById(R.id.ad_img)!!
        val titleView: TextView = adView.findViewById(R.id.ad_title)!!
        titleView.text = ad.description ?: ad.title ?: ""
        Glide.with(adView.context).load(Uri.parse(ad.imageList[0].imageUrl))
            .apply(RequestOptions().priority(Priority.HIGH))
            .transition(DrawableTransitionOptions.withCrossFade())
            .thumbnail(UtilBase.getThumbnailRate())
            .into(ImageViewTarget(WeakReference(imgView), ad.imageList[0].imageUrl))
    }

    override fun onVideoAdStartPlay(ad: TTFeedAd?) {
        LogUtil.d(ad?.description)
    }

    override fun onVideoAdPaused(ad: TTFeedAd?) {
    }

    override fun onVideoAdContinuePlay(ad: TTFeedAd?) {
    }

    /**
     * Video errors become failures: errorCode 5 with extra 2 gives the message "5_2".
     */
    override fun onVideoError(errorCode: Int, extra: Int) {
        adFailed = true
        listener?.doSomething("onAdFailed", Throwable("${errorCode}_${extra}"))
    }

    override fun onVideoLoad(ad: TTFeedAd?) {
        LogUtil.d("onVideoLoad")
    }

    /**
     * The video listener is attached to every returned ad before locking, though only the first
     * one is kept.
     */
    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
        ads?.forEach { td ->
            td.setVideoAdListener(this)
        }
        synchronized(this) {
            if (ads == null) {
                return@synchronized
            }
            val ad = ads.firstOrNull() ?: return@synchronized
            this.ad = ad
            val convertView = viewGroup
            if (convertView != null) {
                bindDataInUi(convertView, this.ad!!)
            }
        }
    }

    private fun bindDataInUi(conView: ViewGroup, feed: TTFeedAd) {
        handler.post {
            bindData(conView, feed)
        }
    }

    /**
     * Unlike the image-only creator, the container is not emptied here; bindData clears it only
     * once an ad is bound.
     */
    override fun setParentView(view: ViewGroup) {
        synchronized(this) {
            viewGroup = view
            ad?.let {
                bindDataInUi(view, it)
            }
        }
    }

}
