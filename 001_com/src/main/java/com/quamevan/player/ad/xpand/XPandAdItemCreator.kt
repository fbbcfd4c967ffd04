/*
 * Builds an inline image-and-text ad item inside a host ViewGroup, on top of XPandAdCreator. Ad
 * requests go through createAdAct, which starts the parent request at most once per instance; the
 * ad_related_open type is not requested at creation and waits for notifyAdExposure instead. showAd
 * inflates or reuses the item layout, then binds the held response's image, title and description,
 * and sets up the click and visibility listeners. Image load results arrive in onImageLoadEvent
 * and set imageLoaded. The visibility listener, onImageLoadEvent and notifyAdExposure all need
 * imageLoaded before they report an exposure.
 */
package com.quamevan.player.ad.xpand

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quamevan.player.ad.R
import com.quamevan.player.ad.xpand.XPandAdUtil.ADResponse
import com.quamevan.player.ad.xpand.XPandAdUtil.ContentUrl
import com.quamevan.player.ad.xpand.XPandAdUtil.MaterialUrl
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import java.util.concurrent.locks.ReentrantLock

class XPandAdItemCreator(adInfo: AdInfo) : XPandAdCreator(adInfo) {
    /**
     * createLock guards the once-only request in createAdAct, and displayLock keeps
     * measureAdLayout calls from the two showAd paths from running at the same time.
     */
    private val createLock = ReentrantLock()
    private val displayLock = ReentrantLock()
    /**
     * Holds the last response that was shown; when it is set, createAdAct skips the request and
     * the one-argument showAd binds it again.
     */
    private var rep: ADResponse? = null

    /**
     * Set before the request starts, so later calls do nothing even if that request fails.
     */
    private var hasCreated = false

    /**
     * True only after a successful image load event; it is cleared on each bind and on a load
     * failure.
     */
    private var imageLoaded = false

    /**
     * Also stored as the ViewGroup's tag, so a load event can check that the view still shows this
     * image.
     */
    private var imgUrl: String? = null

    override fun getAdID(): String {
        // Any type other than the two listed gets the last ID.
        when (adInfo.type) {
            "ad_search_open" -> {
                return "3B056175FB7A4E5BAF74BBD1118AC775"

            }
            "ad_related_open" -> {
                return "AE4F8399560E44818EC5F4F7EE49ECB6"

            }
            else -> {
                return "A7FA9124A2894B6CAB0F0ABA3A3C9DE3"
            }
        }
    }

    private fun createAdAct(context: Context, listener: OnAdDisplayListener?) {
        // The outer check avoids taking the lock on repeat calls, and the inner check under the
        // lock stops two threads from both starting a request.
        if (!hasCreated) {
            createLock.lock()
            if (!hasCreated) {


                hasCreated = true

                if (rep == null) super.createAdImpl(context, listener)

            }

            createLock.unlock()

        }


    }

    override fun createAdImpl(context: Context, listener: OnAdDisplayListener?) {

        // ad_related_open is created later, from notifyAdExposure, when an exposure is requested
        // before any image has loaded.
        if (adInfo.type != "ad_related_open") {
            createAdAct(context, listener)
        }

    }


    /**
     * Makes sure the item layout exists, then binds the held response again if there is one.
     */
    override fun showAd(viewGroup: ViewGroup) {
        super.showAd(viewGroup)



        displayLock.lock()
        measureAdLayout(viewGroup)
        displayLock.unlock()

        rep?.let {
            showAd(viewGroup, it)
        }

    }

    override fun showAd(viewGroup: ViewGroup, rep: ADResponse) {
        this.rep = rep
        ToastUtils.debugShow("Display ad response data!")

        showImgTxtAd(viewGroup, rep)

        // This check runs after binding; when both mcs and tcs are null, the failure is reported
        // here as E_NO_AD_DETAIL.
        val content = rep.mcs ?: rep.tcs;
        if (content == null) {
            onAdFailed(Constants.E_NO_AD_DETAIL, "mcs and tcs is null")
            return
        }
    }


