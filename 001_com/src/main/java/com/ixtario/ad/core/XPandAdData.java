package com.ixtario.ad.core;

import android.content.Context;
import android.view.View;

import com.ixtario.ad.util.Reporter;
import com.ixtario.ad.util.Util;

/**
 * One ad as the XPand server returns it: c is 0 when there is one, else d says why; mcs are its
 * pictures, tcs its texts, extck and ctck the monitor URLs to call on exposure and on click. A
 * tap opens deeplink when deeplinkpackage is installed, else the landing page ldp. Each ad
 * reports its exposure and its click once (Reporter).
 */
public class XPandAdData {
    public int c = -1;
    public String d;
    public MaterialUrl[] mcs;
    public ContentUrl[] tcs;
    public String[] extck;
    public String[] ctck;
    public String ldp;
    public String deeplink;
    public String deeplinkpackage;

    private final transient Reporter reporter = new Reporter();

    public boolean isReportedExposure() {
        return reporter.isExposureReported();
    }

    /**
     * Calls the exposure URLs once the view is at least half visible.
     */
    public void reportExposure(View view) {
        reporter.reportExposure(this, view);
    }

    public void onAdClick(View view, Context context, String adId) {
        new Util().onAdClick(this, reporter, context, adId);
    }
}
