package com.ixtario.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtario.ad.core.ContentUrl;
import com.ixtario.ad.core.MaterialUrl;
import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.core.XPandAdData;
import com.ixtario.ad.ui.WebActivity;
import com.ixtario.task.util.Time;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The ad SDK's helpers: asking the XPand server for an ad (getad, signed with the server's time
 * from gettime), picking an ad's single picture and texts, and what a tap on an ad opens. The
 * device helpers it shares with the task SDK are those of com.ixtario.task.util.Util.
 */
public class Util {
    private static final String SERVER = "http://api.ixtario.com/adxhomeclient/";
    private static final String TEST_SERVER = "http://test.ixtario.com/adxhomeclient/";

    private final com.ixtario.task.util.Util base = new com.ixtario.task.util.Util();

    public static boolean isEmpty(String str) {
        return com.ixtario.task.util.Util.isEmpty(str);
    }

    private static String server() {
        return XPandAdAgent.getUseTestServer() ? TEST_SERVER : SERVER;
    }

    private static OkHttpClient client() {
        return new OkHttpClient().newBuilder().connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS)
                .build();
    }

    public String getMetaData(Context context, String key) {
        return base.getMetaData(context, key);
    }

    public String getUserAgent(Context context) {
        return com.ixtario.task.util.Util.getUserAgent(context);
    }

    public boolean isInstalled(Context context, String packageName) {
        return com.ixtario.task.util.Util.isInstalled(context, packageName);
    }

    /**
     * At least half of the view's width and height is on screen.
     */
    public boolean hasStandardVisibleRec(View view) {
        return base.hasStandardVisibleRec(view);
    }

    /**
     * The server's time in seconds: asked once, then counted on from the local clock until an
     * answer of code 112 (AdManager2) clears it. The local clock when the server can't tell.
     */
    private long getServerTime(String userAgent) {
        if (XPandAdAgent.getServerTime() > 0 && XPandAdAgent.getLastGetTime() > 0) {
            return XPandAdAgent.getServerTime() + (System.currentTimeMillis() - XPandAdAgent.getLastGetTime()) / 1000;
        }
        try {
            Request request = new Request.Builder().url(server() + "gettime").header("User-Agent", userAgent).get().build();
            Response response = client().newCall(request).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                Time time = new Gson().fromJson(body.string(), Time.class);
                if (time != null && time.c == 0 && time.t > 0) {
                    XPandAdAgent.setLastGetTime(System.currentTimeMillis());
                    XPandAdAgent.setServerTime(time.t);
                    return time.t;
                }
            }
            response.close();
        } catch (IOException | JsonSyntaxException e) {
            XPandLog.e(e);
        }
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Asks the server for one ad of the slot adId, signed with the app key, the slot and the
     * server's time. Blocks: call it off the main thread. Null when the server can't be reached
     * or its answer can't be read.
     */
    public XPandAdData getAd(Context context, String adId, String userAgent) {
        long ts = getServerTime(userAgent);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Data data = new Data(1, base.getSignature(XPandAdAgent.getAppKey(), adId, ts), adId,
                "", 1, com.ixtario.task.util.Util.getImei(context), "", 1,
                Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, aid == null ? "" : aid, "",
                com.ixtario.task.util.Util.getConnType(context).value,
                com.ixtario.task.util.Util.getTelComOperator(context).value,
                userAgent, metrics.widthPixels, metrics.heightPixels, 1.0f, 1.0f,
                "", "", "", 1, "", "svp_android", 1, 1);
        try {
            Request request = new Request.Builder().url(server() + "getad")
                    .header("User-Agent", userAgent)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(data)))
                    .build();
            Response response = client().newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                XPandLog.d("getad failed:", response.code());
                response.close();
                return null;
            }
            return new Gson().fromJson(body.string(), XPandAdData.class);
        } catch (IOException | JsonSyntaxException e) {
            XPandLog.e(e);
            return null;
        }
    }

    /**
     * The picture named "image", else the first one with an address.
     */
    public MaterialUrl getSingleAdImage(XPandAdData adData) {
        if (adData == null || adData.mcs == null) {
            return null;
        }
        for (MaterialUrl mu : adData.mcs) {
            if ("image".equals(mu.name) && !isEmpty(mu.url)) {
                return mu;
            }
        }
        for (MaterialUrl mu : adData.mcs) {
            if (!isEmpty(mu.url)) {
                return mu;
            }
        }
        return null;
    }

    /**
     * The title, else the first text.
     */
    public ContentUrl getSingleTitle(XPandAdData adData) {
        return getText(adData, "title");
    }

    /**
     * The description, else the first text.
     */
    public ContentUrl getSingleText(XPandAdData adData) {
        return getText(adData, "description");
    }

    private ContentUrl getText(XPandAdData adData, String name) {
        if (adData == null || adData.tcs == null) {
            return null;
        }
        for (ContentUrl cu : adData.tcs) {
            if (name.equals(cu.name) && !isEmpty(cu.text)) {
                return cu;
            }
        }
        for (ContentUrl cu : adData.tcs) {
            if (!isEmpty(cu.text)) {
                return cu;
            }
        }
        return null;
    }

    /**
     * A tap on an ad: its click is reported, then the deeplink's app opens when it takes it, else
     * the landing page opens in the SDK's WebActivity.
     */
    public void onAdClick(XPandAdData adData, Reporter reporter, Context context, String adId) {
        XPandLog.d("onAdClick", adId);
        reporter.reportOnClicked(adData, getUserAgent(context));
        if (!isEmpty(adData.deeplink) && com.ixtario.task.util.Util.openApp(context, adData.deeplink)) {
            return;
        }
        if (isEmpty(adData.ldp)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", adData.ldp);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
