package com.quamevan.player.common.plugins.utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The plug-in's HTTP helper. Calls block the calling thread; a reply outside 2xx is an IOException.
 */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Posts params as a JSON object (nested maps become nested objects) and returns the reply body.
     */
    public static String post(String url, Map<String, ?> params, Map<String, String> headers) throws IOException {
        return postString(url, new JSONObject(params).toString(), headers);
    }

    /**
     * Posts body as it is, typed by the Content-Type among headers (text/plain when none), and
     * returns the reply body.
     */
    public static String postString(String url, String body, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        String contentType = "text/plain; charset=utf-8";
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                } else {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        builder.post(RequestBody.create(MediaType.parse(contentType), body));
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Unexpected code " + response);
            }
            return response.body().string();
        }
    }
}
