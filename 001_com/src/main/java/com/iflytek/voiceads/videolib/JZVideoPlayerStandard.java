/*
 * Extends the base video player with a standard overlay for a video ad: a loading spinner, a
 * thumbnail shown either as an image or as a web view, a retry panel, a details area and a volume
 * toggle. Most state callbacks from the base class pick one of the show or hide methods. Those
 * methods all pass through setControlVisibility, where adState and adType decide which of the
 * requested visibilities really apply. A Timer-driven HideTimerTask hides the bottom bar and start
 * button 2500 ms after a pause or touch, and cancelHide stops that countdown wherever the controls
 * must stay up. Clicks and touches start playback, raise ad listener callbacks, record touch
 * coordinates into adConfig and report one-time stats events guarded by statsFlags.
 */
package com.iflytek.voiceads.videolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.voiceads.sdk_jar.R;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.utils.StatsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class JZVideoPlayerStandard extends JZVideoPlayer {

    public RelativeLayout detailsLayout;
    public ProgressBar loadingProgress;
    public ImageView thumbImage;
    public WebView thumbWeb;
    public TextView retryButton;
    public LinearLayout retryLayout;
    public ImageView fullVolumeButton;

    /**
     * View ids and drawable ids, filled by initResources; init reads the view ids, so
     * initResources has to run before its findViewById calls.
     */
    public int loadingProgressId, thumbImageId, thumbWebId, detailsLayoutId, retryButtonId, retryLayoutId,
            fullVolumeButtonId, shrinkIconResId, enlargeIconResId, pauseSelectorResId, playSelectorResId;

    /**
     * Both are replaced on every scheduleHide, because a cancelled Timer cannot schedule new
     * tasks.
     */
    protected Timer timer;
    protected HideTimerTask hideTask;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Toggles the overlay on a surface tap. State 1 always shows loading controls. In states 3 and
     * 5 the bottom bar's current visibility decides between hiding and showing, so repeated taps
     * alternate. Any other playState leaves the views unchanged.
     */
    public void refreshControls() {
        if (playState == 1) {
            showLoadingControls();
        } else if (playState == 3) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showPlayControls();
            }
        } else if (playState == 5) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                hideControlsOnError();
            } else {
                showPausedControls();
            }
        }
    }

    /**
     * Screen modes 0 and 1 get identical visibilities, with the start button and thumbnail shown.
     * Any other mode returns early, touching neither the views nor the play icon.
     */
    public void showIdleControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            default:
                return;
        }
        updatePlayIcon();
    }

    /**
     * Spinner and thumbnail visible, start button hidden; the same early return for unknown screen
     * modes applies.
     */
    public void showLoadingControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            default:
                return;
        }
        updatePlayIcon();
    }

    /**
     * Bottom bar and start button visible; updatePlayIcon afterwards decides whether the button
     * shows the pause or the play image.
     */
    public void showPlayControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            default:
                return;
        }
        updatePlayIcon();
    }

    /**
     * No updatePlayIcon call follows, so the start button keeps its current image even though it
     * is hidden.
     */
    public void hideControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

    /**
     * Same visibilities as showPlayControls; only the playState seen by updatePlayIcon differs in
     * practice.
     */
    public void showPausedControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            default:
                return;
        }
        updatePlayIcon();
    }

    /**
     * Used by refreshControls in state 5 when the bottom bar is visible; it hides everything
     * including the retry layout.
     */
    public void hideControlsOnError() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

    /**
     * Same layout as the idle overlay: start button and thumbnail visible, bottom bar hidden.
     */
    public void showThumbControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case 1:
                setControlVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            default:
                return;
        }
        updatePlayIcon();
    }

    /**
     * Only the start button and the retry layout are requested visible. Example with adState 0 and
     * adType 2: bottom bar, spinner, thumbImage and thumbWeb end invisible, while start button and
     * retry layout are visible.
     */
    public void showRetryControls() {
        switch (screenMode) {
            case 0:
                setControlVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                break;
            case 1:
                setControlVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                break;
            default:
                return;
        }
        updatePlayIcon();
    }

    /**
     * Chooses the start button from playState. State 3 shows it with the pause selector. State 7
     * hides it. State 6 hides it while adState is non-zero and otherwise shows it with the play
     * selector. Every other state keeps its visibility and only swaps in the play image. Because
     * this runs after setControlVisibility it can override that result: showIdleControls in state
     * 6 with adState 3 first makes the button visible, then this hides it.
     */
    public void updatePlayIcon() {
        if (playState == 3) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(pauseSelectorResId);
        } else if (playState == 7) {
            startButton.setVisibility(View.INVISIBLE);
        } else if (playState == 6 && adState != 0) {
            startButton.setVisibility(View.INVISIBLE);
        } else {
            if (playState == 6) {
                startButton.setVisibility(View.VISIBLE);
            }
            startButton.setImageResource(playSelectorResId);
        }
    }

    /**
     * Cancelling first leaves at most one pending hide, so each call restarts the full 2500 ms
     * countdown. The task fires on the Timer's background thread, which is why it goes through
     * hideControlsOnUiThread.
     */
    public void scheduleHide() {
        cancelHide();
        timer = new Timer();
        hideTask = new HideTimerTask();
        timer.schedule(hideTask, 2500L);
    }

    /**
     * The null checks let this run before the first scheduleHide. The fields are not cleared
     * afterwards, and cancelling an already cancelled Timer or TimerTask has no further effect.
     */
    public void cancelHide() {
        if (timer != null) {
            timer.cancel();
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
    }

    /**
     * Runs on the Timer thread, never on the UI thread.
     */
    public class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            hideControlsOnUiThread();
        }
    }

    /**
     * Skips hiding in states 0, 7 and 6. It does nothing when the context is not an Activity,
     * since runOnUiThread is needed to touch views from the timer thread. Only the bottom bar and
     * start button are hidden; the spinner, thumbnails and retry layout keep their visibility.
     */
    public void hideControlsOnUiThread() {
        if (playState != 0 && playState != 7 && playState != 6) {
            if (getContext() != null && (getContext() instanceof Activity)) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        bottomContainer.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Shows a confirmation dialog about playing over mobile data. The positive button dismisses
     * the dialog and calls startVideo. The negative button and a cancel only dismiss it. The type
     * argument is passed to the base class and not otherwise read here.
     */
    @Override
    public void onWarning(int type) {
        super.onWarning(type);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("您当前正在使用移动网络，继续播放将消耗流量");
        builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startVideo();
            }
        });
        builder.setNegativeButton("取消播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Where requested visibilities meet the ad state. With adState 0 the top bar is hidden and the
     * requests apply, except that thumbImageVisibility goes to thumbImage when adType is 1, to
     * thumbWeb when adType is 2, and to neither otherwise. With any other adState the top bar
     * shows and the bottom bar hides. adState 3 applies the start, loading and thumbnail requests
     * to both thumbnail views, while other values hide them all. The retry layout follows its
     * argument in every case.
     */
    public void setControlVisibility(int bottomContainerVisibility,
                                     int startButtonVisibility,
                                     int loadingProgressVisibility,
                                     int thumbImageVisibility,
                                     int retryLayoutVisibility) {
        if (adState == 0) {
            topContainer.setVisibility(View.INVISIBLE);
            bottomContainer.setVisibility(bottomContainerVisibility);
            startButton.setVisibility(startButtonVisibility);
            loadingProgress.setVisibility(loadingProgressVisibility);
            if (adType == 1) {
                thumbImage.setVisibility(thumbImageVisibility);
                thumbWeb.setVisibility(View.INVISIBLE);
            } else if (adType == 2) {
                thumbImage.setVisibility(View.INVISIBLE);
                thumbWeb.setVisibility(thumbImageVisibility);
            } else {
                thumbImage.setVisibility(View.INVISIBLE);
                thumbWeb.setVisibility(View.INVISIBLE);
            }
        } else {
            topContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            if (adState == 3) {
                startButton.setVisibility(startButtonVisibility);
                loadingProgress.setVisibility(loadingProgressVisibility);
                thumbImage.setVisibility(thumbImageVisibility);
                thumbWeb.setVisibility(thumbImageVisibility);
            } else {
                startButton.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.INVISIBLE);
                thumbImage.setVisibility(View.INVISIBLE);
                thumbWeb.setVisibility(View.INVISIBLE);
            }
        }
        retryLayout.setVisibility(retryLayoutVisibility);
    }

    /**
     * Each progress tick hides the spinner and start button again, so they stay hidden while
     * playback advances even if another path has shown them.
     */
    @Override
    public void onPlayingProgress(int progress, long position) {
        super.onPlayingProgress(progress, position);
        loadingProgress.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads screenMode and volumeState after the base setUp call. Mode 1 gets the shrink icon and
     * 62 dp buttons, mode 0 gets the enlarge icon and 45 dp buttons, and other modes leave both
     * unchanged. The mute icon mirrors volumeState 0 or 1, and the details area is hidden for any
     * non-zero adState.
     */
    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        if (screenMode == 1) {
            fullscreenButton.setImageResource(shrinkIconResId);
            resizeIcons(tracking.dpToPx(getContext(), 62f));
        } else if (screenMode == 0) {
            fullscreenButton.setImageResource(enlargeIconResId);
            resizeIcons(tracking.dpToPx(getContext(), 45f));
        }
        if (volumeState == 0) {
            muteButton.setImageResource(unmutedIconResId);
        } else if (volumeState == 1) {
            muteButton.setImageResource(mutedIconResId);
        }
        if (adState != 0) {
            detailsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives the start button and the spinner the same square size in pixels, for example 45 dp
     * converted by tracking.dpToPx in mode 0. The params objects are changed in place, so both
     * views must already have layout params from the inflated layout.
     */
    public void resizeIcons(int sizePx) {
        ViewGroup.LayoutParams btParams = startButton.getLayoutParams();
        btParams.height = sizePx;
        btParams.width = sizePx;
        ViewGroup.LayoutParams params = loadingProgress.getLayoutParams();
        params.height = sizePx;
        params.width = sizePx;
    }

    /**
     * initResources runs before the lookups because the id fields are zero until it does.
     * thumbImage, retry, details and the volume button report to onClick, while thumbWeb and
     * details report to onTouch, so details taps reach both handlers.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        initResources(context);
        loadingProgress = findViewById(loadingProgressId);
        thumbImage = findViewById(thumbImageId);
        thumbWeb = findViewById(thumbWebId);
        retryButton = findViewById(retryButtonId);
        detailsLayout = findViewById(detailsLayoutId);
        retryLayout = findViewById(retryLayoutId);
        fullVolumeButton = findViewById(fullVolumeButtonId);
        thumbImage.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
        fullVolumeButton.setOnClickListener(this);
        thumbWeb.setOnTouchListener(this);
        detailsLayout.setOnTouchListener(this);
    }

    /**
     * Calls the base version first, then fills the ids this class adds.
     */
    @Override
    public void initResources(Context context) {
        super.initResources(context);
        loadingProgressId = R.id.ifly_ad_loading_progress;
        thumbImageId = R.id.ifly_ad_thumb;
        thumbWebId = R.id.ifly_ad_thumb_web;
        detailsLayoutId = R.id.ifly_ad_details;
        retryButtonId = R.id.ifly_ad_retry_btn;
        retryLayoutId = R.id.ifly_ad_layout_retry;
        fullVolumeButtonId = R.id.ifly_ad_full_volume_btn;

        shrinkIconResId = R.drawable.ifly_ad_jz_shrink;
        enlargeIconResId = R.drawable.ifly_ad_jz_enlarge;

        pauseSelectorResId = R.drawable.ifly_ad_jz_click_pause_selector;
        playSelectorResId = R.drawable.ifly_ad_jz_click_play_selector;
    }

    /**
     * The inflated layout must contain every view id set in initResources, or the findViewById
     * results used in init are null.
     */
    @Override
    public int getLayoutId() {
        return R.layout.ifly_ad_jz_layout_standard;
    }

    /**
     * Enters the idle overlay with the start button and thumbnail requested visible.
     */
    @Override
    public void onStateNormal() {
        super.onStateNormal();
        showIdleControls();
    }

    /**
     * showLoadingControls runs before adType is copied from adInfo, so that call still uses the
     * previous adType. The thumbnail content is loaded but kept invisible. A url starting with
     * "http" is fetched; anything else is loaded as an HTML string with no base URL. The retry
     * button also reaches this method directly.
     */
    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        showLoadingControls();
        if (adInfo != null) {
            adType = adInfo.type;
            if (adInfo.type == 1) {
                thumbImage.setVisibility(INVISIBLE);
                thumbImage.setImageBitmap(adInfo.bitmap);
            } else if (adInfo.type == 2) {
                thumbWeb.setVisibility(INVISIBLE);
                if (adInfo.url.startsWith("http")) {
                    thumbWeb.loadUrl(adInfo.url);
                } else {
                    thumbWeb.loadDataWithBaseURL(null, adInfo.url, "text/html", "utf-8", null);
                }
            }
        }
    }

    /**
     * The play event is reported once per statsFlags; later entries into this state do not report
     * it again.
     */
    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        hideControls();
        if (!statsFlags.playTracked) {
            StatsUtil.report(null, eventIds.playEvent);
            statsFlags.playTracked = true;
        }
    }

    /**
     * Shows the paused overlay and starts the 2500 ms countdown that hides the bottom bar and
     * start button.
     */
    @Override
    public void onStatePause() {
        super.onStatePause();
        showPausedControls();
        scheduleHide();
    }

    /**
     * Shows the retry panel and notifies the listener, when one is set, on every entry into the
     * error state.
     */
    @Override
    public void onStateError() {
        super.onStateError();
        showRetryControls();
        if (adListener != null) {
            adListener.onAdPlayError();
        }
    }

    /**
     * Returns to the thumbnail overlay and stops any pending hide. It also puts the unmuted image
     * on muteButton without changing volumeState, and reports the pause event once.
     */
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        showThumbControls();
        cancelHide();
        muteButton.setImageResource(unmutedIconResId);
        if (!statsFlags.pauseTracked) {
            StatsUtil.report(null, eventIds.pauseEvent);
            statsFlags.pauseTracked = true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Thumbnail tap. With no source it logs and stops. In state 0 it starts playback, unless
        // the source does not start with "file", Wi-Fi is off and showMobileWarning is set, in
        // which case onWarning asks first. In state 6 it replays and reports the click event once.
        if (id == thumbImageId) {
            if (sourceUrl == null || tracking.getCurrentSource(sourceUrl, sourceKey) == null) {
                Logger.log("Ad_Android_SDK", "播放地址无效");
                return;
            }
            if (playState == 0) {
                if (!tracking.getCurrentSource(sourceUrl, sourceKey).toString().startsWith("file") &&
                        !tracking.isWifiConnected(getContext()) && showMobileWarning) {
                    onWarning(101);
                } else {
                    startVideo();
                }
            } else if (playState == 6) {
                startVideo();
                if (!statsFlags.clickTracked) {
                    StatsUtil.report(null, eventIds.clickEvent);
                    statsFlags.clickTracked = true;
                }
            }
        } else if (id == surfaceId) {
            if (adState == 0) {
                scheduleHide();
                refreshControls();
            } else if (adListener != null) {
                adListener.onAdClick();
            }
        } else if (id == retryButtonId) {
            if (!tracking.getCurrentSource(sourceUrl, sourceKey).toString().startsWith("file") &&
                    !tracking.isWifiConnected(getContext()) && showMobileWarning) {
                onWarning(0);
            } else {
                resetMedia();
                releaseSurface();
                mediaManager.setDataSource(sourceUrl);
                mediaManager.setCurrentDataSource(tracking.getCurrentSource(sourceUrl, sourceKey));
                onStatePreparing();
            }
        } else if (id == detailsLayoutId) {
            if (adListener != null) {
                adListener.onAdClick();
            }
        } else if (id == fullVolumeButtonId) {
            if (volumeState == 0) {
                mediaManager.setSoundOn(false);
                volumeState = 1;
                fullVolumeButton.setImageResource(mutedIconResId);
                if (!statsFlags.muteTracked) {
                    StatsUtil.report(null, eventIds.muteEvent);
                    statsFlags.muteTracked = true;
                }
            } else if (volumeState == 1) {
                mediaManager.setSoundOn(true);
                volumeState = 0;
                fullVolumeButton.setImageResource(unmutedIconResId);
                if (!statsFlags.unmuteTracked) {
                    StatsUtil.report(null, eventIds.unmuteEvent);
                    statsFlags.unmuteTracked = true;
                }
            }
        }
    }

    /**
     * Keeps the controls up while the seek bar is dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        cancelHide();
    }

    /**
     * After a drag, state 3 hides the controls at once, still posted through runOnUiThread; other
     * states with adState 0 start a new countdown.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        if (playState == 3) {
            hideControlsOnUiThread();
        } else if (adState == 0) {
            scheduleHide();
        }
    }

    /**
     * Surface and details touches store raw coordinates as strings in adConfig, each new down or
     * up event overwriting the previous one. The controls view pauses the hide countdown while
     * pressed and restarts it on release. Every path ends in the base onTouch, whose result is
     * returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == surfaceId) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    adConfig.put("ACTION_DOWN_X", String.valueOf(event.getX()));
                    adConfig.put("ACTION_DOWN_Y", String.valueOf(event.getY()) + "");
                    break;
                case MotionEvent.ACTION_UP:
                    adConfig.put("ACTION_UP_X", String.valueOf(event.getX()));
                    adConfig.put("ACTION_UP_Y", String.valueOf(event.getY()) + "");
                    break;
            }
        } else if (id == detailsLayoutId) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    adConfig.put("ACTION_DOWN_X", String.valueOf(event.getX()));
                    adConfig.put("ACTION_DOWN_Y", String.valueOf(event.getY()) + "");
                    break;
                case MotionEvent.ACTION_UP:
                    adConfig.put("ACTION_UP_X", String.valueOf(event.getX()));
                    adConfig.put("ACTION_UP_Y", String.valueOf(event.getY()) + "");
                    break;
            }
        } else if (id == controlsId) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelHide();
                    break;
                case MotionEvent.ACTION_UP:
                    scheduleHide();
                    break;
            }
        } else if (id == thumbWebId) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (sourceUrl == null || tracking.getCurrentSource(sourceUrl, sourceKey) == null) {
                        Logger.log("Ad_Android_SDK", "播放地址无效");
                        break;
                    }
                    if (playState == 0) {
                        if (!tracking.getCurrentSource(sourceUrl, sourceKey).toString().startsWith("file") &&
                                !tracking.isWifiConnected(getContext()) && showMobileWarning) {
                            onWarning(101);
                        } else {
                            startVideo();
                        }
                    } else if (playState == 6) {
                        startVideo();
                        if (!statsFlags.clickTracked) {
                            StatsUtil.report(null, eventIds.clickEvent);
                            statsFlags.clickTracked = true;
                        }
                    }
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * Stops any pending hide so it does not fire after the reset.
     */
    @Override
    public void onStateReset() {
        super.onStateReset();
        cancelHide();
    }

    /**
     * Buffering cancels the countdown; the controls stay as they are until something schedules it
     * again.
     */
    @Override
    public void onBufferingStart() {
        super.onBufferingStart();
        cancelHide();
    }
}