    private fun show3ImgTxtAd(viewGroup: ViewGroup, rep: ADResponse) {

        rep.mcs?.let {
            if (it.isNotEmpty()) {
                var img = it[0].u
            }


            if (it.size > 1) {

                var img = it[1].u
            }

            if (it.size > 2) {

                var img = it[2].u
            }


        }
        rep.tcs?.let {
            it.forEach { content ->
                val txt = content.t
                txt?.let {
                    if (it.isNotEmpty()) {
                        return;
                    }
                }
            }


        }
        return


    }

    private fun showBannerImgAd(viewGroup: ViewGroup, rep: ADResponse) {
        rep.mcs?.let {
            if (it.isNotEmpty()) {
                var img = it[0].u
            }
        }

    }

    private var adViewContainer: AdViewContainer? = null
    private var imageView: ImageView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null

    /**
     * Inflates xpand_ad_item_v1 only when the group has no ad_container yet, and removes the
     * group's other children first. Otherwise the existing views are reused. In both cases the
     * child views are looked up again, and the container is reset to full width with a height of
     * xpand_item_img_h.
     */
    private fun measureAdLayout(viewGroup: ViewGroup) {
        val reseted = viewGroup.findViewById<View>(R.id.ad_container)
        if (reseted == null) {

            val inflater = LayoutInflater.from(viewGroup.context)
            val adView = inflater.inflate(R.layout.xpand_ad_item_v1, viewGroup, false)
            val w = viewGroup.context.resources.getDimensionPixelSize(R.dimen.xpand_item_img_h)
            val h = ViewGroup.LayoutParams.MATCH_PARENT
            // The constructor takes width then height, so this gives MATCH_PARENT width and the
            // dimension as height.
            val params = ViewGroup.LayoutParams(h, w)

            viewGroup.removeAllViews()
            viewGroup.addView(adView, params)

        }


        adViewContainer = viewGroup.findViewById<AdViewContainer?>(R.id.ad_container)

        imageView = viewGroup.findViewById(R.id.ad_img)
        titleView = viewGroup.findViewById(R.id.ad_content_txt)
        descView = viewGroup.findViewById(R.id.ad_content_desc)

        adViewContainer?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        adViewContainer?.layoutParams?.height = viewGroup.context.resources.getDimensionPixelSize(R.dimen.xpand_item_img_h)


        viewGroup.requestLayout()

    }

    private var adImg: MaterialUrl? = null

