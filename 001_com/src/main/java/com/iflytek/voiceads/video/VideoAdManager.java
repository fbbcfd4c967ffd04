/*
 * Drives one video ad slot. requestAds builds a CryptoUtils-encoded request from shared device
 * parameters and sends it over HTTP. The callback parses the reply into AdResponse, wraps each
 * batch_ma entry as VideoAdData and posts the list, or an AdError, to the listener through
 * AdEventHandler. play must follow a successful reply: it rereads the chosen entry from
 * responseData, reports creativeView, routes the media source through the cache to the player and,
 * for some video types, starts a thread that downloads covers. The remaining controls forward to
 * the player and do nothing after release.
 */
package com.iflytek.voiceads.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.config.AdConfig;
import com.iflytek.voiceads.config.ApiConstants;
import com.iflytek.voiceads.config.DeviceInfo;
import com.iflytek.voiceads.request.HttpRequest;
import com.iflytek.voiceads.utils.AdEnum;
import com.iflytek.voiceads.utils.CryptoUtils;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.utils.StatsUtil;
import com.iflytek.voiceads.utils.NetworkUtils2;
import com.iflytek.voiceads.videolib.JZVideoPlayerStandard;
import com.iflytek.voiceads.videolib.d;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class VideoAdManager {
    /**
     * Created in the constructor and set to null by release. play creates a new one, while every
     * other control returns early when it is null.
     */
    public JZVideoPlayerStandard player;
    protected Context context;
    protected AdConfig adParam;
    private IFLYVideoAdListener listener;
    private AdEventHandler eventHandler;
    private AdResponse responseData;
    private VideoAdInfo videoInfo;
    /**
     * Created by getCache on first use and kept for every later play call.
     */
    private com.iflytek.voiceads.videocache.f cache;
    /**
     * Static, so all managers share one object. The first requestAds fills it from
     * DeviceInfo.getBaseParams, and every request then writes its own fields into this same object
     * under the class lock, so values such as batch_cnt and ts stay until the next request
     * overwrites them.
     */
    private static JSONObject cachedRequestParams = null;
    /**
     * Selects the branch that play takes: 0, 1, 2 or 3; other values only load the ad info.
     */
    private int videoType;

    public VideoAdManager(Context context, String adUnitId,
                          IFLYVideoAdListener listener, int videoType) {
        adParam = new AdConfig(context.getApplicationContext(),
                AdEnum.AdType.VIDEO, adUnitId);
        this.context = context;
        this.listener = listener;
        this.videoType = videoType;
        this.responseData = new AdResponse(context.getApplicationContext());
        this.eventHandler = new AdEventHandler();
        eventHandler.setListener(this.listener);
        player = new JZVideoPlayerStandard(context);
        cache = getCache(this.context.getApplicationContext());
    }

    @SuppressLint("HandlerLeak")
    private Handler coverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (player == null) {
                return;
            }
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int type = bundle.getInt("cover_type");
                String url = bundle.getString("cover_url");
                if (type == 1) {//image cover
                    if (msg.obj != null)
                        player.ai.setImageBitmap((Bitmap) msg.obj);
                } else if (type == 2) {//html5 page cover
                    if (url.startsWith("http")) {
                        player.ak.loadUrl(url);
                    } else {
                        player.ak.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                    }
                }
            }
        }
    };

    /**
     * Runs on its own thread and reads the videoInfo that play set just before starting it. For
     * each cover, type 1 resources are downloaded and decoded. A "start" cover is posted to
     * coverHandler at once, an "over" cover is stored on the player through setAdOverCover, and
     * other occasions are ignored.
     */
    private Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (videoInfo.coverOccasions != null && videoInfo.coverOccasions.length > 0) {
                for (int i = 0; i < videoInfo.coverOccasions.length; ++i) {
                    Bitmap bitmap = null;
                    if (videoInfo.coverTypes[i] == 1) {//image cover
                        HttpURLConnection connection = null;
                        InputStream inputStream = null;
                        try {
                            URL url = new URL(videoInfo.coverResources[i]);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            inputStream = connection.getInputStream();
                            // decodeStream returns null for data it cannot decode, and the catches
                            // leave bitmap null on network errors. A failed image still yields a
                            // message or an over cover, just without a bitmap.
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                    if ("start".equals(videoInfo.coverOccasions[i])) {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("cover_url", videoInfo.coverResources[i]);
                        bundle.putInt("cover_type", videoInfo.coverTypes[i]);
                        message.setData(bundle);
                        if (videoInfo.coverTypes[i] == 1) {
                            message.obj = bitmap;
                        }
                        coverHandler.sendMessage(message);
                    } else if ("over".equals(videoInfo.coverOccasions[i])) {
                        AdOverCover adOverCover = new AdOverCover();
                        adOverCover.url = videoInfo.coverResources[i];
                        adOverCover.type = videoInfo.coverTypes[i];
                        adOverCover.occasion = videoInfo.coverOccasions[i];
                        adOverCover.bitmap = bitmap;
                        // Checked again because release may clear the player while the download is
                        // running.
                        if (player != null) {
                            player.setAdOverCover(adOverCover);
                        }
                    }
                }
            }
        }
    };

    /**
     * A transport error is passed to the listener as an AdError whose code is the HTTP status
     * code.
     */
    HttpRequest.ResponseCallback requestCallback = new HttpRequest.ResponseCallback() {

        @Override
        public void onError(Exception e, int statusCode) {
            eventHandler.dispatch(1,
                    new AdError(statusCode));
        }

        @Override
        public void onSuccess(byte[] response) {
            try {
                // A reply that arrives after the owning Activity started finishing is dropped,
                // with no callback at all.
                if (context instanceof Activity
                        && ((Activity) context).isFinishing()) {
                    return;
                }
                if (response != null) {
                    String responseStr = EncodingUtils.getString(response,
                            "utf-8");
                    parseResponse(responseStr);
                } else {
                    Logger.error("Ad_Android_SDK", "Invalid response data!");
                }
            } catch (AdError ae) {
                eventHandler.dispatch(1, ae);
            } catch (Exception e) {
                eventHandler.dispatch(1, new AdError(
                        71003));
            }
        }

        @Override
        public void onPartialData(byte[] data) {

        }
    };

    private com.iflytek.voiceads.videocache.f getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    private com.iflytek.voiceads.videocache.f createCache(Context context) {
        // getExternalCacheDir can return null, and File then treats "video-cache" as a relative
        // path.
        return new com.iflytek.voiceads.videocache.f.a(context)
                .a(new File(context.getExternalCacheDir(), "video-cache"))
                .a();
    }

    /**
     * Writes into and returns the object it is given. The size is fixed at 600 by 500, sent as
     * strings, and ts is in seconds. appid comes from adParam, then from DeviceInfo. If both are
     * empty, the method throws AdError 71005 after the other fields are already written.
     */
    private JSONObject fillRequestParams(JSONObject rp) throws Exception {
        String adUnitId = adParam.getAdUnitId();
        rp.put("adunitid", adUnitId);
        rp.put("adw", "600");
        rp.put("adh", "500");
        rp.put("isboot", adParam.getBootFlag());
        rp.put("ts", currentTimestamp());

        String appid = adParam.getParam("appid");
        if (TextUtils.isEmpty(appid)) {
            appid = DeviceInfo.getAppId(context);
        }
        if (TextUtils.isEmpty(appid)) {
            Logger.error("Ad_Android_SDK", "invalid appid!");
            throw new AdError(71005);
        }
        rp.put("appid", appid);
        return rp;
    }

    private void parseResponse(String result) throws AdError {
        responseData.parse(result);
        int retcode = responseData.rc;
        // Only rc 70200 produces ad objects. Any other code becomes the AdError code; for example,
        // a reply without an rc key yields AdError 0.
        if (70200 == retcode) {
            try {
                List<VideoAdData> dataGroup = new ArrayList<>();
                // If batch_ma is absent, batchMa is null and the length call throws. The catch
                // turns this, and any entry that is not an object, into AdError 7, and no partial
                // list is delivered.
                for (int i = 0; i < responseData.batchMa.length(); i++) {
                    VideoAdData videoData = new VideoAdData(context, responseData.batchMa.getJSONObject(i),
                            responseData.sessionId, adParam, listener);
                    dataGroup.add(videoData);
                }
                eventHandler.dispatch(0, dataGroup);
            } catch (Exception e) {
                AdError adError = new AdError(7);
                eventHandler.dispatch(1, adError);
            }
        } else {
            eventHandler.dispatch(1,
                    new AdError(retcode));
        }
    }

    private String currentTimestamp() {
        // Integer division truncates the milliseconds; for example, 12345678 ms becomes "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public void clickStart() {
        if (player == null) {
            return;
        }
        player.m.performClick();
    }

    /**
     * Without a network, the method posts AdError 71003 and sends nothing. The class lock guards
     * the shared parameter object from first creation through encoding, so two managers cannot
     * interleave their fields. Build failures pass an AdError through unchanged and turn anything
     * else into 71003.
     */
    public synchronized void requestAds(int batchCnt) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            eventHandler.dispatch(1,
                    new AdError(71003));
            return;
        }
        Logger.info("Ad_Android_SDK", AdEnum.AdType.VIDEO + ", " + adParam.getAdUnitId());
        //cache request params
        synchronized (VideoAdManager.class) {
            if (cachedRequestParams == null) {
                cachedRequestParams = DeviceInfo.getBaseParams(context);
            }
        }
        try {
            byte[] data;
            synchronized (VideoAdManager.class) {
                JSONObject requestParams = fillRequestParams(cachedRequestParams);
                requestParams.put("batch_cnt", "" + batchCnt);
                Logger.trace("Ad_Android_SDK", "send:" + requestParams.toString());
                // getBytes uses the platform default charset before CryptoUtils.encode.
                data = CryptoUtils.encode(requestParams.toString().getBytes());
            }
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setMethod(1);
            httpRequest.setTimeout(adParam.getTimeout());
            // The endpoint is obtained by decoding ApiConstants.REQUEST_URL on each request.
            httpRequest.setRequest(CryptoUtils.decode(ApiConstants.REQUEST_URL),
                    null, data);
            httpRequest.send(requestCallback);
        } catch (Exception e) {
            Logger.error("Ad_Android_SDK", "packAdData error");
            eventHandler.dispatch(1, e instanceof AdError ? (AdError) e : new AdError(71003));
        }
    }

    /**
     * batchIndex selects an entry of the last parsed reply, and clarityIndex selects one of its
     * media sources. The catch logs and swallows every failure, so play does nothing visible in
     * these cases: before any reply, when an index is out of range, or when the entry has no media
     * files. The extra params are read only for type 3.
     */
    public void play(int batchIndex, int clarityIndex, Object... params) {
        if (player == null) {
            player = new JZVideoPlayerStandard(context);
        }
        try {
            videoInfo = new VideoAdInfo(responseData.batchMa.getJSONObject(batchIndex));
            if (videoInfo != null) {
                // creativeView is reported as soon as the entry loads, for every video type.
                StatsUtil.reportUrls(null, videoInfo.creativeViewUrls);
                player.setVideoInfo(videoInfo);
                player.setAdParam(adParam);
                player.setVideoOutListener(listener);
                player.setVideoType(videoType);
                String proxyUrl = cache.a(videoInfo.mediaSrcs[clarityIndex]);
                // Types 1 and 2 differ only in the value given to d.a and in skip visibility; both
                // set immersive full-screen flags and call player.m.performClick. Type 3 with
                // fewer than three params behaves like type 1 without the UI flags or the skip
                // change. Type 0 starts the cover thread and passes 0 to player.a without a click.
                switch (videoType) {
                    case 1:
                        d.a(context, 0);
                        player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        player.a(proxyUrl,
                                1, new Object[0]);
                        player.setSkipVisibility(View.INVISIBLE);
                        player.m.performClick();
                        break;
                    case 2:
                        d.a(context, 1);
                        player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        player.a(proxyUrl,
                                1, new Object[0]);
                        player.setSkipVisibility(View.VISIBLE);
                        player.m.performClick();
                        break;
                    case 3:
                        if (params == null || params.length <= 2) {
                            d.a(context, 0);
                            player.a(proxyUrl,
                                    1, new Object[0]);
                            player.m.performClick();
                            break;
                        }
                        new Thread(coverRunnable).start();
                        // params[2] and params[1] must be Integer and params[0] Boolean. Otherwise
                        // the cast throws into the outer catch after the cover thread has already
                        // started.
                        d.a(context, (int) params[2]);
                        player.a(proxyUrl,
                                (int) params[1], new Object[0]);
                        if ((boolean) params[0]) {
                            player.m.performClick();
                            break;
                        }
                        break;
                    case 0:
                        new Thread(coverRunnable).start();
                        player.a(proxyUrl,
                                0, new Object[0]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.severe("Ad_Android_SDK", e.getMessage());
        }
    }

    public void putParam(String key, String value) {
        adParam.setParam(key, value);
    }

    public void setShowWifiTip(boolean isShow) {
        if (player == null) {
            return;
        }
        player.setShowWifiTip(isShow);
    }

    /**
     * After this, play recreates a player, while clickStart, pause, resume and the setters do
     * nothing and isPlaying returns false.
     */
    public void release() {
        if (player == null) {
            return;
        }
        player.f();
        player.setVideoOutListener(null);
        player = null;
    }

    public void setSkipVisibility(int visibility) {
        if (player == null) {
            return;
        }
        player.setSkipVisibility(visibility);
    }

    public void pause() {
        if (player == null) {
            return;
        }
        player.e();
    }

    public void resume() {
        if (player == null) {
            return;
        }
        player.d();
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.g == 3;
    }
}
