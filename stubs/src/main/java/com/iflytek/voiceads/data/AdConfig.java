// Stand-in for the iFLYTEK native ad settings (com.iflytek.voiceads.data.AdConfig): the video ad
// settings under the names the native ad code calls.
package com.iflytek.voiceads.data;

import android.content.Context;

import com.iflytek.voiceads.utils.AdEnum;

public class AdConfig extends com.iflytek.voiceads.config.AdConfig {

    public AdConfig(Context context, AdEnum.AdType adType, String adUnitId) {
        super(context, adType, adUnitId);
    }

    public boolean isBoot() {
        return getBootFlag() == 1;
    }

    /** The request timeout in milliseconds. */
    public int getRequestTimeout() {
        return getTimeout();
    }

    public String getParameter(String key) {
        return getParam(key);
    }

    public void setParameter(String key, String value) {
        setParam(key, value);
    }
}
