/*
 * Base for the per-slot ad creators that AppAdContainer drives. createAd records the display
 * listener and then calls the subclass's createAdImpl. doSomething relays SDK events to that
 * listener by name and returns null when no listener is set. Subclasses also get ad-unit lookup
 * through AdManager with a fallback id, and a Glide helper for ad images.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.quamevan.player.common.ad.util.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public abstract class IFLYAdCreator implements LifeRecycleListener {
    private boolean disableClick;
    public AdInfo adInfo;
    protected OnAdDisplayListener listener;

    public IFLYAdCreator(AdInfo info) {
        adInfo = info;
    }

    public void createAd(Context context, OnAdDisplayListener onAdDisplayListener) {
        // The listener is stored before createAdImpl, so events fired during loading already reach
        // doSomething.
        listener = onAdDisplayListener;
        createAdImpl(context, onAdDisplayListener);
    }

    public abstract void createAdImpl(Context context, OnAdDisplayListener onAdDisplayListener);

    public abstract void closeAd();

    public abstract void showAd(ViewGroup parentView);

    public Object doSomething(String key, Object... params) {
        return listener != null ? listener.doSomething(key, params) : null;
    }

    public boolean isDisableClick() {
        return disableClick;
    }

    public void setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
    }

    /**
     * Does nothing here; IFLYListItemAdCreator overrides it to start a deferred load.
     */
    void notifyAdExposure() {

    }

    public String getAdId(String type, String defaultId) {
        // The id configured in AdManager for the type wins; only a null result falls back to
        // defaultId.
        String id = AdManager.getAdId(type);
        return id == null ? defaultId : id;
    }

    void loadImage(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions().
                priority(Priority.HIGH);
        // Loads at high priority with a cross-fade and first shows a thumbnail scaled by
        // UtilBase.getThumbnailRate().
        Glide.with(imageView.getContext()).load(url).apply(options).
                transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(UtilBase.getThumbnailRate()).into(imageView);
    }


}
