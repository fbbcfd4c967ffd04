/*
 * Hosts a WebView that loads a novel page and tracks its progress in an integer state. loadUrl
 * loads only when the view exists, the fragment is not paused and the state is 2 (ready) or 16
 * (error). The WebViewClient callbacks move the state to 4 while loading, 8 when finished and 16
 * on a main-frame error, so visibility changes and network reconnects retry only after a failure.
 * The network listener is registered in onViewCreated and removed in onDestroyView. Back presses
 * walk the WebView history while the fragment is visible.
 */
package com.quamevan.player.discovery.novel

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.quamevan.player.PaperFragmentBase
import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.common.NetUtil
import com.quamevan.player.discovery.R

/**
 * Looks the WebView up by id on every access instead of caching it.
 */
private val View.wv_novel: WebView get() = findViewById<WebView>(R.id.wv_novel)!!

class NovelFragment : PaperFragmentBase(), BaseActivity.OnFragmentInteractionListener, NetUtil.OnNetWorkStateChanged {
    /**
     * Updated in setUserVisibleHint; read only by onBackPressed.
     */
    private var isVisibleToUser = false
    private var state = 0 // 0:初始化 2:页面正常 4:正在加载 8:加载完 16:加载错误
    private val novelUrl = "https://novel.example/?channel_id=CHANNEL_ID"
    private val netUtil = NetUtil()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_novel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A newly created view has loaded nothing yet, so loadUrl's check starts again from 2.
        state = 2
        WebViewHelper.applySimpleSetting(getView()!!.wv_novel)
        (activity as BaseActivity).addOnFragmentInteractionListener(this)

        getView()!!.wv_novel.webChromeClient = WebChromeClient()
        // Network images stay blocked for the whole load and are unblocked in onPageFinished.
        getView()!!.wv_novel.settings.blockNetworkImage = true
        getView()!!.wv_novel.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                state = 4
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The page's own WebView: a load can end after the fragment's view has gone.
                view?.settings?.blockNetworkImage = false
                // An error recorded during the load keeps the state at 16, which still allows a
                // retry; a clean finish sets 8, which blocks further loads.
                if (state != 16) {
                    state = 8
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                state = 16
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Errors on subresources are ignored; only a failing main frame marks the page as
                // errored.
                if (request?.isForMainFrame == true) {
                    state = 16
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request?.isForMainFrame == true) {
                    state = 16
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Aborts the load on any certificate error without changing the state.
                handler?.cancel()
            }
        }
        loadUrl()
        netUtil.registerNetworkListener(context, this)
    }

    override fun onDestroyView() {
        // If the context is already null, the listener is not unregistered.
        context?.let { netUtil.unregisterNetworkListener(it) }
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        if (isVisibleToUser && getView()!!.wv_novel.canGoBack()) {
            getView()!!.wv_novel.goBack()
            return true
        }
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // loadUrl runs before the 0 to 2 promotion. On the first hint the state is 0, so nothing
        // loads, and the next call can.
        loadUrl()
        if (state == 0) {
            state = 2
        }
    }

    private fun loadUrl(url: String = novelUrl) {
        // Example: after a good load the state is 8, so toggling visibility does not reload; after
        // an error it is 16, so the page loads again.
        if (getView()?.wv_novel == null
                || isPaused
                || !arrayOf(2, 16).contains(state)
        ) {
            return
        }
        getView()!!.wv_novel.loadUrl(url)
    }

    override fun onWifiConnected() {
        // Reloads the current page if there is one, otherwise the start page, still subject to
        // loadUrl's state check.
        loadUrl(url = getView()!!.wv_novel.url ?: novelUrl)
    }

    override fun onMobileNetworkConnected() {
        loadUrl(url = getView()!!.wv_novel.url ?: novelUrl)
    }

    override fun onNetworkDisconnected() {

    }
}
