/*
 * Tracks page state in three flags so that only the final page load is reported and clicks can be
 * routed to the callback.
 */
package com.iflytek.voiceads.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.voiceads.listener.WebViewCallback;
import com.iflytek.voiceads.utils.Logger;

public class AdWebViewClient extends WebViewClient {
	private WebViewCallback listener;
	protected boolean pageLoaded = false;
	protected boolean redirected = false;
	protected boolean clicked = false;

	public AdWebViewClient(WebViewCallback listener) {
		this.listener = listener;
	}
	
	
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	/**
	 * A finish that follows a redirect is treated as intermediate: it clears redirected and skips
	 * the callback. Only a finish without a redirect sets pageLoaded and reports.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.e("Ad_Android_SDK", "onPageFinished ---------"+redirected);
		if (!redirected) {
			pageLoaded = true;
		}

		if (pageLoaded && !redirected) {
			listener.onPageFinished();
		} else {
			redirected = false;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		setClicked(false);
		pageLoaded = false;
		redirected = false;
		listener.onPageStarted();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		listener.onReceivedError(errorCode, description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Cancelling the handler stops the load; the error reaches the callback with code -1.
		handler.cancel();
		listener.onReceivedError(-1, error.toString());
	}

	/**
	 * With clicked set, the URL goes to onUrlClicked and the flag resets, so only the next
	 * navigation counts as a click. A URL change before the current page finished marks a
	 * redirect. The view then loads the URL itself, and returning true keeps the WebView from
	 * loading it a second time.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.e("Ad_Android_SDK", "shouldOverrideUrlLoading--"+clicked+pageLoaded);
		if (clicked) {
			setClicked(false);
			listener.onUrlClicked(view, url);
			return true;
		}

		if (!pageLoaded) {
			redirected = true;
		}

		pageLoaded = false;

		if (clicked) {
			return true;
		}
		
		view.loadUrl(url);
		Logger.e("Ad_Android_SDK", "shouldOverrideUrlLoading click=false");

		return true;
	}
}
