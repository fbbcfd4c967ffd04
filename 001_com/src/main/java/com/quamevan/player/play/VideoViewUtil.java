/*
 * Static helpers that forward pause and enable requests to a player's video view or controller,
 * ignoring a null player. They also hide the system navigation bar for an activity in a way that
 * depends on the Android version.
 */
package com.quamevan.player.play;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.quamevan.player.play.widget.SuperPlayer;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class VideoViewUtil {
    public static void play(IjkVideoView videoView, String origin, int position) {
    }

    public static void pause(IjkVideoView videoView, boolean from_controller) {
        if (videoView != null) {
            videoView.pause(from_controller);
        }
    }

    /**
     * Delegates to the IjkVideoView overload, which null-checks the inner view as well.
     */
    public static void pause(SuperPlayer videoView, boolean from_controller) {
        if (videoView != null) {
            pause(videoView.videoView, from_controller);
        }
    }

    /**
     * Unlike pause(SuperPlayer, boolean), this calls the inner view directly, so it needs
     * videoView.videoView to be non-null.
     */
    public static void pauseFromUser(SuperPlayer videoView) {
        if (videoView != null) {
            videoView.videoView.pause(true);
        }
    }

    public static void setEnable(SuperPlayer videoView, boolean enable) {
        if (videoView != null) {
            videoView.mCustomMediaController.setEnabled(enable);
        }
    }

    public static void hideBottomUIMenu(Activity activity) {
        // Versions below 14 match neither branch and change nothing.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = activity.getWindow().getDecorView();
            // IMMERSIVE keeps the hidden navigation bar from coming back on ordinary touches.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
