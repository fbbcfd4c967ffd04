/*
 * Receives player, network and controller callbacks for one playback and turns them into calls on
 * the operator and presenter. When the player is prepared, it resumes at once only if Wi-Fi is
 * unavailable and no pre-roll ad is due. Otherwise it holds the video paused and shows the ad 500
 * ms later, and the ad's "resumePlay" callback restores the player and calls resumePlay.
 * isShowingVideoPreAd, isPaused and showingAdPaused are shared by onPrepared, onPause, onResume
 * and the ad callback: if the screen is paused when the ad would start, the ad waits for onResume.
 * Buffering, error and network events update the UI and pause state, and the screenshot toggle
 * saves a frame off the main thread.
 */
package com.quamevan.player.play.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.play.PlayerRelatedGetter;
import com.quamevan.player.play.R;
import com.quamevan.player.play.widget.MediaController;
import com.quamevan.player.play.widget.SuperPlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Class:PlayerListener <br>
 * Description: 播放器事件监听类
 */
public class PlayerListener implements IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener,
        SuperPlayer.OnNetChangeListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        CompoundButton.OnCheckedChangeListener,
        MediaController.OnPauseAndResumeClickListener,
        View.OnClickListener,
        SuperPlayer.OnActCompleteListener {

    private PlayerPresenter playerPresenter;
    /**
     * When true, onMobile does not pause playback and the disconnect and no-network toasts are
     * skipped.
     */
    private boolean isLocalPath = false;
    /**
     * Set the first time resumePlay sees the player running, so the controller is shown with
     * duration -1 only once per listener.
     */
    private boolean isInitialized = false;
    private PlayerOperator playerOperator;
    /**
     * Passed to every onFailed call so the failure is tied to this playback.
     */
    private int playId;

    /**
     * True from onPrepared's ad path until the ad reports "resumePlay"; while it is set, the
     * non-ad branch of onPrepared does not resume playback.
     */
    private boolean isShowingVideoPreAd = false;
    /**
     * Mirrors the host screen's pause state through onPause and onResume; resumePlay skips start()
     * while it is true.
     */
    private boolean isPaused = false;
    /**
     * Records that the ad became due while the screen was paused, so onResume shows it later.
     */
    private boolean showingAdPaused = false;

    private PlayerRelatedGetter playerRelatedGetter;

    /**
     * playerRelatedGetter is not set here; it stays null until setPlayerRelatedGetter is called.
     */
    public PlayerListener(PlayerPresenter playerPresenter, PlayerOperator controllerOperator,
                          boolean isLocalPath, int playId) {
        this.playerPresenter = playerPresenter;
        this.playerOperator = controllerOperator;
        this.isLocalPath = isLocalPath;
        this.playId = playId;
    }

    @Override
    public void onWifi() {
    }

    @Override
    public void onMobile() {
        //如果是非本地视频，则暂停视频
        if (!isLocalPath) {
            // Only online playback is paused on mobile data, but the toast is shown for local
            // files too.
            playerOperator.pause(false);
        }
        ToastUtils.show(TextUtil.getString(R.string.player_not_wifi));
    }

    @Override
    public void onDisConnect() {
        if (!isLocalPath)
            ToastUtils.show(TextUtil.getString(R.string.net_disconnect));
    }

    @Override
    public void onNoAvailable() {
        if (!isLocalPath)
            ToastUtils.show(TextUtil.getString(R.string.net_not_available));
    }

    @Override
    public void onComplete(IMediaPlayer mp) {

    }

    @Override
    public void onPrepared(final IMediaPlayer mp) {
        // The direct resume is taken only off Wi-Fi when there is no cached event, or it is local,
        // or the ad already ended, or ads are disabled. For example, on Wi-Fi the ad path runs
        // whatever these flags say, and off Wi-Fi an online video with an enabled, unfinished ad
        // also runs it.
        if (!NetUtil.Companion.isWIFIAvailable() && (playerOperator.getCachePlayVideoEvent() == null
                || playerOperator.getCachePlayVideoEvent().isLocalPath() || playerOperator.isPreAdEnded() || !playerOperator.isPreAdEnable())) {
            if (!isShowingVideoPreAd) {
                synchronized (PlayerListener.this) {
                    // The flag is re-read inside the lock so no resume is issued after another
                    // path has started showing the ad.
                    if (!isShowingVideoPreAd)
                        resumePlay(false);
                }
            }
            return;
        }
        // Ad path: keep the video paused, mark buffering finished and cache the duration on the
        // operator while the player is hidden.
        playerOperator.pause(true);
        playerOperator.setBufferEnded(true);
        if (null != mp) {
            playerOperator.setCachedDuration(mp.getDuration());
        }
        synchronized (PlayerListener.this) {
            isShowingVideoPreAd = true;
            if (!isPaused) {
                showingAdPaused = false;
                // new Handler() posts to the calling thread's looper, so showPreAd runs there 500
                // ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPreAd();
                    }
                }, 500);
            } else {
                showingAdPaused = true;
            }
        }
    }

    /**
     * Restores the player UI and starts playback unless the screen is paused. With resumeInBg set,
     * it also asks the operator to resume a playback that was paused in the background. onPrepared
     * calls it with false and the ad callback with true.
     */
    public void resumePlay(boolean resumeInBg) {
        playerOperator.restoreSensor();
        playerOperator.setEnable(true);//设置可以播放了

        playerPresenter.hideBtDlPopup();
        playerOperator.hideVideoChangeLoading();
        playerPresenter.showBufferingProgress(true);
        //界面未暂停时，继续播放
        if (!isPaused) {
            if (resumeInBg)
                playerOperator.resumePlayIfPauseInBg();

            playerOperator.start(true);
        }
        playerOperator.showController();
        playerOperator.updatePausePlay(true, true);

        /**
         * 首次开始播放时，以-1为时长显示controller
         */
        if (playerOperator.isPlaying() && !isInitialized) {
            playerOperator.showController(-1);
            isInitialized = true;
        }
        // Re-applies a speed above 1 so the restarted player keeps the chosen rate; speeds of 1 or
        // below are left alone.
        if (playerOperator.getSpeed() > 1)
            playerOperator.setSpeed(playerOperator.getSpeed());
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Buffering start pauses while keeping the current force-pause flag, and buffering end
        // restarts. Every code returns true.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                playerOperator.setBufferEnded(false);
                playerOperator.pause(playerOperator.isForcePause());
                playerPresenter.onBufferingStart();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                playerOperator.setBufferEnded(true);
                playerOperator.start(false);
                playerPresenter.onBufferingEnd();
                break;
            // Info code 704 forwards extra as the secondary progress value.
            case 704:
                playerOperator.setSecondProgress(extra);
                break;
        }

        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        playerPresenter.setLoadRateViewText(mp, percent);
    }

    @Override
    public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
        // Chooses between three messages: online with no network, a local file whose download
        // percent is strictly between 0 and 100, or a generic error. Example: what=1 and extra=-5
        // put "(1_-5)" into the generic message. The method always returns true.
        boolean isLocal = playerOperator.getCachePlayVideoEvent() != null
                && playerOperator.getCachePlayVideoEvent().isLocalPath();
        boolean isPartlyDownloaded = playerOperator.getCachePlayVideoEvent() != null
                && playerOperator.getCachePlayVideoEvent().getDownloadPercent() > 0
                && playerOperator.getCachePlayVideoEvent().getDownloadPercent() < 100;
        //当播放的是在线视频，且网络不可用时，提示联网后重试
        if (!isLocal && !NetUtil.Companion.isNetworkAvailable(UtilBase.getAppContext())) {
            playerOperator.onFailed(true,
                    TextUtil.getString(R.string.retry_after_net_available), playId);
        } else {
            if (isLocal && isPartlyDownloaded) {
                playerOperator.onFailed(true,
                        TextUtil.getString(R.string.occur_error_due_to_partly_dl), playId, what, false);
            } else {
                // what == -10000 picks a different message resource, and both get the same
                // bracketed code and 1003.
                String msg = what == -10000 ?
                        TextUtil.getString(R.string.occur_error_due_wrong_add, "("+ what + "_" + extra + ")", 1003)
                        : TextUtil.getString(R.string.occur_error_during_playing, "("+ what + "_" + extra + ")", 1003);
                playerOperator.onFailed(true, msg, playId, what, true);
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The weak reference lets the background save do nothing if the button has been collected;
        // in that case nothing is emitted and no toast appears.
        final WeakReference weakReference = new WeakReference<>(buttonView);
        // Only the screenshot toggle is handled, and its checked state is ignored.
        if (buttonView.getId() == R.id.mediacontroller_screenshot) {
            final Bitmap bitmap = playerOperator.getPlayerShot();
            if (null == bitmap) {
                ToastUtils.show(TextUtil.getString(R.string.failed_save_screenshot, ", " + TextUtil.getString(R.string.failed_get_screenshot)));
            } else {
                // The gallery write runs on the io scheduler and the toast on the main thread. A
                // null path is emitted as an empty string, so the failure toast is shown.
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        if (null != weakReference.get()) {
                            String result = BitmapUtil.saveImageToGallery(((CompoundButton) weakReference.get()).getContext(), bitmap);
                            if ( null != result) {
                                e.onNext(result);
                            } else {
                                e.onNext("");
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if(!TextUtil.isEmpty(s)) {
                                    ToastUtils.show(TextUtil.getString(R.string.succeed_save_screenshot, s));
                                } else {
                                    ToastUtils.show(TextUtil.getString(R.string.failed_save_screenshot, ""));
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable);
                            }
                        });


            }

        }
    }

    @Override
    public void onPauseClick() {
        /**加载暂停广告*/
        playerOperator.showPauseAd();
    }

    @Override
    public void onStartClick() {
        /**播放时,关闭暂停广告*/
        playerOperator.closePauseAd();
    }

    public void onPause() {
        isPaused = true;
    }

    /**
     * Returns true when it restarts a deferred pre-roll ad, which then shows 500 ms later;
     * otherwise it returns false.
     */
    public boolean onResume() {
        isPaused = false;

        synchronized (PlayerListener.this) {
            if (isShowingVideoPreAd && showingAdPaused) {
                showingAdPaused = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPreAd();
                    }
                }, 500);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 显示视频前置广告时的UI操作
     */
    private void showPreAd() {
        // Hides the player and forces the sensor off while the ad runs. The "resumePlay" op undoes
        // both, clears isShowingVideoPreAd, resumes with resumeInBg true and marks the ad ended,
        // so a later onPrepared off Wi-Fi resumes directly. "ADS_ALL_COMPLETE" only persists that
        // the ads were done.
        playerOperator.hidePlayer();
        playerOperator.forceNoSensor();
        playerOperator.showPreAd(new AdCallback() {
            @Nullable
            @Override
            public Object doSomething(String op, Object... args) {
                if (op.equals("resumePlay")) {
                    LogUtil.d("[AD]", "resumePlay");
                    playerOperator.forceRestoreSensor();
                    playerOperator.hidePreAdContainer();
                    playerOperator.displayPlayer();

                    isShowingVideoPreAd = false;
                    resumePlay(true);
                    playerOperator.setPreAdEnded(true);
                } else if (op.equals("ADS_ALL_COMPLETE")) {
                    playerOperator.savePreAdDone();
                }
                return null;
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Opens the episode list using the getter set through setPlayerRelatedGetter, which may
        // still be null.
        if (v.getId() == R.id.mediacontroller_choose_episode) {
            playerOperator.showEpisodes(v.getContext(), playerRelatedGetter);
        }
    }

    public PlayerRelatedGetter getPlayerRelatedGetter() {
        return playerRelatedGetter;
    }

    public void setPlayerRelatedGetter(PlayerRelatedGetter playerRelatedGetter) {
        this.playerRelatedGetter = playerRelatedGetter;
    }

}
