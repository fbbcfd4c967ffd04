// Stand-in for ByteDance's ad video view (com.bytedance.sdk.openadsdk.core.video.nativevideo.
// NativeVideoTsView): decodes no video; it shows the ad's picture, and "plays" from when it is on
// screen with autoplay on, telling the ad's video listener onVideoLoad then onVideoAdStartPlay.
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class NativeVideoTsView extends FrameLayout {

    private boolean autoPlay = true;
    private boolean quiet;
    private boolean started;
    private Runnable onStart;

    public NativeVideoTsView(Context context) {
        super(context);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getCover() {
        return (ImageView) getChildAt(0);
    }

    /** What to run when playback starts (set by the ad). */
    public void setOnStart(Runnable onStart) {
        this.onStart = onStart;
    }

    public void setIsAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        maybeStart();
    }

    public void setIsQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public boolean isQuiet() {
        return quiet;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        maybeStart();
    }

    private void maybeStart() {
        if (!started && autoPlay && isAttachedToWindow() && onStart != null) {
            started = true;
            post(onStart);
        }
    }
}
