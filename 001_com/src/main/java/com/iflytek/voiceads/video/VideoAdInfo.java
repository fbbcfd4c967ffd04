/*
 * Copies one ad JSON object into public fields in a single constructor pass. It reads the
 * top-level strings and install-tracking arrays first, then duration, validity, media files and
 * playback tracking events from the nested video_detail object, then the top-level cover_ads.
 * Missing keys leave strings empty, numbers 0 and arrays null. The constructor never throws: a
 * parse error is logged and keeps whatever was assigned before it.
 */
package com.iflytek.voiceads.video;

import com.iflytek.voiceads.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video ad entry parsed from one item of the response's batch_ma array.
 */
public class VideoAdInfo {

    /**
     * The value "download", in any letter case, sends clicks to the app download path in
     * VideoAdData.handleUrl.
     */
    public String adType;
    public String dstOptionType;
    public String landingUrl;
    public String title;
    public String subTitle;
    public String clickText;
    public String deepLink;
    public String packageName;
    /**
     * Together with duration, stays 0 when video_detail is absent or lacks the key.
     */
    public long validTime;
    public JSONArray imprUrl;
    public JSONArray clickUrl;
    public JSONArray instDownstartUrl;
    public JSONArray instDownsuccUrl;
    public JSONArray instInstallstartUrl;
    public JSONArray instInstallsuccUrl;
    public int duration;
    /**
     * Index-aligned with mediaHeights and mediaWidths. VideoAdManager.play selects one entry by
     * its clarity index, and all three arrays stay null without media_files.
     */
    public String[] mediaSrcs;
    /**
     * The tracking arrays are filled only when video_detail has tracking_events, and each one
     * stays null when its own key is missing. VideoAdManager.play reports creativeViewUrls before
     * playback starts.
     */
    public JSONArray creativeViewUrls;
    public JSONArray startUrls;
    public JSONArray firstQuartileUrls;
    public JSONArray midPointUrls;
    public JSONArray thirdQuartileUrls;
    public JSONArray completeUrls;
    public JSONArray pauseUrls;
    public JSONArray resumeUrls;
    public JSONArray skipUrls;
    public JSONArray muteUrls;
    public JSONArray unmuteUrls;
    public JSONArray replayUrls;
    public JSONArray closeLinearUrls;
    public JSONArray fullscreenUrls;
    public JSONArray exitFullscreenUrls;
    public String adSourceMark;
    public int[] mediaHeights;
    public int[] mediaWidths;
    /**
     * Parallel to coverTypes and coverOccasions and of the same length. VideoAdManager treats type
     * 1 as an image and type 2 as an HTML page, and acts only on the occasions "start" and "over".
     */
    public String[] coverResources;
    public int[] coverTypes;
    public String[] coverOccasions;

    public VideoAdInfo(JSONObject adContent) {
        try {
            adType = adContent.optString("adtype");
            dstOptionType = adContent.optString("dst_option_type");
            landingUrl = adContent.optString("landing_url");
            title = adContent.optString("title");
            subTitle = adContent.optString("sub_title");
            clickText = adContent.optString("click_text");
            deepLink = adContent.optString("deep_link");
            packageName = adContent.optString("package_name");
            adSourceMark = adContent.optString("ad_source_mark");
            imprUrl = adContent.optJSONArray("impr_url");
            clickUrl = adContent.optJSONArray("click_url");
            instDownstartUrl = adContent.optJSONArray("inst_downstart_url");
            instDownsuccUrl = adContent.optJSONArray("inst_downsucc_url");
            instInstallstartUrl = adContent.optJSONArray("inst_installstart_url");
            instInstallsuccUrl = adContent.optJSONArray("inst_installsucc_url");
            // A null video_detail also skips the media and tracking sections below, through the
            // same null check repeated on their lookups.
            JSONObject video_detail = adContent.optJSONObject("video_detail");
            if (video_detail != null) {
                duration = video_detail.optInt("duration");
                validTime = video_detail.optLong("vaild_time");
            }
            JSONArray media_files = video_detail == null ? null : video_detail.optJSONArray("media_files");
            // The three media arrays are allocated together, so they share a length. If an element
            // is not an object, getJSONObject throws, and the outer catch leaves the remaining
            // slots empty or 0. Tracking events and cover ads are then not read at all.
            if (media_files != null) {
                int length = media_files.length();
                mediaSrcs = new String[length];
                mediaWidths = new int[length];
                mediaHeights = new int[length];
                for (int i = 0; i < length; i++) {
                    mediaSrcs[i] = media_files.getJSONObject(i).optString("src");
                    mediaWidths[i] = media_files.getJSONObject(i).optInt("width");
                    mediaHeights[i] = media_files.getJSONObject(i).optInt("height");
                }
            }
            JSONObject tracking_events = video_detail == null ? null : video_detail.optJSONObject("tracking_events");
            if (tracking_events != null) {
                creativeViewUrls = tracking_events.optJSONArray("creativeView");
                startUrls = tracking_events.optJSONArray("start");
                firstQuartileUrls = tracking_events.optJSONArray("firstQuartile");
                midPointUrls = tracking_events.optJSONArray("midPoint");
                thirdQuartileUrls = tracking_events.optJSONArray("thirdQuartile");
                completeUrls = tracking_events.optJSONArray("complete");
                pauseUrls = tracking_events.optJSONArray("pause");
                resumeUrls = tracking_events.optJSONArray("resume");
                skipUrls = tracking_events.optJSONArray("skip");
                muteUrls = tracking_events.optJSONArray("mute");
                unmuteUrls = tracking_events.optJSONArray("unmute");
                replayUrls = tracking_events.optJSONArray("replay");
                closeLinearUrls = tracking_events.optJSONArray("closeLinear");
                fullscreenUrls = tracking_events.optJSONArray("fullscree");
                exitFullscreenUrls = tracking_events.optJSONArray("exitFullscreen");
            }
            // Cover ads are read from the ad entry itself, not from video_detail.
            JSONArray cover_ads = adContent.optJSONArray("cover_ads");
            if (cover_ads != null) {
                int length = cover_ads.length();
                coverResources = new String[length];
                coverTypes = new int[length];
                coverOccasions = new String[length];
                // As with media files, a non-object element ends parsing here, leaving the later
                // slots null or 0.
                for (int i = 0; i < length; i++) {
                    coverResources[i] = cover_ads.getJSONObject(i).optString("resource");
                    coverTypes[i] = cover_ads.getJSONObject(i).optInt("type");
                    coverOccasions[i] = cover_ads.getJSONObject(i).optString("occasion");
                }
            }
        } catch (Exception e) {
            Logger.error("Ad_Android_SDK", "Invalid response data!");
        }
    }
}
