/*
 * A RelativeLayout that inflates an IjkVideoView and its MediaController, and routes the video
 * view's completion and error events through its own handlers to listeners set by the host. Every
 * play overload ends in the six-argument version. That version sets the URI and headers, applies
 * speed and seek position, and starts playback itself only in live mode. onCompletion treats an
 * end reached more than 5 seconds before the duration as an interruption and seeks back, reporting
 * ERR_CODE_RETRY_FAILED on the sixth such event. recreateVideoView swaps in a fresh video view and
 * carries over listeners plus pause, buffer and speed state. NetChangeReceiver maps connectivity
 * broadcasts onto OnNetChangeListener once initController has supplied the Activity.
 */
package com.quamevan.player.play.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.play.R;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class SuperPlayer extends RelativeLayout implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Replaced by recreateVideoView; a reference kept elsewhere still points to the released view
     * after that.
     */
    public IjkVideoView videoView;
    private NetChangeReceiver netChangeReceiver;
    private Activity activity;
    /**
     * play unregisters the network receiver whenever this is false.
     */
    private boolean isNetListener = true;
    private OnNetChangeListener onNetChangeListener;
    /**
     * When set, it replaces the built-in completion handling entirely, including the early-end
     * retries.
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * Receives both player errors and the retry-exhausted error.
     */
    private IMediaPlayer.OnErrorListener onErrorListener;
    private OnNextStageListener onNextStageListener;
    private ImageView nextBtn;
    public MediaController mCustomMediaController;
    private boolean ifShowNextBtn;
    /**
     * True after play sets a URI; recreateVideoView clears it because the new view has no source
     * yet.
     */
    private boolean hasSetUrl;
    private OnActCompleteListener onActCompleteListener;
    private MediaController.OnPositionChangeListener onPositionChangeListener;
    /**
     * 重试错误代码
     */
    private int ERR_CODE_RETRY_FAILED = 2001;
    private OnTimesErrorComplete onTimesErrorComplete;
    /**
     * Counts early completions, guarded by retryCountLock, and is reset to 0 only once the limit
     * is exceeded.
     */
    private int retryCount = 0;
    private Lock retryCountLock = new ReentrantLock();

    public SuperPlayer(Context context) {
        super(context);
        initView();
    }

    public SuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SuperPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view, then wires the controller's next button and the video
     * view callbacks.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_super_player, this, true);

        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        mCustomMediaController = (MediaController) view.findViewById(R.id.view_super_player_controller);
        nextBtn = mCustomMediaController.getImg_next();
        nextBtn.setOnClickListener(this);
        setVideoView();
    }

    /**
     * Binds the controller to the current video view and routes its completion and error events
     * here; recreateVideoView calls it again for the replacement.
     */
    private void setVideoView() {
        mCustomMediaController.setVideoView(videoView);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * Builds a new video view in the old one's place, copies its prepared, info and buffering
     * listeners and its force-pause, buffer-ended and speed state, then releases the old view.
     */
    public void recreateVideoView() {
        if (null != videoView) {
            IjkVideoView videoView2 = new IjkVideoView(getContext());
            ViewParent parent = videoView.getParent();
            // The new view is added to the parent only when the old one sits inside a ViewGroup.
            if (null != parent && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(videoView);
                viewGroup.addView(videoView2);
            }
            videoView2.setOnPreparedListener(videoView.getmOnPreparedListener());
            videoView2.setOnInfoListener(videoView.getmOnInfoListener());
            videoView2.setOnBufferingUpdateListener(videoView.getmBufferingUpdateListener());
            if (videoView.isForcePause()) {
                videoView2.pause(true);
            }
            videoView2.setBufferEnded(videoView.isBufferEnded());
            videoView2.setSpeed(videoView.getSpeed());
            // The old view's listeners become no-ops before release, so events raised during
            // teardown reach neither the host nor this widget.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {

                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    return false;
                }
            });
            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                    return false;
                }
            });
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {

                }
            });
            videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

                }
            });

            videoView.release(true);
            videoView = videoView2;
            // After the swap a new play call is needed, and controller progress updates stay
            // stopped until then.
            hasSetUrl = false;
            mCustomMediaController.stopProgressListener();

            // Forces the new view to fill its parent.
            videoView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            setVideoView();
            videoView.requestFocus();
        }
    }

    /**
     * Plays from position 0 with no headers or options and autoStart true.
     */
    public void play(String url) {
        play(url, 0);
    }

    public void play(String url, long position, Map<String, String> headMap) {
        play(url, position, headMap, null, true);
    }


    public void play(String url, long position, Map<String, String> headMap, SparseArray<Pair<String, Object>> options) {
        play(url, position, headMap, options, true);
    }

    public void play(String url, long position, Map<String, String> headMap, SparseArray<Pair<String, Object>> options, boolean autoStart) {
        play(url, position, headMap, options, autoStart, false);
    }

    /**
     * Live mode is applied before the URI is set, and live streams skip the controller speed. Only
     * the live path calls start(autoStart), so autoStart has no effect for other sources. A
     * negative position skips the seek, for example play(url, -1, null) starts from the source's
     * default.
     */
    public void play(String url, long position, Map<String, String> headMap, SparseArray<Pair<String, Object>> options, boolean autoStart, boolean isLiving) {
        if (!isNetListener) {
            unregisterNetReceiver();
        }
        if (null != videoView) {
            if (isLiving) {
                applyLiveMode();
            }
            if (null != headMap) {
                videoView.setVideoURI(Uri.parse(url), headMap, options);
            } else {
                videoView.setVideoURI(Uri.parse(url), null, options);
            }
            hasSetUrl = true;
            // Speed comes from the controller, so a rate chosen earlier carries over to the new
            // source.
            if (!isLiving) {
                videoView.setSpeed(mCustomMediaController.getSpeed());
            }
            videoView.setFocusable(false);
            if (position >= 0) {
                videoView.seekTo((int) position);
            }
            if (isLiving) {
                videoView.start(autoStart);
            }
            // Resets the controller's remembered position and re-enables touch for the new source.
            mCustomMediaController.resetLastPlayPosition();
            mCustomMediaController.setTouchEnable(true);
            mCustomMediaController.setReleased(false);
        }
    }

    /**
     * live模式
     */
    public void applyLiveMode() {
        if ( null != videoView) {
            videoView.setUseAndroidMediaPlayer(false);
        }
        mCustomMediaController.showLiveMode();
    }

    /**
     * pure模式
     */
    public void applyPureMode() {
        mCustomMediaController.showPureMode();
    }

    /**
     * Passes null headers, which leads to null options and autoStart true.
     */
    public void play(String url, long position) {
        play(url, position, null);
    }

    /**
     * Example: with duration 600000 and last position 420000, 420000 < 595000 counts as an
     * interruption. The count rises and the player seeks back to 420000, starting only on Wi-Fi
     * and staying paused otherwise. A last position of 597000 is within 5 s and is treated as a
     * real end.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (null != onCompletionListener) {
            onCompletionListener.onCompletion(iMediaPlayer);
            return;
        }

        LogUtil.d(">>>>onCompletion:", iMediaPlayer.getCurrentPosition(), "/", iMediaPlayer.getDuration());
        if (mCustomMediaController.getLastPlayPosition() < videoView.getDuration() - 5 * 1000) {
            retryCountLock.lock();
            retryCount++;
            // The sixth counted early completion reports ERR_CODE_RETRY_FAILED to both listeners
            // and resets the counter without seeking.
            if (retryCount > 5) {
                if (null != onErrorListener) {
                    onErrorListener.onError(iMediaPlayer, ERR_CODE_RETRY_FAILED, 0);
                }
                if ( null != onTimesErrorComplete) {
                    onTimesErrorComplete.onTimesErrorComplete(iMediaPlayer, ERR_CODE_RETRY_FAILED, 0, mCustomMediaController.getLastPlayPosition());
                }
                retryCount = 0;
                retryCountLock.unlock();
                return;
            } else {
                retryCountLock.unlock();
            }
            videoView.seekTo((int) mCustomMediaController.getLastPlayPosition());
            if (NetUtil.Companion.isWIFIAvailable(getContext())) {
                videoView.start();
            } else {
                videoView.pause();
            }
            return;
        }

        // At a real end, the act listener is notified first. The end state is then shown when no
        // next-stage listener is set or when it returns false.
        if (null != onActCompleteListener) {
            onActCompleteListener.onComplete(iMediaPlayer);
        }
        if (onNextStageListener != null) {
            if (!onNextStageListener.onNextStage(false)) {
                doPlayEndAction();
            }
        } else {
            doPlayEndAction();
        }

    }

    /**
     * 执行播放完成后的操作,包括强制暂停播放,进度条归1,显示controller
     */
    public void doPlayEndAction() {
        videoView.pause(true);
        mCustomMediaController.show(0);
        mCustomMediaController.updatePausePlay(false, true);//显示更改播放状态为暂停
        mCustomMediaController.setProgress(1000);//更新seekBar的进度为最大值1000
        mCustomMediaController.setSecondProgress(1000);
        mCustomMediaController.stopProgressListener();//停止更新seekBar
    }

    public void setOnNextStageListener(OnNextStageListener l) {
        onNextStageListener = l;
    }

    /**
     * The next button calls onNextStage with byUser true; completion calls it with false and
     * ignores nothing else.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mediacontroller_play_next) {
            if (onNextStageListener != null) {
                onNextStageListener.onNextStage(true);
            }
        }
    }

    public void showNextBtn(int visibility) {
        if (nextBtn != null) {
            nextBtn.setVisibility(visibility);
        }
    }

    /**
     * Always returns true, whether or not a host listener is set.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        LogUtil.d(">>>>>onError:", i, i1);
        if (null != onErrorListener) {
            onErrorListener.onError(iMediaPlayer, i, i1);
        }
        return true;
    }

    /**
     * Stores the Activity that registerNetReceiver and unregisterNetReceiver use.
     */
    public void initController(Activity activity) {
        this.activity = activity;
        mCustomMediaController.setActivity(activity);
    }

    /**
     * Registers at most one receiver; a second call while one is held does nothing.
     */
    public void registerNetReceiver() {
        if (netChangeReceiver == null) {
            IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            netChangeReceiver = new NetChangeReceiver();
            activity.registerReceiver(netChangeReceiver, netFilter);
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared so a later register creates a new receiver.
     */
    public void unregisterNetReceiver() {
        if (netChangeReceiver != null) {
            activity.unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnTimesErrorComplete(OnTimesErrorComplete onTimesErrorComplete) {
        this.onTimesErrorComplete = onTimesErrorComplete;
    }

    public void setOnPositionChangeListener(MediaController.OnPositionChangeListener listener) {
        if (null != mCustomMediaController) {
            mCustomMediaController.setOnPositionChangeListener(listener);
        }
    }

    public interface OnNextStageListener {
        boolean onNextStage(boolean byUser);
    }

    public interface OnNetChangeListener {
        void onWifi();

        void onMobile();

        void onDisConnect();

        void onNoAvailable();
    }

    public class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the network type in order: Wi-Fi, then 2G or any type at or above 3G as
            // mobile, then disconnected; any other type is reported as no network.
            if (onNetChangeListener == null) {
                return;
            }
            if (NetUtil.Companion.getNetworkType() == NetUtil.TYPE_WIFI) {
                onNetChangeListener.onWifi();
            } else if (NetUtil.Companion.getNetworkType() == NetUtil.TYPE_MOBILE_2G || NetUtil.Companion.getNetworkType() >= NetUtil.TYPE_MOBILE_3G) {
                onNetChangeListener.onMobile();
            } else if (NetUtil.Companion.getNetworkType() == NetUtil.TYPE_DISCONNECTED) {
                onNetChangeListener.onDisConnect();
            } else {
                onNetChangeListener.onNoAvailable();
            }
        }
    }

    public IMediaPlayer.OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public interface OnActCompleteListener {
        void onComplete(IMediaPlayer iMediaPlayer);
    }

    public OnActCompleteListener getOnActCompleteListener() {
        return onActCompleteListener;
    }

    public void setOnActCompleteListener(OnActCompleteListener onActCompleteListener) {
        this.onActCompleteListener = onActCompleteListener;
    }

    public boolean isHasSetUrl() {
        return hasSetUrl;
    }

    public interface OnTimesErrorComplete {
        /**
         * 多次重试失败后回调
         *
         * @param iMediaPlayer 播放器
         * @param i            错误代码
         * @param i1           子错误代码
         * @param lastPosition 上次播放到的位置
         */
        void onTimesErrorComplete(IMediaPlayer iMediaPlayer, int i, int i1, long lastPosition);
    }
}
