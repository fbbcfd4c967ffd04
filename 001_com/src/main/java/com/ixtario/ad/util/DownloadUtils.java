/*
 * Downloads a URL synchronously into a file at cachePath and turns the outcome into an int status:
 * 0 on success, 101 for I/O or other failures, 103 when the host cannot be resolved, 102 when a
 * supplied checksum fails the FileFunction.fileIsExpire check, and otherwise the HTTP status code.
 * The private writeStreamTo helper streams the response body to disk before any checksum check
 * runs.
 */
package com.ixtario.ad.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class DownloadUtils {

    static int downloadFileSync(String url, Map<String, String> headers, String cachePath, String md5) {

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();

        // A null map sends the request with no extra headers.
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                builder.addHeader(key, value);
            }
        }

        Request request = builder.url(url).build();

        // Derived client with 8-second connect and read timeouts; the request itself is built
        // first and is unaffected.
        OkHttpClient mOkHttpClient = client.newBuilder()
                .readTimeout(8, TimeUnit.SECONDS)
                .connectTimeout(8, TimeUnit.SECONDS).build();

        Call call = mOkHttpClient.newCall(request);

        // try-with-resources closes the response on every return and exception path, releasing the
        // connection.
        try (Response response = call.execute()) {
            if (response.isSuccessful() && response.body() != null) {
                writeStreamTo(cachePath, response.body().byteStream());

                // The checksum is upper-cased before the check; with no md5 the written file is
                // accepted as is.
                if (!Util.isEmpty(md5)) {
                    String cacheMd5 = md5.toUpperCase();
                    if (FileFunction.fileIsExpire(cachePath, cacheMd5)) {
                        return 102;
                    } else {
                        return 0;
                    }
                } else {
                    return response.isSuccessful() ? 0 : 104;
                }
            }
            // Reached for a non-2xx status or a missing body, e.g. a 404 returns 404, so callers
            // see HTTP codes alongside the 10x codes.
            return response.code();
        } catch (UnknownHostException e) {
            return 103;
        } catch (IOException e) {
            return 101;
        }catch (Exception e){
            // Any other exception is logged and falls through to 101 below.
            XPandLog.e(e);
        }
        return 101;
    }

    /**
     * Replaces any file already at path. Both streams are closed whether or not writeAll succeeds.
     */
    private static void writeStreamTo(String path, InputStream inputStream) throws IOException {
        Source source = Okio.source(inputStream);
        File file = new File(path);
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            sink.writeAll(source);
            sink.flush();
        } finally {
            try {
                sink.close();
            } finally {
                source.close();
            }
        }
    }
}
