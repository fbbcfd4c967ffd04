package com.quamevan.player.common.utils;

import com.quamevan.player.common.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls for Java callers; run them off the main thread.
 */
public class HttpUtilForJava {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * GETs the url. Returns the response whatever its status (the caller reads and so closes the
     * body), or null when the url is malformed or no answer comes.
     */
    public static Response askByOkHttp(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            return client.newCall(request).execute();
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e(e, url);
            return null;
        }
    }
}
