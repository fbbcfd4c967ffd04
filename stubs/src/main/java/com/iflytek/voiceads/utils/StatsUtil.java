// Stand-in for the iFLYTEK SDK's reports (com.iflytek.voiceads.utils.StatsUtil): calls the
// tracking URLs of an ad, and reports player events to ApiConstants.REPORT_URL.
package com.iflytek.voiceads.utils;

import com.iflytek.voiceads.config.ApiConstants;

import org.json.JSONArray;

import stubserver.StubAds;

public final class StatsUtil {

    private StatsUtil() {
    }

    /** A player event (play, pause, click, mute, unmute). */
    public static void report(Object context, String event) {
        if (event != null && !event.isEmpty()) {
            reportUrl(ApiConstants.REPORT_URL + "type=" + event, context);
        }
    }

    public static void reportUrl(String url, Object context) {
        StubAds.ping(url);
    }

    public static void reportUrls(Object context, JSONArray urls) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            reportUrl(urls.optString(i, ""), context);
        }
    }
}
