/*
 * Fetches a URL with OkHttp, streams the body to a file path and optionally checks the written
 * file's MD5, turning the outcome into an int code.
 */
package com.quamevan.player.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file in the calling thread.
 */
public class DownloadUtils {
    public static final int CODE_NO_ERROR = 0;
    public static final int CODE_MD5_ERROR = 102;
    public static final int CODE_UNKNOWN_HOST = 103;

    /**
     * Returns CODE_NO_ERROR when the file was written (and, with an md5 given, matches it),
     * CODE_MD5_ERROR when it doesn't match, CODE_UNKNOWN_HOST, or the HTTP status
     * of a reply that is not 2xx.
     */
    public static int downloadFileSync(String url, Map<String, String> headers, String path, String expectMd5) throws IOException {
        // A new client is built per call, with 8-second connect and read limits; IO failures other
        // than an unknown host reach the caller as the thrown IOException.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build();
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // Nothing is written to path in this case; e.g. a 404 reply returns 404.
                return response.code();
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Any existing file at path is overwritten; the copy stops when read returns -1 at the
            // end of the body.
            try (InputStream in = response.body().byteStream(); OutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (UnknownHostException e) {
            return CODE_UNKNOWN_HOST;
        }
        // Runs after both try blocks, so the file is closed and fully flushed before it is hashed;
        // without an expected MD5 the check is skipped.
        if (!TextUtil.isEmpty(expectMd5)) {
            return FileFunction.fileIsExpire(path, expectMd5) ? CODE_MD5_ERROR : CODE_NO_ERROR;
        }
        return CODE_NO_ERROR;
    }
}
