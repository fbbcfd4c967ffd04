// Stand-in for the iFLYTEK SDK's HTTP call (com.iflytek.voiceads.request.HttpRequest): method 0
// GET, 1 POST with the body; sent on a background thread, answered to the callback from there
// (onSuccess with the body of a 2xx answer, else onError with the status, or -1 when nothing
// answered).
package com.iflytek.voiceads.request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubserver.StubAds;

public class HttpRequest {

    public abstract static class ResponseCallback {
        public abstract void onSuccess(byte[] data);

        public abstract void onError(Exception e, int statusCode);

        public void onData(byte[] data) {
        }

        public void onPartialData(byte[] data) {
        }
    }

    private int method;
    private int timeout = 5000;
    private String url;
    private Map<String, String> headers;
    private byte[] body;

    public void setMethod(int method) {
        this.method = method;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout > 0 ? timeout : 5000;
    }

    public void setRequest(String url, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public void send(final ResponseCallback callback) {
        StubAds.background(() -> {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            try {
                Request.Builder builder = new Request.Builder().url(url);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        builder.header(header.getKey(), header.getValue());
                    }
                }
                if (method == 1) {
                    builder.post(RequestBody.create(MediaType.parse("application/octet-stream"),
                            body == null ? new byte[0] : body));
                } else {
                    builder.get();
                }
                try (Response response = client.newCall(builder.build()).execute()) {
                    ResponseBody responseBody = response.body();
                    if (response.isSuccessful()) {
                        callback.onSuccess(responseBody == null ? null : responseBody.bytes());
                    } else {
                        callback.onError(new IOException("HTTP " + response.code()), response.code());
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                callback.onError(e instanceof IOException ? (IOException) e : new IOException(e), -1);
            }
        });
    }
}
