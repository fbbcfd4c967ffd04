/*
 * Requests native ads from the YunGao SDK and renders the first returned model into a container
 * supplied by the caller. createAdImpl keeps the context (softly held) and the container, then
 * takes one of two paths: it re-renders the cached model when the subclass allows reuse and an
 * earlier creation is still valid, or it asks AdViewNativeManager for ads with this object as the
 * callback. onAdRecieved passes the first model to showAdUi, which posts getView onto the handler
 * made in createAdImpl; getView inflates the layout from getLayoutId, replaces the container's
 * children and calls fillAdUi to bind text, images, click and impression. createAdImpl must run
 * before any callback, since it sets the handler, context and container that they use. Failures
 * set isFailed, which makes isValid false and so forces a fresh request next time.
 */
package com.quamevan.player.ad.yungao

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quamevan.player.ad.R
import com.quamevan.player.common.LogUtil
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
import com.yungao.jhsdk.interfaces.AdViewNativeListener
import com.yungao.jhsdk.manager.AdViewNativeManager
import com.yungao.jhsdk.model.natives.NativeAdModel

import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicInteger

abstract class YunGNativeAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
        YunGAdCreator(adInfo, listener), AdViewNativeListener {

    companion object {
        /**
         * Shared by all instances, so each creator gets its own id; the id appears in log lines
         * and in the onAdStatusChanged event.
         */
        val idGen: AtomicInteger = AtomicInteger(0)
    }

    val id = idGen.incrementAndGet()

    /**
     * Set when the first request goes out and never cleared; with shouldReuse it signals that a
     * model may already be cached.
     */
    @Volatile
    internal var created: Boolean = false
    internal var viewGroup: ViewGroup? = null
    internal var isFailed: Boolean = false
    internal var nativeAdModel: NativeAdModel? = null
    /**
     * Held softly; if the context has been cleared, showAdUi renders nothing.
     */
    internal var softContext: SoftReference<Context>? = null

    override fun createAdImpl(context: Context, viewGroup: ViewGroup) {
        // Handler() binds to the calling thread's looper, so getView later runs on that thread;
        // each call replaces the previous handler.
        handler = Handler()

        LogUtil.d("YunG ad create impl with id:", id, "type:", adInfo?.type)
        softContext = SoftReference(context)
        this.viewGroup = viewGroup
        // Example: after a successful display, a second call on a reusing subclass shows
        // nativeAdModel again with no request. If the reply has not arrived yet, nativeAdModel is
        // null and nothing is drawn.
        if (shouldReuse() && created && isValid()) {
            LogUtil.d("YunG ad reshow ...", nativeAdModel)
            showAdUi(nativeAdModel)
        } else {
            created = true
            val reqCount = reqCount()
            LogUtil.d("id:", id, "YunG req with count:", reqCount)
            AdViewNativeManager.getInstance(context).requestAd(context, getAdID(), reqCount, this)
        }
    }

    override fun onAdRecieved(p0: String?, list: ArrayList<*>?) {
        LogUtil.d("onAdRecieved", id, list?.size ?: -1)
        // Only the first element is used, even if reqCount asked for more; a null list, an empty
        // list or a wrong element type counts as a failure.
        val nativeAdModel = list?.firstOrNull() as? NativeAdModel
        if (nativeAdModel != null) {
            showAdUi(nativeAdModel)
        } else {
            isFailed = true
            listener?.doSomething("onAdFailed", "Ad list is none")
        }
    }

    internal fun showAdUi(nativeAdModel: NativeAdModel?) {
        // Stored even when the context or container is gone, so a later reuse can still render it.
        this.nativeAdModel = nativeAdModel
        softContext?.get()?.let { context ->
            viewGroup?.let { viewGroup ->
                if (nativeAdModel != null) {
                    handler?.post { getView(context, viewGroup, nativeAdModel) }
                }
            }
        }
    }

    override fun onAdFailed(p0: String?) {
        LogUtil.d("onAdFailed", id)
        // Clears any ad shown earlier.
        viewGroup?.removeAllViews()
        isFailed = true
        listener?.doSomething("onAdFailed")
    }

    override fun onAdStatusChanged(p0: String?, p1: Int) {
        listener?.doSomething("onAdStatusChanged", id)
    }

    fun getView(context: Context, viewGroup: ViewGroup, nativeAdModel: NativeAdModel): View? {
        val adType = nativeAdModel.adType
        // Inflated without attaching, so the old children can be removed before the new view is
        // added.
        val convertView = LayoutInflater.from(context).inflate(getLayoutId(adType), viewGroup, false)
        viewGroup.removeAllViews()
        viewGroup.addView(convertView)
        fillAdUi(context, adType, convertView, nativeAdModel)
        return convertView
    }

    /**
     * Any id missing from the chosen layout gives null, and that field is skipped.
     */
    open fun fillAdUi(context: Context, type: Int, view: View?, nativeAdModel: NativeAdModel) {
        val adImg = view?.findViewById<ImageView?>(R.id.ad_img)
        val adTitle = view?.findViewById<TextView?>(R.id.ad_title)
        val adDesc = view?.findViewById<TextView?>(R.id.ad_desc)
        val adLogo = view?.findViewById<ImageView?>(R.id.ad_logo)
        val adFlag = view?.findViewById<ImageView?>(R.id.ad_flag)
        val adItem = view?.findViewById<ViewGroup?>(R.id.ad_item)

        setText(nativeAdModel.title, adTitle)
        setText(nativeAdModel.description, adDesc)
        loadImg(context, nativeAdModel.imageUrl, adImg)
        loadImg(context, nativeAdModel.logoUrl, adLogo)
        loadImg(context, nativeAdModel.adLogoUrl, adFlag)
        adItem?.setOnClickListener { nativeAdModel.onClick(it) }
        // The SDK receives the impression with the root view before the listener hears of the
        // display.
        nativeAdModel.onDisplay(view)
        listener?.doSomething("onAdDisplay")
    }

    private fun setText(txt: String?, textView: TextView?) {
        textView?.text = txt ?: ""
    }

    private fun loadImg(context: Context, url: String?, img: ImageView?) {
        // A null url leaves the image view unchanged.
        url ?: return
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions().priority(Priority.HIGH))
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide continue with its default handling of the
                        // failure.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                                  isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                     dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img!!)
        } catch (e: Throwable) {
            LogUtil.e(e)
        }
    }

    // 0: video ad, 1: image ad
    open fun getLayoutId(type: Int): Int {
        // Example: type 0 selects the video layout, type 1 the image layout, and any other value
        // falls back to the image layout.
        return when (type) {
            1 -> R.layout.yg_native_ad_item
            0 -> R.layout.yg_native_ad_video_item
            else -> R.layout.yg_native_ad_item
        }
    }

    override fun isValid(): Boolean {
        return !isFailed && super.isValid()
    }

    open fun shouldReuse(): Boolean {
        return false
    }

    open fun reqCount(): Int {
        return 1
    }
}
