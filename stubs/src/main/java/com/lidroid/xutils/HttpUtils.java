// Stand-in for xUtils 2 com.lidroid.xutils.HttpUtils: a small HTTP client on OkHttp 3. Each
// request runs on a background thread and reports to its RequestCallBack on the Android main
// thread (see HttpHandler). send() GETs a URL and hands back the body as text (charset from the
// reply, else UTF-8); GET replies are kept in memory for the time given to
// configCurrentHttpCacheExpiry (none by default), so a repeat GET within it is answered from
// there. download() writes the body to a file, resuming a partial file with a Range request when
// asked (a 200 reply rewrites it; 416 fails with that code), and, when asked to rename, renames
// the finished file to the name in the reply's Content-Disposition, if there is one. Request
// parameters are not supported: callers pass null.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** Progress is reported at most this often, and once more at the end. */
    private static final long LOADING_INTERVAL_NS = TimeUnit.MILLISECONDS.toNanos(100);
    private static final int CACHE_ENTRIES = 32;
    private static final Pattern CONTENT_DISPOSITION_NAME =
            Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /** GET replies by URL: text and the time (ms) at which it expires. */
    private static final Map<String, Object[]> CACHE = new LinkedHashMap<>();

    private long mCacheExpiryMs;

    public HttpUtils() {
    }

    /** How long (ms) the GET replies of this HttpUtils are kept and reused. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        mCacheExpiryMs = Math.max(0, expiryMs);
        return this;
    }

    /** Sends the request; the callback gets the reply's body as text. params must be null. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, final String url, Object params,
                                   RequestCallBack<T> callBack) {
        if (params != null) {
            throw new IllegalArgumentException("request parameters are not supported");
        }
        final Task<T> task = new Task<>(callBack);
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            task.fail(new HttpException(0, "bad URL: " + url, null), "bad URL: " + url);
            return task;
        }
        final long expiryMs = mCacheExpiryMs;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.runText(httpUrl, expiryMs);
            }
        });
        return task;
    }

    /**
     * Downloads url to the file target. autoResume continues a partial file; autoRename renames the
     * finished file as the reply's Content-Disposition names it. The callback gets the File.
     */
    public HttpHandler<File> download(String url, String target, final boolean autoResume,
                                      final boolean autoRename, RequestCallBack<File> callBack) {
        final Task<File> task = new Task<>(callBack);
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null || target == null || target.length() == 0) {
            String msg = httpUrl == null ? "bad URL: " + url : "no target file";
            task.fail(new HttpException(0, msg, null), msg);
            return task;
        }
        final File file = new File(target);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.runDownload(httpUrl, file, autoResume, autoRename);
            }
        });
        return task;
    }

    private static String cached(String url) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(url);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] <= System.currentTimeMillis()) {
                CACHE.remove(url);
                return null;
            }
            return (String) entry[0];
        }
    }

    private static void cache(String url, String text, long expiryMs) {
        if (expiryMs <= 0) {
            return;
        }
        synchronized (CACHE) {
            CACHE.remove(url);
            CACHE.put(url, new Object[]{text, System.currentTimeMillis() + expiryMs});
            Iterator<String> it = CACHE.keySet().iterator();
            while (CACHE.size() > CACHE_ENTRIES && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /** One request: does the I/O on a background thread and reports through HttpHandler. */
    private static final class Task<T> extends HttpHandler<T> {
        private long mLastLoadingNs;

        Task(RequestCallBack<T> callBack) {
            super(callBack);
        }

        void fail(HttpException error, String msg) {
            failed(error, msg);
        }

        @SuppressWarnings("unchecked")
        void runText(HttpUrl url, long expiryMs) {
            if (isCancelled()) {
                return;
            }
            started();
            String key = url.toString();
            String text = cached(key);
            if (text != null) {
                succeeded((T) text);
                return;
            }
            Call call = CLIENT.newCall(new Request.Builder().url(url).get().build());
            setCall(call);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    failStatus(response);
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(body.byteStream(), bytes, total, 0);
                MediaType type = body.contentType();
                Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
                text = new String(bytes.toByteArray(), charset);
                cache(key, text, expiryMs);
                succeeded((T) text);
            } catch (IOException | RuntimeException e) {
                failIO(e);
            }
        }

        @SuppressWarnings("unchecked")
        void runDownload(HttpUrl url, File file, boolean autoResume, boolean autoRename) {
            if (isCancelled()) {
                return;
            }
            started();
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                fail(new HttpException(0, "cannot create " + dir, null), "cannot create " + dir);
                return;
            }
            long existing = autoResume && file.isFile() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(url).get();
            if (existing > 0) {
                request.header("Range", "bytes=" + existing + "-");
            }
            Call call = CLIENT.newCall(request.build());
            setCall(call);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    failStatus(response);
                    return;
                }
                boolean append = existing > 0 && response.code() == 206;
                long start = append ? existing : 0;
                ResponseBody body = response.body();
                long length = body.contentLength();
                long total = length < 0 ? -1 : start + length;
                try (OutputStream out = new FileOutputStream(file, append)) {
                    copy(body.byteStream(), out, total, start);
                }
                if (isCancelled()) {
                    return;
                }
                File result = file;
                String name = autoRename ? fileName(response.header("Content-Disposition")) : null;
                if (name != null && !name.equals(file.getName())) {
                    File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
                    if (file.renameTo(renamed)) {
                        result = renamed;
                    }
                }
                succeeded((T) result);
            } catch (IOException | RuntimeException e) {
                failIO(e);
            }
        }

        private void copy(InputStream in, OutputStream out, long total, long start) throws IOException {
            byte[] buffer = new byte[16 * 1024];
            long current = start;
            loading(total, current);
            mLastLoadingNs = System.nanoTime();
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    throw new IOException("Canceled");
                }
                out.write(buffer, 0, n);
                current += n;
                long now = System.nanoTime();
                if (now - mLastLoadingNs >= LOADING_INTERVAL_NS) {
                    mLastLoadingNs = now;
                    loading(total, current);
                }
            }
            loading(total, current);
        }

        private void failStatus(Response response) {
            String msg = response.code() + " " + response.message();
            fail(new HttpException(response.code(), msg, null), msg);
        }

        private void failIO(Exception e) {
            if (isCancelled()) {
                return;
            }
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            fail(new HttpException(0, msg, e), msg);
        }

        /** The file name a Content-Disposition header gives, without any path; null if none. */
        private static String fileName(String contentDisposition) {
            if (contentDisposition == null) {
                return null;
            }
            Matcher m = CONTENT_DISPOSITION_NAME.matcher(contentDisposition);
            if (!m.find()) {
                return null;
            }
            String name = new File(m.group(1).trim().replace('\\', '/')).getName();
            return name.length() == 0 || name.equals(".") || name.equals("..") ? null : name;
        }
    }
}
