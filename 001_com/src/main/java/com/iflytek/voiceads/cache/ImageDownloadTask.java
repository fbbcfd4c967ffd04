/*
 * Fetches one image URL on its own thread with a blocking HTTP GET and reports either a decoded
 * Bitmap or an Exception to a DownloadListener. startDownload() starts the thread, whose run()
 * calls downloadBitmap(), so listener methods run on this background thread. Each task builds its
 * own HttpClient and shuts it down when done.
 */
package com.iflytek.voiceads.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.iflytek.voiceads.utils.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownloadTask extends Thread {

    private String url;
    private DownloadListener listener = null;

    public ImageDownloadTask(String url, DownloadListener listener) {
        super();
        this.url = url;
        this.listener = listener;
    }

    private void downloadBitmap() {
        final String requestUrl = url;
        final HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Both the connect timeout and the socket read timeout are 15000 ms, that is 15 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        final HttpGet getRequest;
        try {
            // HttpGet throws IllegalArgumentException for a URL it cannot parse. The client is
            // shut down here because this return comes before the outer try whose finally does
            // that.
            getRequest = new HttpGet(requestUrl);
        } catch (IllegalArgumentException e) {
            Logger.warn("Ad_Android_SDK", "Incorrect URL: " + requestUrl);
            listener.onError(new Exception("Incorrect URL!"));
            client.getConnectionManager().shutdown();
            return;
        }
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is reported as an error and nothing is decoded.
            if (statusCode != HttpStatus.SC_OK) {
                Logger.warn("Ad_Android_SDK",
                        "Error " + statusCode + " while retrieving bitmap from " + requestUrl);
                listener.onError(new Exception("network error!"));
                return;
            }

            final HttpEntity entity = response.getEntity();
            // When the response has no entity, neither listener method is called.
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    FilterInputStream fit = new SkipFullyInputStream(inputStream);
                    Looper.prepare();
                    Looper.getMainLooper();
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // to onSuccess.
                    listener.onSuccess(BitmapFactory.decodeStream(fit));
                } finally {
                    // Closing the stream and consuming the entity release the connection before
                    // the outer finally shuts the client down.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // Aborting the request drops the underlying connection, so a partly read response is
            // not reused.
            getRequest.abort();
            Logger.exception("Ad_Android_SDK", "I/O error while retrieving bitmap from " + requestUrl, e);
            listener.onError(new Exception("I/O error!"));
        } catch (IllegalStateException e) {
            getRequest.abort();
            Logger.warn("Ad_Android_SDK", "Incorrect URL: " + requestUrl);
            listener.onError(new Exception("Incorrect URL!"));
        } catch (Exception e) {
            getRequest.abort();
            Logger.exception("Ad_Android_SDK", "Error while retrieving bitmap from " + requestUrl, e);
            listener.onError(new Exception("network error!"));
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Stream whose skip() keeps skipping until the requested count is reached,
     * reading a single byte when the wrapped stream skips nothing.
     */
    static class SkipFullyInputStream extends FilterInputStream {

        public SkipFullyInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            // Example: for n = 10, a skip of 4 gives m = 4, a skip of 0 followed by a successful
            // read gives m = 5, and a skip of 5 gives m = 10. End of stream stops the loop early
            // and the smaller count is returned.
            long m = 0L;
            while (m < n) {
                long _m = in.skip(n - m);
                if (_m == 0L) {
                    if (this.read() < 0)
                        break;
                    else
                        _m = 1L;
                }
                m += _m;
            }
            return m;
        }
    }

    public void startDownload() {
        // Thread.start() can run only once, so each task object performs a single download.
        this.start();
    }

    @Override
    public void run() {
        downloadBitmap();
    }

    public interface DownloadListener {
        void onSuccess(Bitmap result);

        void onError(Exception e);
    }

}
