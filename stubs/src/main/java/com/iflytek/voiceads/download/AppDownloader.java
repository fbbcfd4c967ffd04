// Stand-in for the iFLYTEK SDK's app download of "download" ads
// (com.iflytek.voiceads.download.AppDownloader): the stand-in's ads are never of that kind; start
// only reports the download start URLs of the request it is given.
package com.iflytek.voiceads.download;

import android.content.Context;

import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.config.AdConfig;
import com.iflytek.voiceads.utils.StatsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDownloader {

    private static AppDownloader sInstance;

    private AdConfig adParam;
    private IFLYVideoAdListener listener;

    private AppDownloader() {
    }

    public static synchronized AppDownloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDownloader();
        }
        return sInstance;
    }

    public void setAdParam(AdConfig adParam) {
        this.adParam = adParam;
    }

    public void setListener(IFLYVideoAdListener listener) {
        this.listener = listener;
    }

    public void start(Context context, String downloadInfo) throws JSONException {
        JSONObject info = new JSONObject(downloadInfo);
        StatsUtil.reportUrls(context, info.optJSONArray("inst_downstart_url"));
    }
}
