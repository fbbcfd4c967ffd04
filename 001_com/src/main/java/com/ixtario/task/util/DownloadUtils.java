/*
 * Downloads a URL into a local file with a blocking OkHttp GET and reports the outcome as an
 * integer status. A success returns 0, a failed or bodiless reply returns its HTTP status, and
 * local failures return 101, 102 or 103. downloadFileSync sends the request and maps the status,
 * and writeStreamTo copies the body stream to disk.
 */
package com.ixtario.task.util;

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
    public static int downloadFileSync(String url, Map<String, String> headers, String fileName, String expectMd5) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder build = new Request.Builder();
        // Headers are added to the builder before the URL is set; a null map sends none.
        if (headers != null) {
            for (String key : headers.keySet()) {
                build.addHeader(key, headers.get(key));
            }
        }
        Request request = build.url(url).build();
        client = client.newBuilder().readTimeout(8, TimeUnit.SECONDS).connectTimeout(8, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                int code = response.code();
                if (response.body() != null) {
                    response.close();
                }
                return code;
            }
            writeStreamTo(fileName, response.body().byteStream());
            if (!Util.isEmpty(expectMd5)) {
                // With an expected MD5, FileFunction.fileIsExpire checks the file against the
                // upper-cased hash, and 102 is returned when that check reports true.
                return FileFunction.fileIsExpire(fileName, expectMd5.toUpperCase()) ? 102 : 0;
            } else {
                return response.isSuccessful() ? 0 : 104;
            }
        } catch (UnknownHostException e) {
            return 103;
        } catch (IOException e) {
            return 101;
        } catch (Exception e) {
            XPandLog.e(e);
            return 101;
        }
    }

    /**
     * The nested finally blocks close the file sink and then the source, which also closes the
     * response stream, even when writing fails.
     */
    private static void writeStreamTo(String cache, InputStream streamReader) throws IOException {
        Source source = Okio.source(streamReader);
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(new File(cache)));
            try {
                sink.writeAll(source);
                sink.flush();
            } finally {
                sink.close();
            }
        } finally {
            source.close();
        }
    }
}
