// Stand-in for com.me.jpacg.jsload.utils.LiveUtil (jpacg live-source loader): fetches the live
// channel list and a channel's streams over HTTP and hands back the JSON text, or null when the
// fetch fails (no answer, or a status other than 2xx). Call it off the main thread.
//
// Where from (system properties):
//   live.channels.url  the channel list; default http://live.videoapp.example/channels.json
//   live.streams.url   a channel's streams, "{channelId}" standing for the (URL-encoded) channel id;
//                      default "streams/{channelId}.json" beside the channel list.
// load() (the channel picker) and loadChannels() (the live page) both fetch the channel list.
//
// The JSON, as the app reads it (Gson into com.quamevan.player.live.*):
//   channel list (ChannelResponse):
//     {"channelCategories": [
//        {"id": 1, "name": "News",
//         "channels": [
//            {"channelId": "news-1", "channelNum": 1, "name": "News One",
//             "adImg": "http://.../ad.png",            (optional; "" or missing: none)
//             "streams": [ <stream>, ... ] }           (optional; filled from the streams call)
//         ]}
//     ]}
//   streams of a channel (ChannelStreamsResponse); code 0 is success:
//     {"code": 0, "data": {"channelStream": [ <stream>, ... ]}}
//   <stream>: {"id": 1, "url": "http://.../live.m3u8", "definition": "HD"}
package com.me.jpacg.jsload.utils;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveUtil {
    private static final String CHANNELS_URL_PROPERTY = "live.channels.url";
    private static final String STREAMS_URL_PROPERTY = "live.streams.url";
    private static final String DEFAULT_CHANNELS_URL = "http://live.videoapp.example/channels.json";
    private static final String DEFAULT_STREAMS_PATH = "streams/{channelId}.json";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private LiveUtil() {
    }

    /** The channel list, for the channel picker. */
    public static String load(Context context) {
        return loadChannels(context);
    }

    /** The channel list. */
    public static String loadChannels(Context context) {
        return fetch(HttpUrl.parse(channelsUrl()));
    }

    /** The streams of one channel. */
    public static String loadStreams(Context context, String channelId) {
        String id;
        try {
            id = URLEncoder.encode(channelId == null ? "" : channelId, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String template = System.getProperty(STREAMS_URL_PROPERTY);
        HttpUrl url;
        if (template != null && template.length() > 0) {
            url = HttpUrl.parse(template.replace("{channelId}", id));
        } else {
            HttpUrl channels = HttpUrl.parse(channelsUrl());
            url = channels == null ? null : channels.resolve(DEFAULT_STREAMS_PATH.replace("{channelId}", id));
        }
        return fetch(url);
    }

    private static String channelsUrl() {
        String url = System.getProperty(CHANNELS_URL_PROPERTY);
        return url == null || url.length() == 0 ? DEFAULT_CHANNELS_URL : url;
    }

    private static String fetch(HttpUrl url) {
        if (url == null) {
            return null;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }
}
