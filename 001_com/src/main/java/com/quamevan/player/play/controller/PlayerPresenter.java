package com.quamevan.player.play.controller;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.PopupTip;
import com.quamevan.player.play.R;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The views around the player that follow playback: the buffering card (loading_wrapper) with
 * how much is buffered (load_rate), and the tip shown under a button (the download hint of BT
 * films).
 */
public class PlayerPresenter {
    private final View loadingWrapper;
    private final TextView loadRateView;
    /**
     * Whether the buffering card shows while the player buffers; off until playback starts.
     */
    private boolean showBuffering = false;
    private boolean popupEnable = true;
    private PopupTip popupTip;

    public PlayerPresenter(View contentView) {
        loadingWrapper = contentView.findViewById(R.id.loading_wrapper);
        loadRateView = contentView.findViewById(R.id.load_rate);
    }

    /**
     * Turns the buffering card on or off for the buffering to come; the card itself is hidden
     * until the player reports that it buffers.
     */
    public void showBufferingProgress(boolean show) {
        showBuffering = show;
        setBufferingVisible(false);
    }

    public void onBufferingStart() {
        setBufferingVisible(showBuffering);
    }

    public void onBufferingEnd() {
        setBufferingVisible(false);
    }

    private void setBufferingVisible(boolean visible) {
        if (loadingWrapper != null) {
            loadingWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * percent: how much of the video is buffered, 0 to 100.
     */
    public void setLoadRateViewText(IMediaPlayer mp, int percent) {
        if (loadRateView != null) {
            loadRateView.setText(TextUtil.getString(R.string.play_buffered_percent, percent));
        }
    }

    /**
     * Tips are shown only while enabled (the screen is started); disabling closes the one shown.
     */
    public void setPopupEnable(boolean enable) {
        popupEnable = enable;
        if (!enable) {
            hideBtDlPopup();
        }
    }

    public void setPopupTip(PopupTip popupTip) {
        hideBtDlPopup();
        this.popupTip = popupTip;
    }

    /**
     * Shows tip under anchor after delay ms, for timeOut ms, through the PopupTip set before.
     */
    public void showTip(String tip, WeakReference<View> anchor, int delay, int timeOut, int offsetX, int offsetY,
                        @Nullable Integer layoutId) {
        if (popupEnable && popupTip != null) {
            popupTip.showTip(tip, anchor, delay, timeOut, offsetX, offsetY, layoutId);
        }
    }

    public void hideBtDlPopup() {
        if (popupTip != null) {
            popupTip.dismiss();
        }
    }
}
