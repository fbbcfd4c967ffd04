// Stand-in for the iFLYTEK SDK's landing page opener (com.iflytek.voiceads.request.ClickHandler):
// opens the address in the browser.
package com.iflytek.voiceads.request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.voiceads.config.AdConfig;

public final class ClickHandler {

    private ClickHandler() {
    }

    public static void open(Context context, String url, AdConfig adConfig, Object extra, String sessionId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no browser: nothing opens
        }
    }
}
