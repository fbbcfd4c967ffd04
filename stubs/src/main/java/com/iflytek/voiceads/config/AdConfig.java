// Stand-in for the iFLYTEK video ad settings (com.iflytek.voiceads.config.AdConfig): the ad unit
// and the parameters the app and the player set (put and setParam are the same).
package com.iflytek.voiceads.config;

import android.content.Context;

import com.iflytek.voiceads.utils.AdEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdConfig {

    private final AdEnum.AdType adType;
    private final String adUnitId;
    private final Map<String, String> params = new ConcurrentHashMap<>();

    public AdConfig(Context context, AdEnum.AdType adType, String adUnitId) {
        this.adType = adType;
        this.adUnitId = adUnitId;
    }

    public AdEnum.AdType getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** 1 when the ad is asked for at the app's start, else 0. */
    public int getBootFlag() {
        return "true".equals(params.get("isboot")) ? 1 : 0;
    }

    /** The request timeout in milliseconds. */
    public int getTimeout() {
        try {
            return Integer.parseInt(params.get("timeout"));
        } catch (NumberFormatException | NullPointerException e) {
            return 5000;
        }
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void setParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void put(String key, String value) {
        setParam(key, value);
    }
}
