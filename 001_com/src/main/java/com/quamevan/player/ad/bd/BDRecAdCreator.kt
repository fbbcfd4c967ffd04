/*
 * Loads one feed ad through the ad SDK and shows it in a host ViewGroup as a single image with a
 * title and a description. The load (createAdIml → onFeedAdLoad) and the container (setParentView)
 * can arrive in either order. Each stores its half in the shared ad and viewGroup fields under
 * synchronized(this), and whichever comes second starts binding. Binding is posted through handler
 * and then fills an inflated layout and registers click handling. Failures set adFailed and report
 * "onAdFailed" to listener.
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
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

class BDRecAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.FeedAdListener {
    private var ad: TTFeedAd? = null
    private var viewGroup: ViewGroup? = null
    private var context: Context? = null
    /**
     * Handler() with no arguments is tied to the looper of the thread that builds this object, so
     * posted binding runs there.
     */
    var handler = Handler()
    var disposable: Disposable? = null
    /**
     * Requests exactly one ad, with images accepted at 228x150, and allows deep links.
     */
    override fun getAdSlot(): AdSlot {
        return AdSlot.Builder()
            .setAdCount(1)
            .setCodeId("913132001")
            .setImageAcceptedSize(228, 150)
            .setSupportDeepLink(true)
            .build()
    }

    /**
     * Clears any previous container and ad, so a container set before this call is dropped and
     * setParentView must be called again. Exceptions thrown while starting the load go to onError
     * with code -1.
     */
    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        viewGroup = null
        ad = null
        this.context = context
        try {
            ttAdManager.createAdNative(context).loadFeedAd(getAdSlot(), this)
        } catch (e: Exception) {
            onError(-1, e.message)
        }
    }

    /**
     * Empties the container so no half-bound ad stays visible. The Throwable text joins code and
     * message: onError(-1, "") gives "[-1] ".
     */
    override fun onError(errorCode: Int, message: String?) {
        viewGroup?.removeAllViews()
        LogUtil.d("onError")
        adFailed = true
        listener?.doSomething("onAdFailed", Throwable("[$errorCode] $message"))
    }

    /**
     * Accepts only ads with exactly one image. Anything else fails with a plain String rather than
     * a Throwable, and the container is left untouched.
     */
    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {
        val creatives: MutableList<View> = ArrayList()
        if (ad.imageList == null || ad.imageList.size != 1) {
            adFailed = true
            listener?.doSomething("onAdFailed", "No matched ad")
            return
        }

        val itemLayoutId = R.layout.bd_ad_item_img_rec
        val inflater = LayoutInflater.from(convertView.context)
        val adView = inflater.inflate(itemLayoutId, convertView, false) as ViewGroup
        creatives.add(adView)

        convertView.removeAllViews()
        convertView.addView(adView)
        // Assumes convertView already has layoutParams; the height is changed in place to wrap the
        // ad.
        convertView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        convertView.visibility = View.VISIBLE
        val clickViews: MutableList<View> = ArrayList()
        clickViews.add(adView)
        // The inflated view serves as both the normal click target and the creative
        // (download/install) target.
        ad.registerViewForInteraction(convertView, clickViews, creatives, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: TTNativeAd) {
                ToastUtils.debugShow("广告被点击")
            }

            // creativeClicked stays true unless an already downloaded file is handed to
            // installIfDownloaded and that returns true.
            override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                creativeClicked = true
                if (ad.appSize > 0) {
                    ToastUtils.debugShow("已启动后台下载！")
                }
                downloadedFile?.let {
                    if (installIfDownloaded(it)) {
                        creativeClicked = false
                    }
                }
                ToastUtils.debugShow("广告创意按钮被点击")
            }

            override fun onAdShow(ad: TTNativeAd) {
            }
        })

        ad.setDownloadListener(downloadListener)
        disposable?.dispose()

        showImageAd(adView, convertView, ad)
    }

    /**
     * The !! calls throw if the layout lacks any of the three ids. Glide loads the first (only)
     * image URL into a target that holds the ImageView weakly.
     */
    private fun showImageAd(adView: ViewGroup, convertView: ViewGroup, ad: TTFeedAd) {
        val imgView: ImageView = adView.findViewById(R.id.ad_img)!!
        val titleView: TextView = adView.findViewById(R.id.ad_title)!!
        val descView: TextView = adView.findViewById(R.id.ad_desc)!!
        titleView.text = ad.title ?: ""
        descView.text = ad.description ?: ""
        Glide.with(adView.context).load(Uri.parse(ad.imageList[0].imageUrl))
            .apply(RequestOptions().priority(Priority.HIGH))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ImageViewTarget(WeakReference(imgView), ad.imageList[0].imageUrl))
    }


    /**
     * A null or empty list is reported as onError(-1, ""). If no container is set yet, the ad is
     * kept until setParentView binds it.
     */
    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
        synchronized(this) {
            if (ads == null) {
                onError(-1, "")
                return@synchronized
            }
            val ad = ads.firstOrNull()
            if (ad == null) {
                onError(-1, "")
                return@synchronized
            }
            this.ad = ad
            val convertView = viewGroup
            if (convertView != null) {
                bindDataInUi(convertView, this.ad!!)
            }
        }
    }

    /**
     * Posting moves bindData onto handler's thread, whatever thread delivered the callback.
     */
    private fun bindDataInUi(conView: ViewGroup, feed: TTFeedAd) {
        handler.post {
            bindData(conView, feed)
        }
    }

    /**
     * Empties the new container first, then binds at once if an ad has already loaded.
     */
    override fun setParentView(view: ViewGroup) {
        synchronized(this) {
            view.removeAllViews()
            viewGroup = view
            ad?.let {
                bindDataInUi(view, it)
            }
        }
    }

}
