/*
 * Loads one feed ad and binds it into the parent view given through setParentView. The SDK's
 * onFeedAdLoad and the caller's setParentView can arrive in either order. Both run under
 * synchronized(this), and whichever comes second starts the bind. Binding is posted to handler,
 * which picks a video or single-image layout, registers click and download handling, and mutes the
 * video. Every failure path sets adFailed and sends "onAdFailed" to the listener.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.graphics.drawable.Drawable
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
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * The creator passes itself as the load callback and as the video listener of each loaded ad.
 */
class BDItemAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.FeedAdListener, TTFeedAd.VideoAdListener {
    private var ad: TTFeedAd? = null
    private var videoView: NativeVideoTsView? = null
    private var context: Context? = null
    private var viewGroup: ViewGroup? = null
    override fun getAdSlot(): AdSlot {
        // Known placement types map to their code id; any other type falls back to the search id.
        val id = when (adInfo.type) {
            "ad_search_open" -> {
                BDConstants.AD_ID_ITEM_SEARCH;
            }
            "ad_filmlist_open" -> {
                BDConstants.AD_ID_ITEM_FILMLIST;
            }
            "ad_related_open" -> {
                BDConstants.AD_ID_ITEM_RELATED;
            }
            else -> {
                BDConstants.AD_ID_ITEM_SEARCH
            }
        }

        // Requests a single ad with 228 by 150 images and deep-link support.
        val adSlot = AdSlot.Builder()
                .setAdCount(1) //请求广告数量为1到3条
                .setCodeId(id)
                .setImageAcceptedSize(228, 150)
                .setSupportDeepLink(true)
                .build()
        return adSlot
    }

    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        // Clears the previous parent and ad, so setParentView for this load must come after
        // createAd, or nothing is bound.
        viewGroup = null
        ad = null
        this.context = context
        try {
            val adNativeLoader: TTAdNative = ttAdManager.createAdNative(context)
            LogUtil.d("[AD]","LoadFeedAd")
            adNativeLoader.loadFeedAd(getAdSlot(), this)
            LogUtil.d("[AD]","LoadFeedAd end")
        } catch (e: Exception) {
            adFailed = true
            listener?.doSomething("onAdFailed", e)
        }
    }

    /**
     * Empties any parent view and reports the error code and message joined as "[code]:message".
     */
    override fun onError(p0: Int, p1: String?) {
        LogUtil.d("onError")
        viewGroup?.removeAllViews()
        adFailed = true
        listener?.doSomething("onAdFailed", "[$p0]:$p1")
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the creator, so
     * bindData runs on that thread.
     */
    var handler = Handler()
    /**
     * 把广告绑定到条目视图：视频广告嵌入视频布局，单图广告显示图片和标题
     */
    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {

        val creativeViews: ArrayList<View> = arrayListOf()
        val dislike: View? = ad.adView
        // imageMode 5：视频广告
        val view = if (ad.imageMode == 5 && dislike != null && dislike.parent == null) {
            videoView = dislike as? NativeVideoTsView
            LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_item_video, convertView, false) as ViewGroup
        } else if (ad.imageList != null && ad.imageList.size == 1) {
            val imgView = LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_item_img, convertView, false) as ViewGroup
            creativeViews.add(imgView)
            imgView
        } else {
            // Returns before convertView is touched, so the old contents stay visible.
            adFailed = true
            listener?.doSomething("onAdFailed", "No matched ad")
            return
        }

        convertView.removeAllViews()
        convertView.addView(view)
        convertView.visibility = View.VISIBLE


        // The whole inflated layout takes clicks. Only the image layout counts as a creative view,
        // so the list stays empty for video ads.
        val clickViews = arrayListOf<View>(view)
        ad.registerViewForInteraction(convertView, clickViews, creativeViews,
                object : TTNativeAd.AdInteractionListener {
                    //广告展示
                    override fun onAdShow(ad: TTNativeAd) {
                    }

                    override fun onAdClicked(view: View?, ad: TTNativeAd) {
                        ToastUtils.debugShow("广告被点击")
                    }

                    // Marks the click so a later finished download installs. If the file has
                    // already been downloaded, it installs now and clears the mark.
                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd) {
                        if (ad.appSize > 0) {
                            ToastUtils.debugShow(ad.title + "已启动后台下载！")
                        }
                        creativeClicked = true
                        downloadedFile?.apply {
                            if (installIfDownloaded(this)) {
                                creativeClicked = false
                            }
                        }
                    }
                })
        ad.setDownloadListener(downloadListener) // 注册下载监听器
        disposable?.dispose()//断开之前的订阅
        // The same test is repeated here, and the ad view still has no parent because it has not
        // been added yet. It goes in at index 0 so the layout's other children draw above it.
        if (ad.imageMode == 5 && dislike != null && dislike.parent == null) {

            //视频广告：把视频播放区域加入广告布局
            if (dislike is NativeVideoTsView) {
                // Autoplay is off and the sound is muted; the playback callbacks below switch
                // autoplay off again.
                videoView?.setIsAutoPlay(false)
                videoView?.setIsQuiet(true)
            }
            view.addView(dislike, 0)

        } else if (ad.imageList != null && ad.imageList.size == 1) {
            showImageAd(view, convertView, ad)
        }
    }

    private fun showImageAd(view: ViewGroup, convertView: ViewGroup, ad: TTFeedAd) {
        val img: ImageView = view.findViewById<ImageView>(R.id.ad_img) as ImageView;
        val title: TextView = view.findViewById<TextView>(R.id.ad_title) as TextView;
        val des = ad?.description
        // The description is preferred; the title is used when the description is null, then an
        // empty string.
        title.text = if (des != null) des else ad?.title ?: ""
        val request: RequestBuilder<Drawable> = Glide.with(view.context)
                .load(Uri.parse(ad.imageList[0].imageUrl))
                .apply(RequestOptions()
                        .priority(Priority.HIGH))
                .thumbnail(UtilBase.getThumbnailRate())
                .transition(DrawableTransitionOptions.withCrossFade())
        // The target keeps only a weak reference to the ImageView, together with the image URL.
        request.into(ImageViewTarget(WeakReference(img), ad.imageList[0].imageUrl))
    }

    override fun onVideoAdPaused(p0: TTFeedAd?) {
        videoView?.setIsAutoPlay(false)
    }

    override fun onVideoAdStartPlay(p0: TTFeedAd?) {
        LogUtil.d(p0?.description)
        videoView?.setIsAutoPlay(false)
    }

    /**
     * Playback errors count as ad failure, and the two codes are joined as "what_extra".
     */
    override fun onVideoError(p0: Int, p1: Int) {
        LogUtil.d("[AD]","onVideoError")
        adFailed = true
        listener?.doSomething("onAdFailed", Throwable("$p0" + "_$p1"))
        LogUtil.d("[AD]","onVideoError end")
    }

    override fun onVideoAdContinuePlay(p0: TTFeedAd?) {

    }

    override fun onVideoLoad(p0: TTFeedAd?) {
        LogUtil.d("onVideoLoad")
        videoView?.setIsAutoPlay(false)
    }

    /**
     * The video listener is set on every returned ad, but only the first one is kept and bound.
     */
    override fun onFeedAdLoad(list: MutableList<TTFeedAd>?) {
        list?.forEach {
            it.setVideoAdListener(this)
        }
        synchronized(this) {
            // An empty or null list changes nothing, so no bind happens and no failure is
            // reported.
            val first = list?.firstOrNull()
            if (first != null) {
                ad = first
                viewGroup?.apply { bindDataInUi(this, first) }
            }
        }

    }

    var disposable: Disposable? = null

    private fun bindDataInUi(convertView: ViewGroup, feed: TTFeedAd) {
        handler.post {
            bindData(convertView, feed)
        }
    }

    /**
     * If the ad has already loaded, this binds now; otherwise onFeedAdLoad binds once it arrives.
     * The shared lock stops both paths from missing each other.
     */
    override fun setParentView(view: ViewGroup) {
        synchronized(this) {
            viewGroup = view
            val feed = ad
            if (feed != null) {
                bindDataInUi(view, feed)
            }
        }
    }
}
