// Part of the ByteDance ad SDK stand-in: a splash ad made from the data file (image, show_url,
// click_url, landing, splash_seconds: how long the count before onAdTimeOver runs, 3 by default).
// Its count starts when its view is on screen; that is also when onAdShow is told.
package com.bytedance.sdk.openadsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import stubserver.StubAds;

class StandInSplashAd implements TTSplashAd {

    private final JSONObject data;
    private final FrameLayout view;
    private final TextView skip;
    private AdInteractionListener listener;
    private int secondsLeft;
    private boolean started;
    private boolean ended;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ended) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                ended = true;
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            } else {
                skip.setText("跳过 " + secondsLeft);
                StubAds.main(this, 1000);
            }
        }
    };

    StandInSplashAd(Context context, JSONObject data) {
        this.data = data;
        secondsLeft = Math.max(1, data.optInt("splash_seconds", 3));
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        skip = new TextView(context);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x80000000);
        skip.setPadding(24, 12, 24, 12);
        skip.setText("跳过 " + secondsLeft);
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        StubAds.loadImage(data.optString("image", ""), image);
        image.setOnClickListener(v -> {
            StubAds.ping(data.optString("click_url", ""));
            if (listener != null) {
                listener.onAdClicked(v, 1);
            }
            String landing = data.optString("landing", "");
            if (!landing.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landing));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no browser: the tap is still reported
                }
            }
        });
        skip.setOnClickListener(v -> {
            if (!ended) {
                ended = true;
                StubAds.cancel(tick);
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(() -> start());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                StubAds.cancel(tick);
            }
        });
    }

    private void start() {
        if (started || ended) {
            return;
        }
        started = true;
        StubAds.ping(data.optString("show_url", ""));
        if (listener != null) {
            listener.onAdShow(view, 1);
        }
        StubAds.main(tick, 1000);
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener here; the SDK reports download progress to it for app-download splash
     * ads.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
