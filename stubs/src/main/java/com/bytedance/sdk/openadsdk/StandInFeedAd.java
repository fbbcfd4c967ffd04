// Part of the ByteDance ad SDK stand-in: a feed ad made from the data file. Fields: title,
// description, image, image_mode (3 picture, 5 video), app_size, show_url, click_url, landing.
package com.bytedance.sdk.openadsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.StubAds;

class StandInFeedAd implements TTFeedAd {

    private final Context context;
    private final JSONObject data;
    private NativeVideoTsView videoView;
    private VideoAdListener videoAdListener;
    private boolean shown;

    StandInFeedAd(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public String getTitle() {
        return data.optString("title", null);
    }

    @Override
    public String getDescription() {
        return data.optString("description", null);
    }

    @Override
    public List<TTImage> getImageList() {
        String image = data.optString("image", "");
        return image.isEmpty() ? Collections.<TTImage>emptyList() : Collections.singletonList(new TTImage(image));
    }

    @Override
    public int getImageMode() {
        return data.optInt("image_mode", TTAdConstant.IMAGE_MODE_LARGE_IMG);
    }

    @Override
    public int getAppSize() {
        return data.optInt("app_size", 0);
    }

    @Override
    public View getAdView() {
        if (getImageMode() != TTAdConstant.IMAGE_MODE_VIDEO) {
            return null;
        }
        if (videoView == null) {
            videoView = new NativeVideoTsView(context);
            StubAds.loadImage(data.optString("image", ""), videoView.getCover());
            // Only onVideoLoad and onVideoAdStartPlay are ever told, since nothing plays; the
            // pause, resume and error callbacks that the SDK's player sends never come.
            videoView.setOnStart(() -> {
                if (videoAdListener != null) {
                    videoAdListener.onVideoLoad(this);
                    videoAdListener.onVideoAdStartPlay(this);
                }
            });
        }
        return videoView;
    }

    @Override
    public void registerViewForInteraction(final ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    StubAds.ping(data.optString("click_url", ""));
                    if (listener != null) {
                        listener.onAdClicked(v, this);
                    }
                    openLanding(v.getContext());
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> {
                    StubAds.ping(data.optString("click_url", ""));
                    if (listener != null) {
                        listener.onAdCreativeClick(v, this);
                    }
                    openLanding(v.getContext());
                });
            }
        }
        Runnable show = () -> {
            if (!shown && container.isShown()) {
                shown = true;
                StubAds.ping(data.optString("show_url", ""));
                if (listener != null) {
                    listener.onAdShow(this);
                }
            }
        };
        if (container.isAttachedToWindow()) {
            container.post(show);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    v.post(show);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void openLanding(Context from) {
        String landing = data.optString("landing", "");
        if (landing.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            from.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no browser: the tap is still reported
        }
    }

    /**
     * Drops the listener, so no download callbacks ever arrive, whereas the SDK reports download
     * progress to it for app-download ads.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    @Override
    public VideoAdListener getVideoAdListener() {
        return videoAdListener;
    }
}
