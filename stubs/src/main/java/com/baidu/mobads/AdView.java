// Stand-in for Baidu's ad SDK (com.baidu.mobads.AdView): the app only registers its app sid,
// which is kept; it shows no ad.
package com.baidu.mobads;

import android.content.Context;

public final class AdView {

    private static volatile String sAppSid;

    private AdView() {
    }

    public static void setAppSid(Context context, String appSid) {
        sAppSid = appSid;
    }

    public static String getAppSid() {
        return sAppSid;
    }
}
