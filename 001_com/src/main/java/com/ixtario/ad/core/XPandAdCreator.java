/*
 * Thin facade that forwards ad creation and view binding to one AdManager2, which is created
 * lazily on first use. Because every call goes through getAd, create and bindViewData on the same
 * creator act on the same manager instance.
 */
package com.ixtario.ad.core;

import android.content.Context;
import android.view.ViewGroup;

import com.ixtario.ad.util.AdManager2;
import com.ixtario.ul.PluginMidWare;

public final class XPandAdCreator {
    private PluginMidWare pluginMidWare = new PluginMidWare();

    private AdManager2 adManager;

    public AdManager2 getAd() {
        // Creates the manager on first access and reuses it afterwards.
        if (null == adManager) {
            adManager = new AdManager2();
        }
        return adManager;
    }

    public final void create(Context activity, String adRequestId, XpandAdListener xpandAdListener, ImageLoader imageLoader) {
        // The shorter overload passes false, so images are not cached.
        getAd().create(activity, adRequestId, xpandAdListener, imageLoader, false);
    }

    public final void create(Context activity, String adRequestId, XpandAdListener xpandAdListener, ImageLoader imageLoader, Boolean isCacheImage) {
        getAd().create(activity, adRequestId, xpandAdListener, imageLoader, isCacheImage);
    }

    public final void bindViewData(ViewGroup adViewGroup, boolean isNotPauseImage) {
        // Uses the same manager that create filled.
        getAd().bindViewData(adViewGroup, isNotPauseImage);
    }
}
