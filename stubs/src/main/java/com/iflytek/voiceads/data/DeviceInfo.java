// Stand-in for the iFLYTEK device description of native requests
// (com.iflytek.voiceads.data.DeviceInfo).
package com.iflytek.voiceads.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The manifest meta-data IFLYTEK_APPKEY, else the package name. */
    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("IFLYTEK_APPKEY") != null) {
                return String.valueOf(meta.get("IFLYTEK_APPKEY"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // fall back to the package
        }
        return context.getPackageName();
    }

    public static JSONObject getDeviceParams(Context context) {
        return com.iflytek.voiceads.config.DeviceInfo.getBaseParams(context);
    }
}
