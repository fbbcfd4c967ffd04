// Stand-in for the iFLYTEK device description (com.iflytek.voiceads.config.DeviceInfo): the
// request's base fields and the app id (the manifest meta-data IFLYTEK_APPKEY, else the package).
package com.iflytek.voiceads.config;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getAppId(Context context) {
        return com.iflytek.voiceads.data.DeviceInfo.getAppId(context);
    }

    public static JSONObject getBaseParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("os", "Android");
            params.put("osv", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            params.put("vendor", Build.MANUFACTURER);
            params.put("pkgname", context.getPackageName());
        } catch (JSONException ignored) {
            // fixed keys: cannot fail
        }
        return params;
    }
}
