// Shared part of the ad SDK stand-ins (com.bytedance.sdk.openadsdk, com.iflytek.voiceads,
// com.yungao.jhsdk): each answers with the one ad of its data file,
// stubs/src/main/resources/stubserver/ads/<name>.json, read from the class path. Its images and its
// show/click URLs point at the stand-in server (stubs/hosts), which keeps the reports it gets.
package stubserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class StubAds {

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static Handler sMain;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build();

    private StubAds() {
    }

    private static synchronized Handler mainHandler() {
        Looper looper = Looper.getMainLooper();
        if (sMain == null || sMain.getLooper() != looper) {
            sMain = new Handler(looper);
        }
        return sMain;
    }

    /**
     * The ad of the data file stubserver/ads/name.json, or null when there is none.
     */
    public static JSONObject data(String name) {
        try (InputStream in = StubAds.class.getResourceAsStream("/stubserver/ads/" + name + ".json")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Runs the task off the main thread, as an SDK's loading does. */
    public static void background(Runnable task) {
        IO.execute(task);
    }

    /** Runs the task on the main thread, where the SDKs call their listeners. */
    public static void main(Runnable task) {
        mainHandler().post(task);
    }

    public static void main(Runnable task, long delayMillis) {
        mainHandler().postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        mainHandler().removeCallbacks(task);
    }

    /**
     * Calls a show or click URL of the ad in the background; a missing URL is skipped.
     */
    public static void ping(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        IO.execute(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
                response.isSuccessful();
            } catch (IOException | IllegalArgumentException ignored) {
                // an SDK drops a report it can't send
            }
        });
    }

    /**
     * Fetches the picture in the background and shows it in the view on the main thread.
     */
    public static void loadImage(final String url, ImageView view) {
        if (url == null || url.isEmpty() || view == null) {
            return;
        }
        final WeakReference<ImageView> ref = new WeakReference<>(view);
        IO.execute(() -> {
            Bitmap bitmap = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    byte[] bytes = body.bytes();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (IOException | IllegalArgumentException ignored) {
                // no picture: the view stays empty
            }
            final Bitmap result = bitmap;
            if (result != null) {
                mainHandler().post(() -> {
                    ImageView imageView = ref.get();
                    if (imageView != null) {
                        imageView.setImageBitmap(result);
                    }
                });
            }
        });
    }
}
