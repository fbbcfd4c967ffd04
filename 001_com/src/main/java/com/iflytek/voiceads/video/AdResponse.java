/*
 * Parses the top-level JSON of an ad server reply into public fields. parse first calls reset, so
 * if the text is not a JSON object the fields keep sentinels (-1, empty strings, null) rather than
 * the previous reply's values, and the failure is rethrown as AdError 70500.
 */
package com.iflytek.voiceads.video;

import android.content.Context;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    public int rc;
    public String infoCn;
    public String infoEn;
    public String matype;
    public String sessionId;
    public int isVoiceAd;
    public JSONArray batchMa;
    private Context context;

    public AdResponse(Context context) {
        this.context = context;
    }

    public void reset() {
        rc = -1;
        infoEn = "";
        infoCn = "";
        matype = "";
        sessionId = "";
        isVoiceAd = -1;
        batchMa = null;
    }

    /**
     * Missing keys do not throw: rc and isVoiceAd become 0, strings become empty and batchMa
     * becomes null. Only the JSONObject constructor can reach the catch, because every read uses
     * an opt method.
     */
    public void parse(String response) throws AdError {
        try {
            reset();
            JSONObject json = new JSONObject(response);
            Logger.debug("Ad_Android_SDK", "reponse:" + json.toString());
            rc = json.optInt("rc");
            infoEn = json.optString("info_en");
            infoCn = json.optString("info_cn");
            matype = json.optString("matype");
            sessionId = json.optString("sessionid");
            isVoiceAd = json.optInt("is_voice_ad");
            batchMa = json.optJSONArray("batch_ma");
        } catch (JSONException e) {
            Logger.error("Ad_Android_SDK", "Invalid response data!");
            throw new AdError(70500);
        }
    }
}
