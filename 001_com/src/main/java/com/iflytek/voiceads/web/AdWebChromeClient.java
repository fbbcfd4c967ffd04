/*
 * Forwards page progress and JavaScript prompts from a WebView to a WebChromeCallback, keeping the
 * last progress value for getProgress.
 */
package com.iflytek.voiceads.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iflytek.voiceads.listener.WebChromeCallback;

public class AdWebChromeClient extends WebChromeClient {
    private WebChromeCallback listener;
    private int progress;

    public AdWebChromeClient(WebChromeCallback listener){
    	this.listener = listener;
    }
    
	private void setProgress(int progress) {
		this.progress = progress;
	}
	
	public int getProgress(){
		return progress;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// Returning true tells the WebView the prompt is handled, so no built-in dialog appears
		// and the callback must confirm or cancel the result.
		listener.onJsPrompt(url, message, defaultValue, result);
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Cached before the callback, so getProgress already matches inside it.
		setProgress(newProgress);
		listener.onProgressChanged(newProgress);
	}
	
}
