package com.ixtario.ad.core;

/**
 * What the host hears of one ad (AdManager2): the ad's data or the error, its display, click and
 * close, and its pictures and texts in four pairings (the single ones or all of them).
 */
public abstract class XpandAdListener {

    public abstract void onADLoaded(XPandAdData adData);

    public abstract void onAdFailed(XPandErr err);

    public void onAdDisplay() {
    }

    public void onAdClicked() {
    }

    /**
     * @return true keeps the ad's content in the views, false clears them
     */
    public boolean onAdClosed() {
        return false;
    }

    public void onAdViewBind(MaterialUrl image, ContentUrl text) {
    }

    public void onAdViewBind(MaterialUrl image, ContentUrl[] texts) {
    }

    public void onAdViewBind(MaterialUrl[] images, ContentUrl text) {
    }

    public void onAdViewBind(MaterialUrl[] images, ContentUrl[] texts) {
    }
}
