// Stand-in for the iFLYTEK landing page callbacks (com.iflytek.voiceads.listener.WebViewCallback).
package com.iflytek.voiceads.listener;

import android.webkit.WebView;

public interface WebViewCallback {
    void onPageStarted();

    void onPageFinished();

    void onReceivedError(int errorCode, String description);

    void onUrlClicked(WebView view, String url);
}
