/*
 * Fetches an ad on a background thread and passes the response to the base class on the main
 * thread. It also reports exposure and clicks once per flag, and loads images. createAdImpl must
 * run first, since it sets ua, which the report methods read. loadNoCacheImg publishes each load
 * outcome on imageLoadListener. registerObserver passes the first of those events to
 * onImageLoadEvent and then drops its subscription.
 */
package com.quamevan.player.ad.xpand

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

abstract class XPandAdCreator(adInfo: AdInfo) : XPandAdCreatorBase(adInfo) {
    /**
     * Holds the last response that getAd returned non-null. It is set on the io thread before
     * being emitted and stays null until a fetch succeeds.
     */
    var _rep: XPandAdUtil.ADResponse? = null
    /**
     * Set at the start of createAdImpl. Reading it before that, as the report methods do, throws
     * because it is lateinit.
     */
    lateinit var ua: String

    data class ImageLoadEvent(var code: Int = 0, var desc: String = "")

    /**
     * One per creator and it never replays, so an observer gets only events sent after it
     * subscribes, from its own creator.
     */
    val imageLoadListener: PublishSubject<ImageLoadEvent> = PublishSubject.create()

    override fun createAdImpl(context: Context, listener: OnAdDisplayListener?) {
        ToastUtils.debugShow("Try get ad!")
        ua = XPandAdUtil.getUserAgent(context)
        /**
         * getAd runs on the io thread and the result is handled on the main thread. A null
         * response becomes an error that reaches the second consumer.
         */
        Observable.create<XPandAdUtil.ADResponse> {
            val rep = XPandAdUtil.getAd(context, getAdID(), ua)
            if (rep != null) {
                _rep = rep
                it.onNext(rep)
            } else {
                it.onError(Throwable("Failed to load ad!"))
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<XPandAdUtil.ADResponse?> {
                    if (it != null) {
                        // Only code 0 shows the ad. Any other code goes to onAdFailed with d, so c
                        // = 5 reaches the listener as a Throwable whose message starts with "5: ".
                        if (it.c == 0) {
                            onAdReceive(it)
                        } else {
                            onAdFailed(it.c, it.d)
                        }
                    } else {
                        onAdFailed(Constants.EX_GET_AD, "No response!")
                    }
                }, Consumer {
                    ToastUtils.debugShow("Err when load img!")
                    onAdFailed(Constants.EX_GET_AD, it.message ?: "Load ad err!")
                })
    }

    override fun closeAd() {
        onPause()
        viewGroup?.removeAllViews()
        onAdClosed()
    }

    val reportedEpStateCache = AtomicBoolean(false)
    val reportedClickStateCache = AtomicBoolean(false)
    fun reportAdExposure(rep: XPandAdUtil.ADResponse?) {
        if (rep == null) {
            return
        }
        synchronized(this) {
            // The check and set happen under the lock, so repeated or concurrent calls report and
            // notify once while the flag stays true. The flag itself is handed to reportExposure.
            if (!reportedEpStateCache.get()) {
                reportedEpStateCache.set(true)
                XPandAdUtil.reportExposure(rep, ua, reportedEpStateCache)
                onAdExposure()
            }
        }
    }

    fun reportAdClick(context: Context, rep: XPandAdUtil.ADResponse?) {
        if (rep == null) {
            return
        }
        synchronized(this) {
            if (!reportedClickStateCache.get()) {
                reportedClickStateCache.set(true)
                XPandAdUtil.reportOnClicked(rep, ua, reportedClickStateCache)
                onAdClicked()
            }
        }
    }

    fun loadNoCacheImg(imageView: ImageView, url: String) {
        // The tag records the url this view now expects. A later call with another url overwrites
        // it, so the older load's result is dropped.
        imageView.tag = url
        // Holding the view weakly lets it be collected while loading. If it is, get() returns
        // null, the tag check fails and nothing is published.
        val weakImg = WeakReference(imageView)
        Glide.with(imageView.context)
                .load(url)
                .apply(RequestOptions().priority(Priority.HIGH))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        if (weakImg.get()?.tag == url) {
                            imageLoadListener.onNext(ImageLoadEvent(0, url))
                            weakImg.get()?.setImageDrawable(resource)
                        }
                    }

                    // Failures are published only while the tag still matches.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (weakImg.get()?.tag == url) {
                            imageLoadListener.onNext(ImageLoadEvent(Constants.E_LOAD_IMG, "Image load failed"))
                        }
                    }
                })
    }

    var disposable: Disposable? = null
    fun registerObserver() {
        // Subscribes only when no subscription is pending, so repeated calls add no observers.
        // Events sent before this runs are lost.
        if (disposable == null) {
            disposable?.dispose()
            disposable = imageLoadListener.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ImageLoadEvent> {
                        onImageLoadEvent(it)
                        // Dropping the subscription after the first event means each registration
                        // handles exactly one result.
                        disposable?.dispose()
                        disposable = null
                    })
        }

    }

    fun unRegisterObserver() {
        // Clearing the field lets a later registerObserver subscribe again.
        disposable?.dispose()
        disposable = null
    }

    abstract fun onImageLoadEvent(event: ImageLoadEvent)
}
