// Stand-in for the iFLYTEK landing page callbacks (com.iflytek.voiceads.listener.WebChromeCallback).
package com.iflytek.voiceads.listener;

import android.webkit.JsPromptResult;

public interface WebChromeCallback {
    void onJsPrompt(String url, String message, String defaultValue, JsPromptResult result);

    void onProgressChanged(int progress);
}
