// Stand-in for the iFLYTEK tracking device description (com.iflytek.voiceads.tracking.DeviceInfo).
package com.iflytek.voiceads.tracking;

import android.content.Context;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
