/*
 * Drives playback controls laid over an IjkVideoView. onFinishInflate adds the bar's views and
 * wires the seek bar; show and hide switch the visibility of every child, with a delayed
 * auto-hide; a self-reposting Runnable polls the video while progressRunning is set. Seek bar
 * values map to milliseconds through the duration on a 0-1000 scale, both when the user drags and
 * when the poller draws. Play, pause, seeking and orientation changes need setVideoView and
 * setActivity first, or they do nothing. The volume receiver is registered and unregistered by the
 * owner, while detaching from the window cancels the poller and the pending hide.
 */
package com.quamevan.player.play.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.play.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The player's controls over the video (SuperPlayer): the content given in the layout
 * (widget_super_player: top bar, screenshot, next episode, episode list) plus the controls of
 * play_media_controller_bar (title, play/pause, times, seek bar, full screen). A tap shows or hides
 * them. While the progress listener runs it follows the video every PROGRESS_INTERVAL ms: it
 * moves the seek bar (0-1000), keeps the last position played and tells the position to the
 * OnPositionChangeListener.
 */
public class MediaController extends FrameLayout implements View.OnClickListener {

    /**
     * Milliseconds the controls stay up before hiding; also used when show gets a negative
     * timeout.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Polling period of the progress loop: at 500 ms the seek bar and times refresh twice a
     * second.
     */
    private static final int PROGRESS_INTERVAL = 500;
    /**
     * Broadcast action the volume receiver listens for.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    /**
     * What the position listener is told about the player.
     */
    public interface MediaPlayerControl {
        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();
    }

    public interface OnPositionChangeListener {
        /**
         * Called as playback advances; true when the listener moved on to another video, which
         * stops the progress listener until playback starts again.
         */
        boolean onPositionChanged(MediaPlayerControl player, long currentPosition);
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnPauseAndResumeClickListener {
        void onPauseClick();

        void onStartClick();
    }

    private IjkVideoView videoView;
    private Activity activity;
    private View topBar;
    private ImageView imgNext;
    private CompoundButton screenshotBtn;
    private View clinkBtn, shareBtn, favoriteBtn;
    private TextView fileName, systemInfo, currentTime, endTime;
    private ImageView playPause, fullScreenBtn;
    private SeekBar seekBar;

    private OnPositionChangeListener onPositionChangeListener;
    private OnHiddenListener onHiddenListener;
    private OnPauseAndResumeClickListener onPauseAndResumeClickListener;

    /**
     * Starts true because the inflated children are visible until the first hide.
     */
    private boolean showing = true;
    private boolean liveMode = false;
    private boolean fullScreen = false;
    private boolean touchEnable = true;
    /**
     * While true, startProgressListener refuses to start the poller.
     */
    private boolean released = false;
    /**
     * Guards against double posting: startProgressListener returns early while it is true, and
     * progressRunnable ends itself once it is false.
     */
    private boolean progressRunning = false;
    /**
     * Set while the user holds the seek bar thumb, so the poller doesn't move the bar or the time
     * under the finger.
     */
    private boolean dragging = false;
    /**
     * Only positive positions are stored, so a player that reports 0 after a reset keeps the
     * earlier value.
     */
    private long lastPlayPosition = 0;
    private float speed = 1.0f;
    /**
     * Appended to the clock text; empty until showBattery is called.
     */
    private String battery = "";
    /**
     * Non-null only while registered, which keeps registerVolumeChangeReceiver from registering a
     * second receiver.
     */
    private BroadcastReceiver volumeReceiver;