    private fun showImgTxtAd(viewGroup: ViewGroup, rep: ADResponse) {
        // Reset so that an exposure waits for this response's image to load.
        imageLoaded = false


        displayLock.lock()

        // Layout errors only show a debug toast, and binding goes on with whatever views were
        // found.
        try {
            measureAdLayout(viewGroup)
        } catch (ex: Exception) {
            ToastUtils.debugShow(ex.message)
        } finally {
            displayLock.unlock()
        }





        adImg = XPandAdUtil.getAdImage(rep)


        var title: ContentUrl? = null
        var desc: ContentUrl? = null

        // Entries are matched by n, so a later title or description entry replaces an earlier one
        // with the same n.
        rep.tcs?.forEach { content ->
            if (content.n == "title") {

                title = content
            } else if (content.n == "description") {

                desc = content
            }
        }

        val needContent = adImg ?: title ?: desc
        // The ad is shown only when it has an image.
        if (adImg == null) {
            // With neither mcs nor tcs, showAd reports 1005 instead.
            if (rep.mcs != null || rep.tcs != null) onAdFailed(Constants.E_GET_IMG, "Images count err!")
            return
        }

        if (needContent == null) {
            onAdFailed(Constants.E_NO_TXT, "No ad data!")
            return
        }


        var t: ContentUrl? = title
        var d: ContentUrl? = desc

        // Only a title: show it in the description slot instead
        if (d == null && t != null) {

            val tmp = d;

            d = t
            t = tmp
        }


        // Registers with the parent's observer, tags the group with the URL and starts an uncached
        // load into the image view.
        adImg?.run {
            registerObserver()

            this.u?.let { it ->
                val url = it
                imgUrl = url
                viewGroup.tag = imgUrl
                imageView?.let {
                    loadNoCacheImg(it, url)
                }
            }

        }

        // When there is no title, the title view is hidden.
        t?.let {
            titleView?.text = it.t
            titleView?.visibility = View.VISIBLE
        } ?: run {
            titleView?.visibility = View.GONE
        }

        var descReady = false


        d?.let {

            val txt = it.t
            txt?.let {


                descView?.let {

                    it.text = txt
                    descReady = true
                }
            }
        }

        // Without description text, the view gets a run of spaces instead of being hidden.
        if (!descReady) {
            descView?.text = "               "
        }

        // Takes the title's current width, which is 0 before layout, or 150 when there is no title
        // view.
        descView?.layoutParams?.width = titleView?.width ?: 150


        // The description height is the image height minus the title height when both views exist,
        // for example 300 minus 80 gives 220; otherwise it is 150.
        var vh: Int? = null

        descView?.layoutParams?.run {
            var h = 150
            imageView?.height?.let {

                titleView?.height?.let { th ->
                    vh = it - th
                }
            }

            vh?.let {
                h = it
            }

            height = h
        }


        viewGroup.requestLayout();

        descView?.invalidate()
        descView?.requestLayout()

        // A click opens the ad through XPandAdUtil with this slot's ID, then reports the click.
        adViewContainer?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                XPandAdUtil.onAdClick(v.context, rep, getAdID())
                reportAdClick(v.context, rep)

            }

        })

        adViewContainer?.setOnViewVisibleListener(object :
            AdViewContainer.OnViewVisibleListener {
            override fun onVisible(view: View) {

                // This check covers the container becoming visible after the image has loaded;
                // onImageLoadEvent covers the reverse order.
                if (imageView?.drawable != null && imageLoaded) {


                    reportAdExposure(rep)

                }

            }

        })

    }

    override fun onAdFailed(code: Int, desc: String) {
        super.onAdFailed(code, desc)
    }


    /**
     * Code 0 means success. An exposure is reported only when the container is on screen and the
     * group's tag still matches imgUrl, so an image loaded into a reused view for an older ad is
     * not counted. On failure, imageLoaded is cleared and the event's code is passed to
     * onAdFailed.
     */
    override fun onImageLoadEvent(event: XPandAdCreator.ImageLoadEvent) {
        if (event.code == 0) {


            imageLoaded = true


            val pos = IntArray(2)
            val viewGroup = viewGroup
            val adContainer = viewGroup?.findViewById<AdViewContainer>(R.id.ad_container)
            adContainer
                ?.let { container ->

                    container.getLocationInWindow(pos)

                    if (container.isVisibleOnScreen) {
                        if (viewGroup?.tag == imgUrl) {


                            if (imageLoaded) {

                                reportAdExposure(rep)
                            }

                        }
                    }
                }

            ToastUtils.debugShow("Image loaded!")

        } else {

            imageLoaded = false
            onAdFailed(event.code, event.desc)

            ToastUtils.debugShow("Image load failed!")
        }
    }

    /**
     * Unregisters the image observer first, then pauses and signals that the ad is closed.
     */
    override fun closeAd() {
        unRegisterObserver()

        onPause()
        onAdClosed()
    }

    /**
     * Reports the exposure only once the image has loaded. Otherwise, for ad_related_open, it
     * starts the deferred request using the app context and the parent's listener.
     */
    override fun notifyAdExposure() {


        if (imageLoaded) {


            reportAdExposure(rep)
        } else {


            if (adInfo.type == "ad_related_open") {
                val context = UtilBase.getAppContext()

                createAdAct(context, listener)
            }


        }
    }
}
