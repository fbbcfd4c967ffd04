// Stand-in for the iFLYTEK native ad answer (com.iflytek.voiceads.data.AdResponse), as the
// stand-in server gives it: {"rc": 70200, "ads": [...], "extra": {...}, "template": {...},
// "template_flag": 0}. rc 70200 is success.
package com.iflytek.voiceads.data;

import android.content.Context;

import com.iflytek.voiceads.AdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    public int code;
    public JSONArray ads;
    public JSONObject extra;
    public JSONObject template;
    public int templateFlag;

    public AdResponse(Context context) {
    }

    public void parse(String response) throws AdError {
        code = -1;
        ads = null;
        extra = null;
        template = null;
        templateFlag = 0;
        try {
            JSONObject json = new JSONObject(response);
            code = json.optInt("rc");
            ads = json.optJSONArray("ads");
            if (ads == null) {
                ads = new JSONArray();
            }
            extra = json.optJSONObject("extra");
            template = json.optJSONObject("template");
            templateFlag = json.optInt("template_flag");
        } catch (JSONException e) {
            throw new AdError(70500);
        }
    }
}
