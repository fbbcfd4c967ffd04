/*
 * Wraps a SuperPlayer view and its media controller, adding loading, retry and source-switching UI
 * around playback. Many methods use superPlayer without a null check, so initPlayerViews must run
 * first, then initController and initListeners, before play is called. play caches the url and
 * headers so that resumePlay and changeOptions can start the same stream again. Failures go
 * through the five-argument onFailed, which reports the error and may post a PlayVideoEvent for
 * the next source before it falls back to the three-argument onFailed, which shows or hides the
 * retry panel. playId, cachePlayVideoEvent, usedOrigins, pausedInBackground and isShowIngRetry are
 * shared by these paths.
 */
package com.quamevan.player.play.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.StatusBarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.OriginOperator;
import com.quamevan.player.play.R;
import com.quamevan.player.play.SettingsDialogFragment;
import com.quamevan.player.play.VideoViewUtil;
import com.quamevan.player.play.widget.MediaController;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class PlayerOperator {
    private PlayerListener playerListener;
    private Map<String, String> cacheHeaders;
    private String cacheUrl;
    private SuperPlayer superPlayer;
    private RelativeLayout videoChangeCover;
    private TextView videoChangeLoading, downloadRateView, loadRateView, retryBtn;
    private CardView loadingWrapper;
    private RelativeLayout retryWrapper;
    /**
     * Original height of the controller top bar, captured on the first full-screen toggle on old
     * APIs; 0 means it has not been captured yet.
     */
    private int controllerTopHeight;
    /**
     * True while the retry panel is visible; resumePlay checks it and will not restart playback
     * under the panel.
     */
    private boolean isShowIngRetry;
    /**
     * Highest secondary (buffer) progress seen so far; setSecondProgress forwards only values
     * above it.
     */
    private AtomicInteger secondProgress = new AtomicInteger(0);
    /**
     * Set by pause(force, pausedInBackground) and read once by resumePlayIfPauseInBg, which clears
     * it.
     */
    private AtomicBoolean pausedInBackground = new AtomicBoolean(false);
    /**
     * When false, the three-argument onFailed ignores every call, so no retry panel appears.
     */
    private boolean enableErrorListener = true;
    private PlayVideoEvent cachePlayVideoEvent;
    /**
     * Id of the current playback; failure callbacks carrying another id do not touch the retry
     * panel or trigger a source switch.
     */
    private int playId = -1;
    /**
     * Sources already tried for this film, created lazily by getUsedOrigins; LinkedHashSet keeps
     * them in the order they were tried.
     */
    private Set<String> usedOrigins;
    private boolean ifAutoSwitchOrigin = true;
    private OriginOperator originOperator;

    public PlayerOperator() {
        originOperator = new OriginOperator();
    }

    public void setVideoName(String videoName) {
        superPlayer.mCustomMediaController.setFileName(videoName);
        superPlayer.mCustomMediaController.setVideoName(videoName);
    }

    public void showController() {
        superPlayer.mCustomMediaController.show();
    }

    public void showController(int timeout) {
        superPlayer.mCustomMediaController.show(timeout);
    }

    /**
     * Returns 0 when there is no player or the video view is not in a playback state.
     */
    public int getCurrentPosition() {
        return superPlayer != null && superPlayer.videoView.isInPlaybackState()
                ? superPlayer.videoView.getCurrentPosition() : 0;
    }

    public void setBufferSize(int bufferSize) {

    }

    public void setVideoLayout(int layout, int aspectRatio) {

    }

    public void setNextBtnVisibility(int Visibility) {
        superPlayer.mCustomMediaController.getImg_next().setVisibility(Visibility);
    }

    /**
     * Full screen is expressed only through the player's layout height: MATCH_PARENT when full,
     * otherwise the minimum-height dimension; the hidden listener in initController relies on
     * this.
     */
    public void showFullScreen(Context context, boolean isFull) {
        if (superPlayer != null) {
            ViewGroup.LayoutParams VVLayoutParams = superPlayer.getLayoutParams();
            if (isFull) {
                VVLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                VVLayoutParams.height = (int) context.getResources().getDimension(R.dimen.video_play_player_min_height);
            }
            superPlayer.setLayoutParams(VVLayoutParams);
            superPlayer.requestLayout();
            superPlayer.mCustomMediaController.setFullScreenUI(isFull);
            // On API 18 and lower the top bar is grown by the status bar height and padded down in
            // full screen, then restored to the saved height; e.g. a 48 px bar with a 24 px status
            // bar becomes 72 px with 24 px top padding.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                ViewGroup mediaControllerTopView = superPlayer.mCustomMediaController.getTopBar();
                if (mediaControllerTopView != null) {
                    int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
                    ViewGroup.LayoutParams mediaControllerTopViewLayoutParams = mediaControllerTopView.getLayoutParams();
                    if (controllerTopHeight == 0) {
                        controllerTopHeight = mediaControllerTopViewLayoutParams.height;
                    }
                    if (isFull) {
                        mediaControllerTopViewLayoutParams.height = controllerTopHeight + statusBarHeight;
                        mediaControllerTopView.setPadding(0, statusBarHeight, 0, 0);
                    } else {
                        mediaControllerTopViewLayoutParams.height = controllerTopHeight;
                        mediaControllerTopView.setPadding(0, 0, 0, 0);
                    }
                }
            }
            // The navigation bar is hidden only when entering full screen with an Activity
            // context.
            if (context != null && context instanceof Activity && isFull) {
                VideoViewUtil.hideBottomUIMenu((Activity) context);
            }
        }
    }

    /**
     * Clears any retry panel first, hides the buffering spinner, shows the change cover and calls
     * show(0) on the controller; a null string leaves the loading label unchanged.
     */
    public void showPlayerInitViews(Context context, String videoChangeLoadingStr) {
        onFailed(false, null, null);
        loadingWrapper.setVisibility(View.GONE);
        videoChangeCover.setVisibility(View.VISIBLE);
        showController(0);
        if (videoChangeLoadingStr != null) {
            videoChangeLoading.setText(videoChangeLoadingStr);
        }
    }

    public void initController(Activity context, final ViewGroup.LayoutParams vvLayoutParams) {
        // The activity is held weakly so the controller's hidden listener does not keep it alive.
        final WeakReference<Activity> weakReference = new WeakReference<>(context);
        superPlayer.initController(context);
        superPlayer.mCustomMediaController.setLayoutParams(vvLayoutParams);
        superPlayer.mCustomMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                ViewGroup.LayoutParams vVLP = superPlayer.getLayoutParams();
                // When the controller hides while the player is full height, the bottom UI menu is
                // hidden again.
                if (weakReference.get() != null && vVLP.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    VideoViewUtil.hideBottomUIMenu(weakReference.get());
                }
            }
        });
    }


    /**
     * One listener object receives info, buffering, prepared, error, network-change and screenshot
     * callbacks; it is kept so getPlayerListener can return it.
     */
    public void initListeners(PlayerListener listener, MediaController.OnPositionChangeListener onPositionChangeListener) {
        playerListener = listener;
        superPlayer.videoView.setOnInfoListener(listener);
        superPlayer.videoView.setOnBufferingUpdateListener(listener);
        superPlayer.videoView.setOnPreparedListener(listener);
        superPlayer.setOnErrorListener(listener);
        superPlayer.setOnNetChangeListener(listener);
        superPlayer.setOnPositionChangeListener(onPositionChangeListener);
        superPlayer.mCustomMediaController.setScreenShotListener(listener);
    }

    public void initNextStageListeners(SuperPlayer.OnNextStageListener listener){
        superPlayer.setOnNextStageListener(listener);
    }

    public void init() {
        superPlayer.videoView.requestFocus();
    }

    public void hideVideoChangeLoading() {
        videoChangeCover.setVisibility(View.GONE);
        videoChangeLoading.clearAnimation();
    }

    public void showPlayerInitViews(Context context) {
        showPlayerInitViews(context, null);
    }

    public void showBufferingProgress(boolean isShow) {
        if (isShow) {
            loadingWrapper.setVisibility(View.VISIBLE);
        } else {
            loadingWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the views and posts a new PlayVideoEvent built from the given event's url, film ids
     * and film data, with false as its first argument; the event's subscribers start the playback.
     */
    public void retryPlay(Context context, PlayVideoEvent event) {
        showPlayerInitViews(context);
        onFailed(false, null, null);
        superPlayer.mCustomMediaController.show(0);
        EventBus.getDefault().post(new PlayVideoEvent(false, event.getUrl(), event.getFilmID(), event.getFilmMain(), event.getFilmStageId(), event.getFilmStage()));
    }

    /**
     * The background flag is updated only when the player is not already force-paused, so a later
     * non-forced pause cannot overwrite the state recorded by a forced one.
     */
    public void pause(boolean force, boolean pausedInBackground) {
        if (!isForcePause()) {
            this.pausedInBackground.set(pausedInBackground);
        }
        pause(force);
    }

    public void pause(boolean force) {
        VideoViewUtil.pause(superPlayer, force);
    }

    public boolean isForcePause() {
        return superPlayer != null ? superPlayer.videoView.isForcePause() : false;
    }

    public void recreatePlayer() {
        if (superPlayer != null) {
            superPlayer.recreateVideoView();
        }
    }

    /**
     * Returns true only when playback was resumed or restarted; returns false with no action when
     * there is no player, or when both the requested and the current position are 0 or less.
     */
    public boolean resumePlay(int playPosition, boolean isRefresh) {
        boolean result = false;
        if (superPlayer == null
                || superPlayer.videoView == null
                || ((playPosition <= 0)
                && superPlayer.videoView.getCurrentPosition() <= 0)) {
            return result;
        }
        // With the retry panel showing, nothing resumes; a player that is still running is
        // force-paused instead.
        if (!isShowIngRetry) {
            if (!superPlayer.videoView.isPlaying()) {
                pause(false);
            }
            // A non-positive request falls back to the current position; e.g. playPosition 0 with
            // current position 30000 resumes at 30000.
            if (playPosition <= 0
                    && superPlayer.videoView.getCurrentPosition() > 0) {
                playPosition = superPlayer.videoView.getCurrentPosition();
            }
            // The refresh path shows the controller, reads the duration from the old view before
            // recreatePlayer rebuilds it, and replays the cached url and headers from
            // playPosition.
            if (isRefresh) {
                superPlayer.mCustomMediaController.show();
                int duration = 0;
                if (superPlayer.videoView.getDuration() > 0) {
                    duration = superPlayer.videoView.getDuration();
                }
                superPlayer.mCustomMediaController.setEndTime(duration);
                recreatePlayer();
                superPlayer.mCustomMediaController.setCurrentTime(playPosition);
                superPlayer.mCustomMediaController.setEndTime(duration);
                // The force flag is true only after a background pause, and reading it clears the
                // flag for later resumes.
                play(cacheUrl, playPosition > 0 ? playPosition : 0, cacheHeaders, resumePlayIfPauseInBg());
            } else {
                superPlayer.videoView.seekTo(playPosition);
                superPlayer.videoView.start(resumePlayIfPauseInBg());
            }
            result = true;
        } else if (superPlayer.videoView.isPlaying()) {
            pause(true);
        }
        return result;
    }

    /**
     * One-shot read: returns true at most once per background pause and resets the flag when it
     * does.
     */
    private boolean resumePlayIfPauseInBg() {
        boolean result = false;
        if (pausedInBackground.get()) {
            pausedInBackground.set(false);
            result = true;
        }
        return result;
    }

    public void play(String url, long position, Map<String, String> headers) {
        play(url, position, headers, true);
    }

    /**
     * Caches url and headers so resumePlay and changeOptions can replay the same stream.
     */
    public void play(String url, long position, Map<String, String> headers, boolean isForcePlay) {
        cacheHeaders = headers;
        cacheUrl = url;
        superPlayer.play(url, position, headers, null, isForcePlay);
    }

    public void registerVolumeChangeReceiver(Context context) {
        superPlayer.mCustomMediaController.registerVolumeChangeReceiver(context);
    }

    public void setEnable(boolean isEnable) {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.setEnabled(isEnable);
        }
    }

    /**
     * Always force-pauses; the view is released and the progress listener stopped only when
     * doStopProgressListener is true. An IllegalStateException from the view is logged and
     * swallowed.
     */
    public void releaseVideoView(boolean doStopProgressListener) {
        if (superPlayer == null || superPlayer.videoView == null) {
            return;
        }
        try {
            pause(true);
            if (doStopProgressListener) {
                superPlayer.videoView.release(false);
                stopProgressListener();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    public void stopProgressListener() {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.stopProgressListener();
        }
    }

    public void doPlayEndAction() {
        if (superPlayer != null) {
            superPlayer.doPlayEndAction();
        }
    }

    /**
     * Returns 0 unless the view is in a playback state and reports a non-negative duration.
     */
    public int getDuration() {
        return superPlayer != null
                && superPlayer.videoView != null
                && superPlayer.videoView.isInPlaybackState()
                && superPlayer.videoView.getDuration() >= 0 ? superPlayer.videoView.getDuration() : 0;
    }

    public boolean isPlaying() {
        return superPlayer != null ? superPlayer.videoView.isPlaying() : false;
    }

    public void showBattery(int percentage, boolean charging) {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.showBattery(percentage, charging);
        }
    }

    public void unregisterNetReceiver() {
        if (superPlayer != null) {
            superPlayer.unregisterNetReceiver();
        }
    }

    public void unregisterVolumeChangeReceiver(Context context) {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.unregisterVolumeChangeReceiver(context);
        }
    }

    public void callBack() {
        if (superPlayer != null) {
            superPlayer.mCustomMediaController.callBack();
        }
    }

    public void showTime() {
        superPlayer.mCustomMediaController.showTime();
    }

    /**
     * Cover, loading text, retry button and retry card are looked up inside the player; the
     * loading wrapper and both rate labels are looked up in contentView.
     */
    public void initPlayerViews(View contentView) {
        superPlayer = contentView.findViewById(R.id.video_play_super_player);
        videoChangeCover = superPlayer.findViewById(R.id.video_play_video_change_cover);
        videoChangeLoading = superPlayer.findViewById(R.id.video_play_video_change_loading);
        retryBtn = superPlayer.findViewById(R.id.video_play_retry_btn);
        retryWrapper = superPlayer.findViewById(R.id.video_play_retry_card);
        loadingWrapper = contentView.findViewById(R.id.loading_wrapper);
        downloadRateView = contentView.findViewById(R.id.download_rate);
        loadRateView = contentView.findViewById(R.id.load_rate);
    }

    public void setRetryBtnOnclickListener(View.OnClickListener onclickListener) {
        retryBtn.setOnClickListener(onclickListener);
    }

    /**
     * Reporting happens only when a retry is requested, an event is cached, playId equals that
     * event's id and a code is given.
     */
    public void onFailed(boolean showRetry, String retryBtnText, Integer playId, Integer code, boolean autoSwitchOrigin) {
        if (showRetry && cachePlayVideoEvent != null && playId != null && playId == cachePlayVideoEvent.getId() && code != null) {
            VideoBaseInfoReportUtil.reportFailed(UtilBase.getAppContext(),
                    cachePlayVideoEvent.getFilmMain(),
                    cachePlayVideoEvent.getFilmStage(),
                    cachePlayVideoEvent.getVideoName(),
                    retryBtnText, code);
            // In debug builds with a non-zero code, reads the cached url on an IO thread (the
            // file's contents if it is an existing local file, otherwise the url itself) and shows
            // it on the main thread; nothing is emitted when cacheUrl is null.
            if (UtilBase.isDebug() && code != 0) {
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        if (cacheUrl != null) {
                            File localFile = new File(cacheUrl);
                            if (localFile.exists()) {
                                e.onNext(FileUtils.readFile(cacheUrl));
                            } else {
                                e.onNext(cacheUrl);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                LogUtil.e("错误：", code, s);
                                // The toast is capped at 512 characters; e.g. a 1000-character
                                // string shows only its first 512.
                                ToastUtils.show("错误(code:" + code + "): " + s.substring(0, s.length() <= 512 ? s.length() : 512));
                            }
                        });
            }
        }
        // Without a cached event there is no source to switch from, so only the retry handling
        // runs.
        if (cachePlayVideoEvent == null) {
            onFailed(showRetry, retryBtnText, playId);
        } else {
            // A null playId counts as current; otherwise the id must match this.playId, and the
            // null check comes first so the Integer is never unboxed when null.
            if (playId == null || this.playId == playId) {
                if (SettingAttributeUtil.getIsSwitchSourcePlayFailAuto() && ifAutoSwitchOrigin) {
                    // The failing source is recorded before asking for the next one, so
                    // getNextOrigin receives it among the used sources.
                    getUsedOrigins().add(cachePlayVideoEvent.getFilmMain().getSource());
                    FilmDBUtil.SourceInfo nextOrigin = originOperator.getNextOrigin(getUsedOrigins(), getOriginOperator().getSourceInfoList());
                    // With autoSwitchOrigin false the failing source is still recorded, but the
                    // code falls through to the retry panel.
                    if (autoSwitchOrigin && nextOrigin != null) {
                        // The next source is marked used before the event is posted, and the event
                        // carries the same set, so a later failure on that source passes on the
                        // full history.
                        getUsedOrigins().add(nextOrigin.getFilmMain().getSource());
                        SnackbarUtil.showLongSnackBar(superPlayer.getRootView(),
                                TextUtil.getString(R.string.player_auto_switch_source_to,
                                        cachePlayVideoEvent.getFilmMain().getSource(),
                                        nextOrigin.getFilmMain().getSource()),
                                1);
                        PlayVideoEvent event = new PlayVideoEvent(false, null,
                                nextOrigin.getFilmMain().getId(),
                                nextOrigin.getFilmMain(),
                                nextOrigin.getFilmStage() == null ? null : nextOrigin.getFilmStage().getId(),
                                nextOrigin.getFilmStage());
                        event.setUsedOrigins(getUsedOrigins());
                        EventBus.getDefault().post(event);
                        // Returning here skips the retry panel, since a new playback has been
                        // requested instead.
                        return;
                    }
                }
            }
            onFailed(showRetry, retryBtnText, playId);
        }
    }

    /**
     * The panel shows only for showRetry with a null, -1 or matching playId; any other call hides
     * it and clears isShowIngRetry.
     */
    public void onFailed(boolean showRetry, String retryBtnText, Integer playId) {
        if (enableErrorListener) {
            if (showRetry
                    && (playId == null || playId == -1 || playId == this.playId)) {
                isShowIngRetry = true;
                pause(true);
                retryWrapper.setVisibility(View.VISIBLE);
                hideVideoChangeLoading();
                loadingWrapper.setVisibility(View.GONE);
            } else {
                isShowIngRetry = false;
                retryWrapper.setVisibility(View.GONE);
            }
            // Same condition as above: sets the button text, falling back to the retry string when
            // none is given, and force-pauses again.
            if (showRetry
                    && (playId == null || playId == -1 || playId == this.playId)) {
                if (retryBtnText != null) {
                    retryBtn.setText(retryBtnText);
                } else {
                    retryBtn.setText(TextUtil.getString(R.string.retry));
                }
                pause(true);
            }
        }
    }

    public void setVideoChangeLoadingText(String str) {
        if (videoChangeLoading != null) {
            videoChangeLoading.setText(str);
        }
    }

    /**
     * Shows the buffering spinner and empties both rate labels before a new load.
     */
    public void initViewState() {
        loadingWrapper.setVisibility(View.VISIBLE);
        downloadRateView.setText("");
        loadRateView.setText("");
    }

    public boolean isShowIngRetry() {
        return isShowIngRetry;
    }

    public boolean initializedPlayer() {
        return superPlayer != null;
    }

    public void registerNetReceiver() {
        if (superPlayer != null) {
            superPlayer.registerNetReceiver();
        }
    }

    public void updatePausePlay(boolean isPlaying, boolean updateSelectedState) {
        superPlayer.mCustomMediaController.updatePausePlay(isPlaying, updateSelectedState);
    }

    public void start(boolean isForce) {
        if (superPlayer != null) {
            superPlayer.videoView.start(isForce);
        }
    }

    public float getSpeed() {
        return superPlayer.mCustomMediaController.getSpeed();
    }

    public void setSpeed(float speed) {
        if (superPlayer != null) {
            superPlayer.videoView.setSpeed(speed);
        }
    }

    public void setBufferEnded(boolean end) {
        superPlayer.videoView.setBufferEnded(end);
    }

    /**
     * Only growth is forwarded; e.g. after 40, a value of 30 is ignored and the controller keeps
     * 40.
     */
    public void setSecondProgress(int progress) {
        if (progress > secondProgress.get()) {
            secondProgress.set(progress);
            superPlayer.mCustomMediaController.setSecondProgress(progress);
        }
    }

    /**
     * Force-pauses, collects the settings into a SparseArray keyed by option (a later setting with
     * the same option replaces an earlier one), then rebuilds the view and replays the cached url
     * from position 0 with those options.
     */
    public void changeOptions(List<SettingsDialogFragment.Setting> settingList){
        pause(true);

        SparseArray<Pair<String, Object>> options = new SparseArray<>();
        for (SettingsDialogFragment.Setting setting : settingList) {
            options.put(setting.option, new Pair<String, Object>(setting.key, setting.value));
        }

        superPlayer.recreateVideoView();
        superPlayer.play(cacheUrl, 0, cacheHeaders, options);
    }

    public boolean isInPlaybackState() {
        return superPlayer != null && superPlayer.videoView.isInPlaybackState();
    }

    /**
     * Returns null when there is no player or it is not in a playback state.
     */
    public Bitmap getPlayerShot(){
        return superPlayer != null && isInPlaybackState() ? superPlayer.videoView.getBitmap() : null;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public synchronized void setEnableErrorListener(boolean enableErrorListener) {
        this.enableErrorListener = enableErrorListener;
    }

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    public void setCachePlayVideoEvent(PlayVideoEvent cachePlayVideoEvent) {
        this.cachePlayVideoEvent = cachePlayVideoEvent;
    }

    public PlayVideoEvent getCachePlayVideoEvent() {
        return cachePlayVideoEvent;
    }

    public OriginOperator getOriginOperator() {
        return originOperator;
    }

    /**
     * Creates the set on first use and returns the live set, so callers that add to it change this
     * object's state directly.
     */
    public Set<String> getUsedOrigins() {
        setUsedOrigins(usedOrigins == null ? new LinkedHashSet<String>() : usedOrigins);
        return usedOrigins;
    }

    public void setUsedOrigins(Set<String> usedOrigins) {
        this.usedOrigins = usedOrigins;
    }

    public boolean isIfAutoSwitchOrigin() {
        return ifAutoSwitchOrigin;
    }

    public void setIfAutoSwitchOrigin(boolean ifAutoSwitchOrigin) {
        this.ifAutoSwitchOrigin = ifAutoSwitchOrigin;
    }
}
