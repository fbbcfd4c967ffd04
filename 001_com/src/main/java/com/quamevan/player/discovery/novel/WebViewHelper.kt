package com.quamevan.player.discovery.novel

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * Settings of the app's in-tab web pages.
 */
object WebViewHelper {

    /**
     * Scripts and page storage on, the page fitted to the view's width, no zoom buttons, the
     * cache used as the page says.
     */
    fun applySimpleSetting(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }
}
