// Stand-in for the iFLYTEK native ad settings (com.iflytek.voiceads.data.AdConfig).
package com.iflytek.voiceads.data;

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

    public boolean isBoot() {
        return "true".equals(params.get("isboot"));
    }

    /** The request timeout in milliseconds. */
    public int getRequestTimeout() {
        try {
            return Integer.parseInt(params.get("timeout"));
        } catch (NumberFormatException | NullPointerException e) {
            return 5000;
        }
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public void setParameter(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
}