    /**
     * One shared instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * The flag check lets a stop made during onProgress, for example by the position listener, end
     * the loop even when this run has already reposted itself.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!progressRunning) {
                return;
            }
            // True from onProgress means the position listener moved on, so polling stops instead
            // of reposting.
            if (onProgress()) {
                stopProgressListener();
            } else {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Without a video view it reports position 0, duration -1 and not playing; the -1 makes every
     * duration > 0 check skip seeking and time updates.
     */
    private final MediaPlayerControl playerControl = new MediaPlayerControl() {
        @Override
        public int getCurrentPosition() {
            return videoView == null ? 0 : videoView.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return videoView == null ? -1 : videoView.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return videoView != null && videoView.isPlaying();
        }
    };

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The bar layout is inflated after the XML children, so it is added last and drawn above them
     * in this FrameLayout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.play_media_controller_bar, this, true);
        topBar = findViewById(R.id.mediacontroller_top);
        imgNext = findViewById(R.id.mediacontroller_play_next);
        screenshotBtn = findViewById(R.id.mediacontroller_screenshot);
        clinkBtn = findViewById(R.id.mediacontroller_clink_screen);
        shareBtn = findViewById(R.id.mediacontroller_share);
        favoriteBtn = findViewById(R.id.mediacontroller_favorite);
        fileName = findViewById(R.id.mediacontroller_file_name);
        systemInfo = findViewById(R.id.mediacontroller_system_info);
        currentTime = findViewById(R.id.mediacontroller_time_current);
        endTime = findViewById(R.id.mediacontroller_time_total);
        playPause = findViewById(R.id.mediacontroller_play_pause);
        fullScreenBtn = findViewById(R.id.mediacontroller_full_screen);
        seekBar = findViewById(R.id.mediacontroller_seekbar);
        // Only play/pause and full screen go through onClick; the screenshot button gets its
        // listener from setScreenShotListener.
        playPause.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user moves update the time label, so setProgress from the poller doesn't
                // feed back here. The long cast avoids int overflow: duration 3000000 ms times
                // 1000 exceeds Integer.MAX_VALUE; progress 250 of a 120000 ms video gives 30000
                // ms.
                if (fromUser) {
                    int duration = playerControl.getDuration();
                    if (duration > 0) {
                        setCurrentTime((int) ((long) duration * progress / 1000));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // show(0) keeps the controls up with no auto-hide while the thumb is held.
                dragging = true;
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek is issued once, on release, rather than on every move; then the normal
                // auto-hide timer starts again.
                dragging = false;
                int duration = playerControl.getDuration();
                if (videoView != null && duration > 0) {
                    videoView.seekTo((int) ((long) duration * bar.getProgress() / 1000));
                }
                show(DEFAULT_TIMEOUT);
            }
        });
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ImageView getImg_next() {
        return imgNext;
    }

    public View getTopBar() {
        return topBar;
    }

    public void setScreenShotListener(CompoundButton.OnCheckedChangeListener listener) {
        if (screenshotBtn != null) {
            screenshotBtn.setOnCheckedChangeListener(listener);
        }
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        onPositionChangeListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        onHiddenListener = listener;
    }

    public void setOnPauseAndResumeClickListener(OnPauseAndResumeClickListener listener) {
        onPauseAndResumeClickListener = listener;
    }

    public void setFileName(String name) {
        fileName.setText(name);
    }

    public void setVideoName(String name) {
        fileName.setText(name);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * The position reached before the last stop or failure, in ms.
     */
    public long getLastPlayPosition() {
        return lastPlayPosition;
    }

    public void resetLastPlayPosition() {
        lastPlayPosition = 0;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls; they hide after timeout ms, never for 0, after the usual time for a
     * negative value.
     */
    public void show(int timeout) {
        // Cancels any earlier hide so an older timeout can't hide the controls just shown; a
        // timeout of -5 becomes 3000 ms.
        removeCallbacks(hideRunnable);
        setControlsVisibility(View.VISIBLE);
        showing = true;
        updatePausePlayBtn();
        if (timeout != 0) {
            postDelayed(hideRunnable, timeout > 0 ? timeout : DEFAULT_TIMEOUT);
        }
    }

    public void hide() {
        // Removing the callback first stops a queued hide; the showing check makes repeated calls
        // harmless and calls onHidden once per visible-to-hidden change.
        removeCallbacks(hideRunnable);
        if (!showing) {
            return;
        }
        setControlsVisibility(View.GONE);
        showing = false;
        if (onHiddenListener != null) {
            onHiddenListener.onHidden();
        }
    }

    /**
     * Children are toggled instead of this view, so the controller stays visible and keeps
     * receiving the taps that show the controls again.
     */
    private void setControlsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while touch is disabled lets the touch go to the views below.
        if (!touchEnable) {
            return false;
        }
        // Toggles on ACTION_UP only; returning true for ACTION_DOWN is what makes the UP arrive
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
        return true;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /**
     * A released controller follows no video until it is set unreleased again.
     */
    public void setReleased(boolean released) {
        this.released = released;
        if (released) {
            stopProgressListener();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playPause.setEnabled(enabled);
        // In live mode the seek bar stays disabled even when the controller is enabled.
        seekBar.setEnabled(enabled && !liveMode);
        fullScreenBtn.setEnabled(enabled);
    }

    public void startProgressListener() {
        // A second post while running would start a second loop and poll twice as often.
        if (released || progressRunning) {
            return;
        }
        progressRunning = true;
        post(progressRunnable);
    }

    public void stopProgressListener() {
        progressRunning = false;
        removeCallbacks(progressRunnable);
    }

    /**
     * One step of the progress listener; true when the position listener moved on.
     */
    private boolean onProgress() {
        // Before the video reaches a playback state the loop keeps polling but changes nothing.
        if (videoView == null || !videoView.isInPlaybackState()) {
            return false;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (position > 0) {
            lastPlayPosition = position;
        }
        // Example: position 45000 of 180000 ms puts the bar at 250. In live mode, with an unknown
        // duration or while dragging, the bar and times are left alone.
        if (!liveMode && duration > 0 && !dragging) {
            setProgress((int) ((long) position * 1000 / duration));
            setCurrentTime(position);
            setEndTime(duration);
        }
        updatePausePlayBtn();
        // The listener is told the position even in live mode.
        return onPositionChangeListener != null && onPositionChangeListener.onPositionChanged(playerControl, position);
    }

    /**
     * progress on the 0-1000 scale of the seek bar.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSecondProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    /**
     * Negative values are drawn as 0.
     */
    public void setCurrentTime(int millis) {
        currentTime.setText(TextUtil.formatPlayTime(Math.max(0, millis)));
    }

    public void setEndTime(int millis) {
        endTime.setText(TextUtil.formatPlayTime(Math.max(0, millis)));
    }

    /**
     * Shows the play or the pause sign; playing also starts following the video.
     */
    public void updatePausePlay(boolean isPlaying, boolean isUser) {
        // Pausing leaves the poller running; it keeps refreshing the icon through
        // updatePausePlayBtn.
        playPause.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (isPlaying) {
            startProgressListener();
        }
    }

    /**
     * Reads the state through playerControl, so with no video view it shows the play sign.
     */
    public void updatePausePlayBtn() {
        playPause.setImageResource(playerControl.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onClick(View v) {
        if (v == playPause) {
            if (videoView == null) {
                return;
            }
            // Chooses by the video's own playing state, not by the icon shown.
            if (videoView.isPlaying()) {
                videoView.pause(true);
                updatePausePlay(false, true);
                if (onPauseAndResumeClickListener != null) {
                    onPauseAndResumeClickListener.onPauseClick();
                }
            } else {
                videoView.start(true);
                updatePausePlay(true, true);
                if (onPauseAndResumeClickListener != null) {
                    onPauseAndResumeClickListener.onStartClick();
                }
            }
            // Restarts the auto-hide timer after the tap.
            show();
        } else if (v == fullScreenBtn) {
            // fullScreen, set only by setFullScreenUI, picks the orientation requested: portrait
            // when full screen, landscape otherwise. This only asks for the rotation; the
            // full-screen UI changes when setFullScreenUI is called.
            if (activity != null) {
                activity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    /**
     * Live streams can't be sought: no seek bar and no times.
     */
    public void showLiveMode() {
        liveMode = true;
        // INVISIBLE keeps the seek bar's space in the layout, while the GONE times take none.
        seekBar.setVisibility(View.INVISIBLE);
        currentTime.setVisibility(View.GONE);
        endTime.setVisibility(View.GONE);
    }

    /**
     * A local video alone: no casting, sharing or favourite.
     */
    public void showPureMode() {
        for (View v : new View[]{clinkBtn, shareBtn, favoriteBtn}) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full screen shows the clock and battery and turns the switch to leaving full screen.
     */
    public void setFullScreenUI(boolean isFullScreen) {
        fullScreen = isFullScreen;
        systemInfo.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        if (isFullScreen) {
            // The clock is refreshed only here and in showBattery; nothing here updates it on a
            // timer.
            showTime();
        }
    }

    public void showBattery(int percentage, boolean charging) {
        // For example, 80 while charging gives "80%+".
        battery = percentage + "%" + (charging ? "+" : "");
        showTime();
    }

    public void showTime() {
        // 24-hour time in the default locale; with a battery value the text reads like "14:05
        // 80%+".
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        systemInfo.setText(battery.isEmpty() ? time : time + "  " + battery);
    }

    /**
     * Back press: in full screen it leaves full screen and returns false; otherwise true, the
     * screen may close.
     */
    public boolean callBack() {
        // Goes by the configuration's real orientation, not the fullScreen flag, so a landscape
        // screen reached any way is turned back first.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return false;
        }
        return true;
    }

    /**
     * Shows the controls when the volume keys change the volume.
     */
    public void registerVolumeChangeReceiver(Context context) {
        if (volumeReceiver != null || context == null) {
            return;
        }
        volumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                show();
            }
        };
        IntentFilter filter = new IntentFilter(VOLUME_CHANGED_ACTION);
        // RECEIVER_NOT_EXPORTED exists from API 33; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(volumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(volumeReceiver, filter);
        }
    }

    public void unregisterVolumeChangeReceiver(Context context) {
        if (volumeReceiver == null || context == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered on this
        // context; catching it still lets the field be cleared.
        try {
            context.unregisterReceiver(volumeReceiver);
        } catch (IllegalArgumentException e) {
            // registered on another context
        }
        volumeReceiver = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both queued runnables are cancelled so neither runs after the view leaves the window;
        // reattaching doesn't restart polling, which needs startProgressListener again.
        stopProgressListener();
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
