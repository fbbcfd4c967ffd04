/*
 * Drives playback of a film on a UPnP/DLNA renderer chosen by the user. It takes the selected
 * device, turns the film's URL into a playable address (local files go through a local web
 * server), pushes it to the renderer, and then polls the renderer for duration, position, volume
 * and transport state. Most device calls run on short-lived background threads that report back by
 * posting DeviceEvent messages on EventBus. onEventMainThread receives those messages on the main
 * thread, updates the views and the mPlaying state (0 init, 1 playing, 2 pause, 3 stop), and often
 * posts the next request. The usual chain is device changed, init control, resolve play URL, play,
 * fetch duration, then the position loop; a stop or the end of play leads on to the next film
 * stage.
 */
package com.quamevan.player.app_clink.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.comm.CLinkUtils;
import com.quamevan.player.app_clink.comm.Constant;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.dlna.ControlDataManager;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.ControlInputData;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.List;

import kotlin.Pair;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.item.UrlItemNode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves every control; it dispatches on the view id, and each branch posts a request
 * event rather than calling the device directly, so all device work funnels through
 * onEventMainThread.
 */
public class ControlFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ControlFragment";
    private static final String INPUT_DATA = "INPUT_DATA";
    /**
     * Bundle key that onSavedData sets to true only when it also stores INPUT_DATA; onCreateView
     * reads it to decide whether an existing view can be reused.
     */
    private static final String ORIENTATION_CHANGED = "ORIENTATION_CHANGED";
    /**
     * Shared-preferences file and key that hold the last volume as a percentage of the device
     * maximum (0 to 100), so a new device can be set to the same relative level.
     */
    protected static final String WM_CLINK = "WM_CLINK";
    protected static final String WM_CLINK_VOLUME = "WM_CLINK_VOLUME";
    /**
     * Minimum gap, in milliseconds, between two history saves made by checkAndSavePlayHistory from
     * position reports.
     */
    private final static int SAVEHIS_TIME_OUT = 5 * 1000;//5s
    /**
     * Throttle, in milliseconds, for RunPlayPosition: a pass over the device queries runs only
     * when more than 500 ms have passed since the previous full pass.
     */
    private final static int RETRY_TIME = 500;
    private View mView = null;
    private Device mDevice = null;
    private ControlDataManager mDataManager = null;

    private SeekBar mSbPlay;
    private SeekBar mSbVoice;
    private ImageView mImgPlay;
    private ImageView mImgNext;
    private ImageView mImgSwitchTV;
    private TextView mTxtSwitchTV;
    private TextView mTxtExit;
    private ImageView mImgFullScreen;
    private int mVoiceImageResId = 0;
    private MediaController mController;
    private TextView mTxtCurTime;
    private TextView mTxtTotalTime;
    private ImageView mImgVoice;
    private TextView mTxtDeviceName;
    private TextView mTxtMovieName;
    private TextView mTxtLinkStatus;
    private ImageView mImgBack;

    private ViewGroup mVideoRelated;
    private RelativeLayout mLayoutControls;


    /**
     * One flag shared by the RunGetMediaInfo and RunPlayPosition loops: each refuses to start
     * while it is true, and clearing it ends whichever loop is running at its next check.
     */
    private boolean mRunningState = false;
    /**
     * Seek markers in seconds: the request marker is where the user released the play bar, the
     * start marker is where the drag began. While the request marker is above zero, polled
     * positions are held back until the device passes the target in the drag direction.
     */
    private int mReqUpdateProgress = 0;
    private int mStartUpdateProgress = 0;
    /**
     * Device volume ceiling in device units; it stays 100 until the renderer's volume range is
     * read, and scales both the volume bar and the stored percentage.
     */
    private int mMaxVolume = 100;//max volume

    private boolean mStartAutoPlayed;
    /**
     * Set before a stop that the user or a stage change asked for, so the STOPPED state seen by
     * the position loop is not taken as the natural end of the film.
     */
    private boolean mbUserReqStop = false;
    private boolean mVoiceMuted = false;
    /**
     * True from the start of a play until the first usable position arrives; while true, the play,
     * switch and next buttons only show a toast, and the position handler may seek to the saved
     * resume point.
     */
    private boolean mIsFirstPlay = false;

    private static final String UNMUTE = "0";
    private static final String MUTE = "1";
    private static final String ZEROTIME = "00:00";
    private static final String SOUND_MUTE = "0";
    private static final String SOUND_NOT_MUTE = "1";
    /**
     * Value that the position query can return instead of a time; the position loop treats it like
     * an empty reply.
     */
    private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    private String mLocalIp = "";
    /**
     * Length of the current media in whole seconds, parsed from the track duration; it is the play
     * bar's maximum and the upper bound for valid positions.
     */
    private int mMediaDuration;
    /**
     * Counter reset to 0 by setFirstPlay(true); isGetPlaySecondsTimeOut reports true once it
     * exceeds 3.
     */
    private int mGetPlaySecondsTimeOunt = 0;
    /**
     * Resume point in seconds read from play history when the duration arrives; the position
     * handler uses it once for a seek and then sets it back to 0.
     */
    private int mPlaySecondsInDB = 0;
    /**
     * Time in milliseconds of the last history save; setting it to 0 makes the next throttled
     * check save at once.
     */
    private long mLastSavedHisTime = 0;
    private String mCLinkCreator = "";
    /**
     * True while a volume change asked for by the user is being sent; it keeps device volume
     * reports from moving the bar back until setVolume's thread clears it.
     */
    private boolean mUserReqVol = false;
    private int mPlaying;//0:init, 1:playing, 2:pause, 3:stop finished
    /**
     * The local file path and the web-server URL made for it are kept as a pair, so playing the
     * same local file again reuses the URL instead of starting the server again.
     */
    private String mInitLocalFullPath = "";
    private String mWebServerPlayUrl = "";
    private String mCurrentUri = "";

    /**
     * The fragment always gets an argument bundle, empty if none was given, and a
     * ControlDataManager that holds the ControlInputData read and written by getControlData and
     * setControlData.
     */
    public ControlFragment() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        mDataManager = new ControlDataManager(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Landscape is requested every time the view is created, so the controls open in their
        // landscape layout.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LogUtil.d("CLinkControlActivity->ControlFragment->onCreateView:start=", System.currentTimeMillis());
        // Stays false for a first creation or when saved state carried no control data, which
        // forces a full inflate and setup.
        boolean bChanged = false;

        if (savedInstanceState != null) {
            bChanged = savedInstanceState.getBoolean(ORIENTATION_CHANGED);
        }

        // The flag is set only when onSavedData stored control data. When it is set and a view
        // already exists, nothing is inflated or registered and the current mView is returned.
        if (!bChanged || mView == null) {
            mView = inflater.inflate(R.layout.fragment_control, container, false);
            LogUtil.d("CLinkControlActivity->ControlFragment->onCreateView:inflate=", System.currentTimeMillis());

            // Control data may already be present, set through setControlData or an
            // MSG_CLINK_POSTDATA event, before the view exists; only when it is absent is it taken
            // from the saved bundle, and that result can still be null.
            if (getControlData() == null) {
                ControlInputData inputData = onRestoreData(savedInstanceState);
                setControlData(inputData);
            }

            // Registration comes before any postEvent here because the fragment subscribes to the
            // very events it posts, and the device-changed event below must reach
            // onEventMainThread.
            registerEventBus();
            findView(mView);
            initView();

            LogUtil.d("CLinkControlActivity->ControlFragment->onCreateView:init=", System.currentTimeMillis());

            // Posting MSG_CLINK_DEVICE_CHANGED starts the chain onDeviceChanged, initMediaControl,
            // MSG_CLINK_RET_INIT, path request and play; without control data there is nothing to
            // play, so nothing is posted.
            if (getControlData() != null) {
                postEvent(AppMessage.MSG_CLINK_DEVICE_CHANGED, null);
            }
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the running flag ends any polling loop at its next check, and unregistering
        // stops main-thread handlers from touching the views that are being torn down.
        super.onDestroyView();
        setRunning(false);
        unregisterEventBus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        LogUtil.d("CLinkControlActivity->ControlFragment->onConfigurationChanged:start=", System.currentTimeMillis());

        boolean bRet = false;

        // Any orientation other than landscape, including undefined, is handled as portrait and
        // gets the fixed control height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bRet = true;
        }

        onResetSize(bRet);

        LogUtil.d("CLinkControlActivity->ControlFragment->onConfigurationChanged:end=", System.currentTimeMillis());
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * In landscape the controls layout fills its parent; otherwise its height comes from the
     * clink_controls_height dimension. Nothing happens if findView has not run yet, since the
     * layout field is still null.
     */
    protected void onResetSize(boolean bLandscape) {

        if (mLayoutControls != null) {

            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mLayoutControls.getLayoutParams();

            if (bLandscape) {
                layoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                layoutParam.height = (int) getResources().getDimension(R.dimen.clink_controls_height);
            }

            mLayoutControls.setLayoutParams(layoutParam);
            mLayoutControls.requestLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Control data is saved only when present; onSavedData then also marks the bundle so
        // onCreateView can reuse the existing view.
        onSavedData(outState, getControlData());
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedState) {
        super.onRestoreSaveStateWhenResume(savedState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * These accessors lock the fragment instance, the same monitor that the synchronized methods
     * below hold, so background loops and the main thread see consistent flag values.
     */
    public boolean isRunning() {
        synchronized (this) {
            return mRunningState;
        }
    }

    public void setRunning(boolean bRun) {
        synchronized (this) {
            mRunningState = bRun;
        }
    }

    public int getReqUpdateProgress() {
        synchronized (this) {
            return mReqUpdateProgress;
        }
    }

    public void setReqUpdateProgress(int nPos) {
        synchronized (this) {
            mReqUpdateProgress = nPos;
        }
    }

    public int getStartUpdateProgress() {
        synchronized (this) {
            return mStartUpdateProgress;
        }
    }

    public void setStartUpdateProgress(int nPos) {
        synchronized (this) {
            mStartUpdateProgress = nPos;
        }
    }

    /**
     * True for a forward seek. Example: the drag starts at 100 s and is released at 300 s, so the
     * request is above the start and polled positions are shown only once the device reports more
     * than 300 s.
     */
    public boolean isIncreamTracPos() {
        synchronized (this) {
            return mReqUpdateProgress > mStartUpdateProgress;
        }
    }

    public void setMaxVolume(int nVol) {
        synchronized (this) {
            mMaxVolume = nVol;
        }
    }

    public int getMaxVolume() {
        synchronized (this) {
            return mMaxVolume;
        }
    }

    public void setUserReqStop(boolean bReq) {
        synchronized (this) {
            mbUserReqStop = bReq;
        }
    }

    public boolean isUserReqStop() {
        synchronized (this) {
            return mbUserReqStop;
        }
    }

    public String getLocalIp() {
        synchronized (this) {
            return mLocalIp;
        }
    }

    public void setLocalIp(String mLocalIp) {
        synchronized (this) {
            this.mLocalIp = mLocalIp;
        }
    }

    /**
     * Plain field access without a lock; the flag is set on the main thread and cleared on the
     * volume thread.
     */
    public boolean isUserReqVol() {
        return mUserReqVol;
    }

    public void setUserReqVol(boolean mUserReqVol) {
        this.mUserReqVol = mUserReqVol;
    }

    public void setCLinkCreator(String strCreator) {
        mCLinkCreator = strCreator;
    }

    public String getCLinkCreator() {
        return mCLinkCreator;
    }

    /**
     * Makes a creator tag such as "ControlFragment_Clink_" followed by the current milliseconds,
     * so each play call sends the renderer a distinct creator in the item metadata.
     */
    public String generateCLinkCreator() {
        String strName = "ControlFragment_Clink_" + System.currentTimeMillis();
        return strName;
    }

    public boolean isVoiceMuted() {
        return mVoiceMuted;
    }

    public void setVoiceMuted(boolean mVoiceMuted) {
        this.mVoiceMuted = mVoiceMuted;
    }

    public boolean isFirstPlay() {
        return mIsFirstPlay;
    }

    /**
     * Starting a first play also resets the play-seconds counter to 0.
     */
    public void setFirstPlay(boolean mIsFirstPlay) {
        this.mIsFirstPlay = mIsFirstPlay;
        if(mIsFirstPlay){
            setGetPlaySecondsTimeOunt(0);
        }
    }

    public String getInitLocalFullPath() {
        return mInitLocalFullPath;
    }

    public String getWebServerPlayUrl() {
        return mWebServerPlayUrl;
    }

    //mCurrentUri is the globle Play uri in one device.
    public String getCurrentUri() {
        return mCurrentUri;
    }

    public void setInitLocalFullPath(String mInitLocalFullPath) {
        this.mInitLocalFullPath = mInitLocalFullPath;
    }

    public void setWebServerPlayUrl(String mWebServerPlayUrl) {
        this.mWebServerPlayUrl = mWebServerPlayUrl;
    }

    //mCurrentUri is the globle Play uri in one device.
    public void setCurrentUri(String strUri) {
        mCurrentUri = strUri;
    }

    public void setLastSavedHisTime(long nMillTime) {
        mLastSavedHisTime = nMillTime;
    }

    public long getLastSavedHisTime() {
        return mLastSavedHisTime;
    }

    public int getGetPlaySecondsTimeOunt() {
        synchronized (this) {
            return mGetPlaySecondsTimeOunt;
        }
    }

    public void setGetPlaySecondsTimeOunt(int nTimeOunt) {
        synchronized (this) {
            mGetPlaySecondsTimeOunt = nTimeOunt;
        }
    }

    /**
     * Reports true only after the counter passes 3, that is from 4 onward.
     */
    public boolean isGetPlaySecondsTimeOut() {
        synchronized (this) {
            return mGetPlaySecondsTimeOunt > 3;
        }
    }

    public int getPlaySecondsInDB() {
        synchronized (this) {
            return mPlaySecondsInDB;
        }
    }

    public void setPlaySecondsInDB(int mPlaySecondsInDB) {
        synchronized (this) {
            this.mPlaySecondsInDB = mPlaySecondsInDB;
        }
    }

    /**
     * The data manager is reached only under the fragment lock, because background threads for
     * stages and play paths also read and replace the control data.
     */
    public void setControlData(ControlInputData data) {
        synchronized (this) {
            mDataManager.setFilmData(data);
        }
    }

    public ControlInputData getControlData() {
        synchronized (this) {
            return mDataManager.getFilmData();
        }
    }


    /**
     * All view fields are looked up here; initView and every event handler that touches views
     * depend on this running first, and the voice bar is later cast to VerticalSeekBar.
     */
    private void findView(View view) {

        mSbPlay = view.findViewById(R.id.sb_play_progress);
        mSbVoice = view.findViewById(R.id.sb_voice);
        mTxtCurTime = view.findViewById(R.id.txt_cur_time);
        mTxtTotalTime = view.findViewById(R.id.txt_total_time);
        mImgPlay = view.findViewById(R.id.img_play_control);
        mImgSwitchTV = view.findViewById(R.id.img_switch_tv);
        mTxtSwitchTV = view.findViewById(R.id.txt_switch_devices);
        mTxtExit = view.findViewById(R.id.txt_exit);
        mImgFullScreen = view.findViewById(R.id.img_fullscreen);
        mImgBack = view.findViewById(R.id.img_back);
        mTxtDeviceName = view.findViewById(R.id.txt_device_name);
        mTxtMovieName = view.findViewById(R.id.txt_movie_name);
        mTxtLinkStatus = view.findViewById(R.id.txt_link_status);
        mImgVoice = view.findViewById(R.id.img_voice);
        mLayoutControls = view.findViewById(R.id.layout_controls);
        mImgNext = view.findViewById(R.id.img_play_next);
    }

    protected void initView() {

        // The play bar works in seconds, because its maximum is set to mMediaDuration when the
        // duration arrives.
        mSbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.d("ControlFragment->onStopTrackingTouch");

                // A seek is sent only while a session is playing or paused; in any other state the
                // user gets a toast and no request is posted.
                if (!isPlaying() && !isPause()) {
                    ToastUtils.show(R.string.device_isready);
                } else {
                    // The released position is posted as a seek request, which onEventMainThread
                    // turns into an hh:mm:ss target; storing it as the request marker keeps polled
                    // positions from pulling the bar back before the device gets there.
                    int progress = seekBar.getProgress();
                    postEvent(AppMessage.MSG_CLINK_REQ_CTRL_PROGRESS, progress);
                    setReqUpdateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.d("ControlFragment->onStartTrackingTouch");

                // The drag start is stored only for an active session; together with the request
                // marker it gives isIncreamTracPos the direction of the seek.
                if (isPlaying() || isPause()) {
                    setStartUpdateProgress(seekBar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Runs for drags and for programmatic setProgress calls alike, so the current-time
                // text follows every bar change.
                mTxtCurTime.setText(secToTime(progress));


            }
        });

        // The voice bar holds device volume units from 0 to the device maximum; releasing it posts
        // a volume request only for an active session.
        mSbVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                if (!isPlaying() && !isPause()) {
                    ToastUtils.show(R.string.device_isready);
                } else {
                    postEvent(AppMessage.MSG_CLINK_REQ_CTRL_VOL, seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        ((VerticalSeekBar) mSbVoice).setMax(getMaxVolume());
        mSbPlay.setOnClickListener(this);
        mTxtExit.setOnClickListener(this);
        mImgSwitchTV.setOnClickListener(this);
        mTxtSwitchTV.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mImgFullScreen.setOnClickListener(this);
        mImgVoice.setOnClickListener(this);
        mImgPlay.setOnClickListener(this);
        mImgNext.setOnClickListener(this);

        // The next-stage button is shown only for a staged film, that is when mStageAutoId is
        // above 0; without control data its visibility is left as the layout has it.
        if (getControlData() != null) {
            if (getControlData().mStageAutoId > 0) {
                mImgNext.setVisibility(View.VISIBLE);
            } else {
                mImgNext.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Takes the device selected in DLNAContainer, installs a fresh MediaController, and posts
     * MSG_CLINK_RET_INIT with LINK_DEVICE_NULL or LINK_NOERROR; the return value is true only on
     * success.
     */
    private boolean initMediaControl() {

        boolean ret = false;

        mDevice = DLNAContainer.getInstance().getSelectedDevice();

        setController(new MediaController());

        if (mController == null || mDevice == null) {
            postEvent(AppMessage.MSG_CLINK_RET_INIT, Constant.ClinkError.LINK_DEVICE_NULL, R.string.device_isnull);
        } else {
            ret = true;
            postEvent(AppMessage.MSG_CLINK_RET_INIT, Constant.ClinkError.LINK_NOERROR, R.string.device_init_successed);
        }

        return ret;
    }

    /**
     * Resolving the play path may start the local web server, so it runs on its own thread; the
     * result arrives as MSG_CLINK_REQ_PLAY_URL, whose handler calls play with it.
     */
    public synchronized void onReqCurrPlayPathInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                postEvent(AppMessage.MSG_CLINK_REQ_PLAY_URL, getCurrentPlayPath());
            }
        });
        thread.start();
    }

    /**
     * For a local file, the cached web-server URL is reused when the same path was served before;
     * otherwise the server is started and the local IP, path and URL are remembered. Remote URLs
     * pass through unchanged. The result becomes mCurrentUri, which the position loop compares
     * with the device's current URI.
     */
    private String getCurrentPlayPath() {
        String strInitPlayUrl = mDataManager.getFilmData().mPlayUrl;
        String strPlayUrl;

        if (CLinkUtils.isLocalUrl(strInitPlayUrl)) {
            if (getWebServerPlayUrl().length() > 0
                    && getInitLocalFullPath().equals(strInitPlayUrl)) {
                strPlayUrl = getWebServerPlayUrl();
            } else {
                strPlayUrl = startLocalWebServer(strInitPlayUrl);
                setLocalIp(ControlPointWrap.getInstance().getLocalIPAddr());
                setInitLocalFullPath(strInitPlayUrl);
                setWebServerPlayUrl(strPlayUrl);
            }
        } else {
            strPlayUrl = strInitPlayUrl;
        }

        setCurrentUri(strPlayUrl);
        LogUtil.d("ControlFragment->getCurrentPlayPath:init url = ", strInitPlayUrl, "play url=", strPlayUrl);
        return strPlayUrl;
    }

    /**
     * Sends the volume on a background thread and clears the user-volume flag when the call
     * returns, whatever its result, so device volume reports are applied again.
     */
    private synchronized void setVolume(final int volume) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mController.setVolume(mDevice, volume);
                setUserReqVol(false);
            }
        });
        thread.start();
    }

    /**
     * A true argument shows the pause icon, meaning playback is running and a tap will pause;
     * false shows the play arrow.
     */
    private void showPlay(boolean showPlay) {
        if (showPlay) {
            mImgPlay.setImageResource(R.drawable.ic_pause);
        } else {
            mImgPlay.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    /**
     * Maps a play status to the exit button text. Example: PLAY_STATUS_FAILED shows the retry
     * label, PLAY_STATUS_STOP the start label, and any status not listed keeps the stop label.
     */
    private void showClinkStop(int nStatus) {

        int nResId = R.string.device_btn_stopclink;

        if (nStatus == Constant.ClinkPlayStatus.PLAY_STATUS_STOP) {
            nResId = R.string.device_btn_startclink;
        } else if (nStatus == Constant.ClinkPlayStatus.PLAY_STATUS_PAUSE || nStatus == Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING) {
            nResId = R.string.device_btn_stopclink;
        } else if (nStatus == Constant.ClinkPlayStatus.PLAY_STATUS_FAILED) {
            nResId = R.string.device_btn_retry;
        } else if (nStatus == Constant.ClinkPlayStatus.PLAY_STATUS_NEXTSTAGE) {
            nResId = R.string.device_btn_ready;
        }

        String strText = TextUtil.getString(nResId);
        mTxtExit.setText(strText);
    }

    private void setPlayingStatus(int nStatus) {
        synchronized (this) {
            mPlaying = nStatus;
        }
    }

    /**
     * Unlike isStop and isInit, this read and isPause take no lock.
     */
    private boolean isPlaying() {

        return mPlaying == 1;

    }

    private boolean isPause() {

        return mPlaying == 2;
    }

    private boolean isStop() {
        synchronized (this) {
            return mPlaying == 3;
        }
    }

    private boolean isInit() {
        synchronized (this) {
            return mPlaying == 0;
        }
    }

    private void setCurrentTime(String time) {
        mTxtCurTime.setText(time);
    }

    /**
     * On a background thread, builds a video item with a fresh creator tag and a title with the
     * stage name in brackets, for example film "X" with stage "E2" becomes "X[E2]". It sets the
     * transport URI, then plays, and posts MSG_CLINK_RET_PLAY with the item on success or an error
     * code on failure.
     */
    private synchronized void play(final String path) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                // First play is flagged before any device call, so the buttons stay blocked until
                // the position handler has synced.
                setFirstPlay(true);
                UrlItemNode itemNode = new UrlItemNode();
                itemNode.setUPnPClass("object.item.videoItem.movie");

                String strCreator = generateCLinkCreator();
                setCLinkCreator(strCreator);
                itemNode.setCreator(strCreator);

                String strTitle = mDataManager.getFilmData().mFilmName;
                if (mDataManager.getFilmData().mStageAutoId > 0) {
                    strTitle += "[" + mDataManager.getFilmData().mStageName + "]";
                }

                itemNode.setTitle(strTitle);
                itemNode.setID(mDataManager.getFilmData().mFilmId);
                itemNode.setUrl(path);
                itemNode.setResource(path, "");

                boolean successed = mController.setAVTransportURI(mDevice, itemNode);

                if (!successed) {
                    LogUtil.d(TAG, "set url failed");
                    postEvent(AppMessage.MSG_CLINK_RET_PLAY, Constant.ClinkError.LINK_PLAY_SETURL, R.string.device_play_seturl_failed);
                } else {

                    boolean isSuccess = mController.play(mDevice);

                    if (isSuccess) {
                        LogUtil.d("ControlFragment->play(url),sucessed,device=", mDevice.getFriendlyName());

                        // TransportInfo is an inner class of MediaController, so it needs an outer
                        // instance to be created.
                        MediaController.TransportInfo transportInfo = new MediaController().new TransportInfo();
                        String strState = mController.getTransportState(mDevice, transportInfo);
                        LogUtil.d("ControlFragment->play(url):state = ", strState);

                        // If the renderer reports any state but PLAYING right after play, play is
                        // sent once more; that result is only logged, success is posted either
                        // way, and a null state skips the retry.
                        if (strState != null) {
                            if (!strState.equals("PLAYING")) {
                                boolean bRetPlay = mController.play(mDevice);
                                LogUtil.d("ControlFragment->play(url): to replay, ret = ", bRetPlay);
                            }
                        }

                        postEvent(AppMessage.MSG_CLINK_RET_PLAY, Constant.ClinkError.LINK_NOERROR, R.string.device_play_successed, itemNode);
                    } else {
                        LogUtil.d("ControlFragment->play(url),failed,device=", mDevice.getFriendlyName());
                        postEvent(AppMessage.MSG_CLINK_RET_PLAY, Constant.ClinkError.LINK_PLAY_FAILED, R.string.device_play_failed);
                    }
                }

            }
        };
        thread.start();

    }

    private void setLinkStatus(String strText) {
        if (mTxtLinkStatus != null) {
            mTxtLinkStatus.setText(strText);
        }
    }

    private void setLinkStatus(int nResId) {
        if (mTxtLinkStatus != null) {
            mTxtLinkStatus.setText(TextUtil.getString(nResId));
        }
    }

    private void setController(MediaController controller) {
        this.mController = controller;
    }


    /**
     * Always gives hh:mm:ss. Example: 3725 gives minute 62, so hour 1, minute 2, second 3725 -
     * 3600 - 120 = 5, which yields "01:02:05"; 125 yields "00:02:05"; 0 or less yields "00:00:00";
     * more than 99 hours is capped at "99:59:59".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits ("7" becomes "07"), returns 10 to 60 as they are, and turns any
     * other value into "00".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else if (i >= 10 && i <= 60) {
            retStr = "" + i;
        } else
            retStr = "00";
        return retStr;
    }

    /**
     * Turns "h:m:s" or "m:s" into seconds: "01:02:05" gives 3600 + 120 + 5 = 3725 and "02:05"
     * gives 125. Null, empty or other shapes give 0. A part that is not a plain integer, such as
     * "05.000", throws; the stack trace is printed and the sum built before that part is returned,
     * so "01:xx:05" gives 3600.
     */
    private int getIntLength(String length) {
        int count = 0;
        if (!TextUtils.isEmpty(length)) {
            String[] split = length.split(":");
            try {
                if (split.length == 3) {
                    count += Integer.parseInt(split[0]) * 60 * 60;
                    count += Integer.parseInt(split[1]) * 60;
                    count += Integer.parseInt(split[2]);
                }else if(split.length == 2){
                    count += Integer.parseInt(split[0]) * 60;
                    count += Integer.parseInt(split[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * On success the target string itself is posted back with MSG_CLINK_RET_SEEK, so the handler
     * can parse it to seconds; on failure the status text becomes the seek error message.
     */
    private synchronized void seek(final String targetPosition) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isSuccess = mController.seek(mDevice, targetPosition);
                LogUtil.d("ControlFragment->seek:request targetPosition=" + targetPosition, " ,ret=", isSuccess);
                int f_error = Constant.ClinkError.LINK_NOERROR;
                String s = targetPosition;
                if (!isSuccess) {
                    f_error = Constant.ClinkError.LINK_SEEK_FAILED;
                    s = TextUtil.getString(R.string.device_seek_error);
                }

                postEvent(AppMessage.MSG_CLINK_RET_SEEK, f_error, s);
            }
        };
        thread.start();
    }

    /**
     * The mute result is posted only when the device call succeeds; a failure posts nothing.
     */
    private synchronized void setMute(final boolean bMute) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isSuccess = mController.setMute(mDevice, bMute ? SOUND_MUTE : SOUND_NOT_MUTE);

                if (isSuccess) {
                    postEvent(AppMessage.MSG_CLINK_RET_MUTE, bMute);
                }
            }
        };
        thread.start();
    }

    /**
     * A reply of "0" is reported as muted; any other reply, or null, is reported as not muted.
     */
    private synchronized void getMute() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String strMute = mController.getMute(mDevice);

                if (strMute != null && strMute.equals("0")) {
                    postEvent(AppMessage.MSG_CLINK_RET_MUTE, true);
                } else {
                    postEvent(AppMessage.MSG_CLINK_RET_MUTE, false);
                }
            }
        };
        thread.start();
    }

    /**
     * Resumes the current item. Success posts MSG_CLINK_RET_REPLAY; failure posts
     * MSG_CLINK_RET_PLAY with an error, whose handler then stops the device.
     */
    private synchronized void play() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isSuccess = mController.play(mDevice);

                if (isSuccess) {
                    postEvent(AppMessage.MSG_CLINK_RET_REPLAY, Constant.ClinkError.LINK_NOERROR, R.string.device_play_successed);
                    LogUtil.d("ControlFragment->play , successed");
                } else {
                    postEvent(AppMessage.MSG_CLINK_RET_PLAY, Constant.ClinkError.LINK_PLAY_FAILED, R.string.device_play_failed);
                    LogUtil.d("ControlFragment->play , failed");
                }
            }
        };
        thread.start();
    }

    /**
     * The outcome always goes out as MSG_CLINK_RET_PAUSE, with a success or error code, a matching
     * text and null data.
     */
    private synchronized void pause() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isSuccess = mController.pause(mDevice);

                int f_error;
                if (isSuccess) {
                    f_error = Constant.ClinkError.LINK_NOERROR;
                } else {
                    f_error = Constant.ClinkError.LINK_PLAY_PAUSE_ERROR;
                }

                int f_id = R.string.device_pause_failed;
                if (isSuccess) {
                    f_id = R.string.device_pause_successed;
                }


                postEvent(AppMessage.MSG_CLINK_RET_PAUSE, f_error, f_id, null);
                LogUtil.d("ControlFragment->pause ", isSuccess ? "successed" : "failed");
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.img_play_control) {

            // While the first play is syncing, the button only shows a toast. Otherwise pause
            // resumes, playing pauses, and stopped restarts the whole chain through a
            // device-changed event; in init state a tap does nothing.
            if (isFirstPlay()) {
                ToastUtils.show(R.string.device_isready);
            } else if (isPause()) {
                LogUtil.d("ControlFragment->onClick:is pause , to play.");
                postEvent(AppMessage.MSG_CLINK_REQ_CTRL_PLAY, null);
            } else if (isPlaying()) {
                LogUtil.d("ControlFragment->onClick:is play , to pause.");
                postEvent(AppMessage.MSG_CLINK_REQ_CTRL_PAUSE, null);
            } else if (isStop()) {
                LogUtil.d("ControlFragment->onClick:is stop , to restart.");
                postEvent(AppMessage.MSG_CLINK_DEVICE_CHANGED, null);
            }

        } else if (id == R.id.txt_exit) {
            // After a stop, the exit button restarts playback; in any other state it asks for a
            // stop and passes its own id, which comes back in MSG_CLINK_RET_STOP.
            if (isStop()) {
                LogUtil.d("ControlFragment->onClick: txt_exit , state = stop , post event: MSG_CLINK_DEVICE_CHANGED ");
                postEvent(AppMessage.MSG_CLINK_DEVICE_CHANGED, null);
            } else {
                LogUtil.d("ControlFragment->onClick: txt_exit , state = stop , post event: MSG_CLINK_REQ_CTRL_STOP ");
                postEvent(AppMessage.MSG_CLINK_REQ_CTRL_STOP, id);
            }
        } else if (id == R.id.img_back) {

            // Back leaves at once when stopped or still initialising; otherwise it asks for a stop
            // with the img_back id, and the stop handler calls onExit when it sees that id.
            if (isStop() || isInit()) {
                LogUtil.d("ControlFragment->onClick: img_back , is stop , to finish");
                onExit();
            } else {
                LogUtil.d("ControlFragment->onClick: img_back , is stop , post event:MSG_CLINK_REQ_CTRL_STOP");
                postEvent(AppMessage.MSG_CLINK_REQ_CTRL_STOP, id);
            }
        } else if (id == R.id.img_switch_tv || id == R.id.txt_switch_devices) {

            if (isFirstPlay()) {
                ToastUtils.show(R.string.device_isready);
            } else {
                LogUtil.d("ControlFragment->onClick: show DevicesFragment");
                // The device picker is set up with MSG_CLINK_DEVICE_CHANGED as its message type,
                // and state loss is allowed so it can be shown even after the state has been
                // saved.
                DevicesFragment dlg = new DevicesFragment();
                dlg.setPostMsgType(AppMessage.MSG_CLINK_DEVICE_CHANGED);
                dlg.showAllowingStateLoss(getChildFragmentManager(), "CLink_Devices");
            }

        } else if (id == R.id.img_fullscreen) {

            LogUtil.d("ControlFragment->onClick: show fullscreen");

            Activity activity = getActivity();

            if (activity != null) {
                // The icon is switched for the target orientation before the request; the controls
                // are resized later by onResetSize when the configuration change arrives.
                boolean bCurLandScape = false;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bCurLandScape = true;
                }

                setFullScreenUI(!bCurLandScape);

                activity.setRequestedOrientation(bCurLandScape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else if (id == R.id.img_voice) {

        } else if (id == R.id.img_play_next) {

            if (isFirstPlay()) {
                ToastUtils.show(R.string.device_isready);
            } else {
                LogUtil.d("ControlFragment->onClick: post MSG_CLINK_REQ_PLAY_STAGE");
                onClickNextStage(-1);
            }

        }
    }

    /**
     * Marks the stop as user-requested so the position loop does not treat it as a natural end.
     * Then, on a background thread, it stops the device synchronously (which posts
     * MSG_CLINK_RET_STOP with txt_exit), waits 600 ms, and posts MSG_CLINK_REQ_PLAY_STAGE, whose
     * handler calls getNextFilmStage.
     */
    public void onClickNextStage(long nStageIndex) {
        setUserReqStop(true);

        final long f_nStageIndex = nStageIndex;
        final int nCtrlId = R.id.txt_exit;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopCLinkInFun(nCtrlId, mDevice);
                mySleep();
                postEvent(AppMessage.MSG_CLINK_REQ_PLAY_STAGE, f_nStageIndex);
            }
        });
        thread.start();
    }

    /**
     * Every event runs here on the main thread, including events this fragment posted from its own
     * background threads, so view updates stay on the UI thread and each handler runs to
     * completion before the next one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {

        switch (event.mMsgType) {
            case AppMessage.MSG_CLINK_POSTDATA: {

                ControlInputData inputData = (ControlInputData) event.mMsgData;
                setControlData(inputData);
                break;
            }
            case AppMessage.MSG_CLINK_DEVICE_CHANGED: { // MSG_CLINK_DEVICE_CHANGED

                // When no session is active or there is no device yet, the control is set up
                // again. During an active session, re-selecting the device with the same UDN is
                // ignored, leaving even the button text as it was; a different device stops the
                // old one and starts again.
                if (!(isPlaying() || isPause())
                        || mDevice == null) {
                    onDeviceChanged();
                } else {
                    Device devCur = DLNAContainer.getInstance().getSelectedDevice();
                    if (devCur.getUDN().equals(mDevice.getUDN())) {
                        //same device , not handle.
                        break;
                    }
                    onDeviceChanged();
                }
                showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_STOP);
                break;
            }
            case AppMessage.MSG_CLINK_REQ_CTRL_PAUSE: { // MSG_CLINK_REQ_CTRL_PAUSE

                // The state becomes pause before the device replies; MSG_CLINK_RET_PAUSE then
                // confirms it or restores the pause icon.
                setPlayingStatus(2);//is pause
                pause();

                break;
            }
            case AppMessage.MSG_CLINK_REQ_CTRL_PLAY: { // MSG_CLINK_REQ_CTRL_REPLAY

                // The state is set to pause here as well; it becomes playing only when
                // MSG_CLINK_RET_REPLAY reports success.
                setPlayingStatus(2);//is pause
                play();
                break;
            }
            case AppMessage.MSG_CLINK_REQ_CTRL_PROGRESS: { // MSG_CLINK_REQ_CTRL_SEEK

                int nProgress = (int) event.mMsgData;
                // The bar value in seconds becomes an hh:mm:ss target, for example 754 becomes
                // "00:12:34".
                seek(secToTime(nProgress));

                break;
            }
            case AppMessage.MSG_CLINK_REQ_CTRL_VOL: { // MSG_CLINK_REQ_CTRL_VOL

                // Set before the thread starts so that volume reports arriving meanwhile cannot
                // move the bar back.
                setUserReqVol(true);

                int nVol = (int) event.mMsgData;
                setVolume(nVol);
                mSbVoice.setProgress(nVol);
                // Stores the volume as a percentage of the maximum, as the 1628 handler does.
                setVolumeValueInSP((int) (nVol * 1.0f / getMaxVolume() * 100));
                break;
            }
            case AppMessage.MSG_CLINK_RET_MUTE: { // MSG_CLINK_RET_MUTE
                boolean b = (boolean) event.mMsgData;

                break;
            }
            case AppMessage.MSG_CLINK_REQ_MUTE: {
                boolean bMute = (boolean) event.mMsgData;
                break;
            }
            case AppMessage.MSG_CLINK_REQ_CTRL_STOP: { // MSG_CLINK_REQ_CTRL_STOP

                // The stop is marked as user-requested, and stopCLink receives a new Device built
                // from the current device's node.
                setUserReqStop(true);

                int f_nId = (int) event.mMsgData;

                final Device f_devStop = new Device(mDevice.getDeviceNode());

                stopCLink(f_nId, f_devStop);
                LogUtil.d("ControlFragment->recv MSG_CLINK_REQ_CTRL_STOP , call stopCLink method to start to next filmstage ");

                break;
            }
            case AppMessage.MSG_CLINK_REQ_CTRL_VOL_BYPHONE: { // MSG_CLINK_REQ_CTRL_VOL_BYPHONE

                // Phone volume keys send a signed percent of the maximum. Example: max 100, bar at
                // 40 and +10 gives 50; -50 gives -10, which is clamped to 0. The result goes
                // through the same volume request as the bar, and only during an active session;
                // otherwise -1 is logged.
                int nPercent = (int) event.mMsgData;

                int nValue = -1;

                if (isPlaying() || isPause()) {
                    nValue = mSbVoice.getProgress() + (int) (mSbVoice.getMax() * nPercent * 1.0 / 100);
                    if (nValue <= 0) {
                        nValue = 0;
                    } else if (nValue >= mSbVoice.getMax()) {
                        nValue = mSbVoice.getMax();
                    }
                    postEvent(AppMessage.MSG_CLINK_REQ_CTRL_VOL, nValue);
                }

                LogUtil.d("ControlFragment->MSG_CLINK_REQ_CTRL_VOL_BYPHONE recv ,  nPercent =", nPercent, ",nValue=", nValue);

                break;
            }
            case AppMessage.MSG_CLINK_RET_INIT: { // MSG_CLINK_RET_INIT_DEVICE

                // On success the film and device names are shown, the play path is requested on a
                // thread, the buttons are reset and the state goes to init. On failure the
                // first-play block is lifted so the buttons work again.
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {

                    setLinkStatus(status.mText);

                    if (!status.isError()) {

                        if (getControlData() != null) {
                            setMovieName(getControlData().getFilmName());
                        }

                        if (mDevice != null) {
                            setDeviceName(mDevice.getFriendlyName());
                        }

                        onReqCurrPlayPathInThread();
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_STOP);
                        showPlay(false);
                        setPlayingStatus(0);

                    } else {
                        setFirstPlay(false);
                        setPlayingStatus(0);
                    }
                }

                break;
            }
            case AppMessage.MSG_CLINK_REQ_PLAY_URL: { // MSG_CLINK_REQ_CURR_PLAY_PATH

                // The state goes back to init before a new play; a null URL starts nothing.
                setPlayingStatus(0);//init

                String strUrl = (String) event.mMsgData;

                if (strUrl != null) {
                    play(strUrl);
                }

                break;
            }
            case AppMessage.MSG_CLINK_RET_PLAY: { // MSG_CLINK_RET_PLAY

                // On success the item title is shown, the state goes to playing and the duration
                // fetch starts. On failure the device is stopped with the txt_exit id, which leads
                // on to MSG_CLINK_RET_STOP.
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {
                    setLinkStatus(status.mText);
                    if (!status.isError()) {

                        UrlItemNode node = (UrlItemNode) status.mData;

                        if (node != null) {
                            setMovieName(node.getTitle());
                        }

                        setDeviceName(mDevice.getFriendlyName());
                        // The running flag must be cleared here because RunGetMediaInfo returns at
                        // once while it is set; clearing it also ends any position loop left from
                        // the previous item.
                        setRunning(false);
                        showPlay(true);
                        setPlayingStatus(1);
                        setLinkStatus(R.string.device_status_mediainfo);

                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING);

                        RunGetMediaInfo();

                    } else {

                        showPlay(false);
                        stopCLink(R.id.txt_exit, mDevice);
                        LogUtil.d("ControlFragment->recv MSG_CLINK_RET_PLAY , call stopCLink method to start to next filmstage ");
                    }
                }

                break;
            }
            case AppMessage.MSG_CLINK_RET_REPLAY: { // MSG_CLINK_RET_REPLAY

                // Posted both by play() and by the position loop when the renderer reports
                // PLAYING, so a resume started on the device itself also updates the buttons.
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {
                    setLinkStatus(status.mText);

                    if (!status.isError()) {
                        showPlay(true);
                        setPlayingStatus(1);
                        setLinkStatus(R.string.device_status_play);

                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING);

                    } else {
                        showPlay(false);
                    }
                }
                break;
            }
            case AppMessage.MSG_CLINK_RET_PAUSE: { // MSG_CLINK_RET_PAUSE

                // A confirmed pause also lifts the first-play block and saves history at the
                // current bar position when that is above 0; a failed pause puts the pause icon
                // back.
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {
                    setLinkStatus(status.mText);
                    if (!status.isError()) {

                        showPlay(false);
                        setFirstPlay(false);
                        setPlayingStatus(2);
                        setLinkStatus(R.string.device_status_pause);

                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_PAUSE);

                        int nPos = mSbPlay.getProgress();
                        if (nPos > 0) {
                            SavePlayHistory(nPos);
                        }

                        LogUtil.d("ControlFragment->recv MSG_CLINK_RET_PAUSE: pos = ", nPos);

                    } else {
                        showPlay(true);
                    }

                }

                break;
            }
            // Both outcomes leave the state at stop with the retry label; they differ only in the
            // icon shown. The first-play block is lifted in every case.
            case AppMessage.MSG_CLINK_RET_STOP: { // MSG_CLINK_RET_STOP

                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {

                    setLinkStatus(status.mText);

                    if (!status.isError()) {
                        setPlayingStatus(3);
                        setRunning(false);
                        showPlay(false);
                        setFirstPlay(false);
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_FAILED);
                    } else {
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_FAILED);
                        setRunning(false);
                        showPlay(true);
                        setPlayingStatus(3);
                    }
                }

                setFirstPlay(false);

                // mData holds the id of the control that asked for the stop, as passed by
                // stopCLinkInFun or the position loop.
                int nResId = (Integer) status.mData;
                if (nResId == R.id.img_back) {
                    onExit();
                }

                break;
            }
            // Posted by the position loop when the renderer's current URI no longer matches the
            // one sent, meaning it is playing something else; history is saved at the last bar
            // position.
            case AppMessage.MSG_CLINK_RET_BREAK: { // playback broken off on the device

                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;
                setLinkStatus(R.string.device_status_stop);

                if (status != null) {

                    setLinkStatus(status.mText);

                    if (!status.isError()) {
                        setPlayingStatus(3);
                        setRunning(false);
                        showPlay(false);
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_FAILED);
                    } else {
                        setRunning(false);
                        showPlay(true);
                        setPlayingStatus(3);
                    }
                }

                setFirstPlay(false);

                int nPos = mSbPlay.getProgress();
                if (nPos > 0) {
                    SavePlayHistory(nPos);
                }

                break;
            }
            case AppMessage.MSG_CLINK_RET_MEDIADURATION: { // MSG_CLINK_RET_MEDIADURATION

                // On success, the track duration becomes the bar maximum and total time, the seek
                // markers are reset, the position loop starts and the resume point is loaded. On
                // failure, the device is stopped without a stop event and the UI is set to failed.
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {
                    setLinkStatus(status.mText);
                    if (!status.isError()) {
                        MediaController.AVPosition avPos = (MediaController.AVPosition) status.mData;

                        if (avPos != null) {

                            // Clearing the flag ends the media-info loop's hold so that
                            // RunPlayPosition below is not refused as already running.
                            setRunning(false);
                            String mediaDuration = avPos.getTrackDuration();
                            mMediaDuration = getIntLength(mediaDuration);
                            mTxtTotalTime.setText(secToTime(mMediaDuration));
                            setCurrentTime(ZEROTIME);
                            mSbPlay.setMax(mMediaDuration);
                            setReqUpdateProgress(0);
                            setStartUpdateProgress(0);

                            LogUtil.d("ControlFragment->recv MSG_CLINK_RET_MEDIADURATION: mediaDuration =  ", mediaDuration);
                            LogUtil.d("ControlFragment->recv MSG_CLINK_RET_MEDIADURATION: start RunPlayPosition");

                            RunPlayPosition();

                            // The first-play flag is set after the loop starts, but any position
                            // event the loop posts is handled on the main thread only after this
                            // handler returns, so the flag is in place by then.
                            setFirstPlay(true);

                            setLinkStatus(R.string.device_status_play);

                            // Reads the saved milliseconds for this film and stage from the
                            // play-history DB on the main thread, already converted to whole
                            // seconds.
                            int nPlaySeconds = (int) getPlaySeconds();
                            setPlaySecondsInDB(nPlaySeconds);
                        }
                    } else {
                        setFirstPlay(false);
                        stopCLinkNoNotify(R.id.txt_exit, mDevice);
                        setPlayingStatus(3);
                        setRunning(false);
                        showPlay(false);
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_FAILED);
                    }
                }
                break;
            }
            case AppMessage.MSG_CLINK_RET_PLAY_POSTION: { // MSG_CLINK_RET_PLAY_POSTION

                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {

                    if (!status.isError()) {

                        int nPos = (Integer) status.mData;

                        // Resume happens once the device is past 1 s. Example: 754000 ms saved
                        // gives 754 s, so a seek to "00:12:34" is posted, the bar jumps there, the
                        // save timer is reset and the resume point is cleared. First play ends
                        // either way.
                        if (isFirstPlay() || getPlaySecondsInDB() > 0) {
                            if (nPos > 1) {

                                int progress = getPlaySecondsInDB();
                                if (getPlaySecondsInDB() > 0) {
                                    LogUtil.d("ControlFragment->recv MSG_CLINK_RET_PLAY_POSTION: request seek , progress = ", progress);

                                    postEvent(AppMessage.MSG_CLINK_REQ_CTRL_PROGRESS, progress);
                                    setFirstPlay(false);
                                    setLastSavedHisTime(0);
                                    mSbPlay.setProgress(progress);
                                    setPlaySecondsInDB(0);
                                }

                                setFirstPlay(false);
                            }
                        }

                        // While a seek is pending, a report is applied only when it passes the
                        // target in the drag direction. Example: a forward seek from 100 to 300
                        // ignores 102 and 103 and applies the first report above 300, then clears
                        // both markers.
                        if (getReqUpdateProgress() > 0) {
                            boolean bCanSet = false;

                            if (isIncreamTracPos()) {
                                if (nPos > getReqUpdateProgress()) {
                                    bCanSet = true;
                                }
                            } else {
                                if (nPos < getReqUpdateProgress()) {
                                    bCanSet = true;
                                }
                            }

                            if (bCanSet) {
                                mSbPlay.setProgress(nPos);
                                setReqUpdateProgress(0);
                                setStartUpdateProgress(0);
                                setCurrentTime(secToTime(nPos));
                            }
                        } else {
                            mSbPlay.setProgress(nPos);
                            setCurrentTime(secToTime(nPos));
                        }

                        setLinkStatus(R.string.device_status_play);


                        /******************************************
                         * 检测并保存播放记录
                         *******************************************/
                        checkAndSavePlayHistory(nPos);

                    } else {
                        setLinkStatus(status.mText);
                    }
                }

                break;
            }
            // A success shows the step text with the ready label. An error, such as no next stage
            // or a failed parse, stops the device without a stop event and shows the failed state
            // with the reason.
            case AppMessage.MSG_CLINK_RET_READYNEXTSTAGE: { // MSG_CLINK_RET_PLAY_READY

                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {

                    if (!status.isError()) {
                        setLinkStatus(status.mText);
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_NEXTSTAGE);
                    } else {
                        setFirstPlay(false);
                        stopCLinkNoNotify(R.id.txt_exit, mDevice);
                        setPlayingStatus(3);
                        setRunning(false);
                        showPlay(false);
                        showClinkStop(Constant.ClinkPlayStatus.PLAY_STATUS_FAILED);
                        setLinkStatus(status.mText);
                    }
                }
                break;
            }
            case AppMessage.MSG_CLINK_REQ_PLAY_STAGE: { // MSG_CLINK_REQ_PLAY_STAGE
                // The stage value carried by the event is read but not passed on; getNextFilmStage
                // works from the stage index in the current control data.
                long nStageId = (long) event.mMsgData;
                LogUtil.d("ControlFragment->recv MSG_CLINK_REQ_PLAY_STAGE , start to next filmstage ");
                getNextFilmStage();
                break;
            }
            case AppMessage.MSG_CLINK_RET_NEXTSTAGE: { // MSG_CLINK_RET_HANDLEDATA
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {
                    setLinkStatus(status.mText);

                    // Sleeps 600 ms off the main thread before the next stage is played.
                    final CLinkRetStatus f_status = status;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mySleep();

                            if (!f_status.isError()) {

                                // The next stage's data replaces the current data before the path
                                // request, so getCurrentPlayPath and play read the new film stage.
                                ControlInputData inputData = (ControlInputData) f_status.mData;
                                setControlData(inputData);
                                onReqCurrPlayPathInThread();
                            }
                        }
                    });
                    thread.start();
                }
                break;
            }
            case AppMessage.MSG_CLINK_RET_VOLUME: { // MSG_CLINK_REQ_VOL_VALUE

                // Device reports apply only when no user change is pending. Example: max 60 and
                // volume 30 gives 50 percent; a volume of 0 switches the icon to muted.
                if (!isUserReqVol()) {

                    int nVol = (int) event.mMsgData;
                    int nMaxVol = getMaxVolume();
                    int nPercent = (int) (nVol * 1.0f / nMaxVol * 100);

                    mSbVoice.setProgress(nVol);
                    setVolumeValueInSP(nPercent);
                    setVolumeUI(nVol == 0 ? true : false);
                }

                break;
            }
            case AppMessage.MSG_CLINK_RET_MAXVOLUME: { // MSG_CLINK_REQ_MAX_VOL

                // Restores the stored relative level on a new device. Example: max 60 and 50
                // percent stored gives 30 sent to the device; with nothing stored the default is
                // 50 percent. A maximum of 0 or less is ignored.
                int nMaxVol = (int) event.mMsgData;

                if (nMaxVol > 0) {
                    int nVolPercent = getVolumeValueInSP();
                    int nVol = (int) (nMaxVol * nVolPercent / 100.0f);

                    setMaxVolume(nMaxVol);
                    setVolume(nVol);

                    ((VerticalSeekBar) mSbVoice).setMax(nMaxVol);
                    ((VerticalSeekBar) mSbVoice).setProgress(nVol);
                }

                break;
            }
            case AppMessage.MSG_CLINK_RET_SEEK: { // seek result

                // On success mText holds the target time that seek posted; it is parsed back to
                // seconds and saved at once, since the save timer is reset first.
                CLinkRetStatus status = (CLinkRetStatus) event.mMsgData;

                if (status != null) {
                    if (!status.isError()) {
                        String strPos = status.mText;
                        int nPos = getIntLength(strPos);
                        if (nPos > 0) {
                            setLastSavedHisTime(0);
                            SavePlayHistory(nPos);
                        }
                    } else {
                        setLinkStatus(status.mText);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * commit writes synchronously before returning.
     */
    protected void setVolumeValueInSP(int nValue) {
        SharedPreferences sp = getContext().getSharedPreferences(WM_CLINK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(WM_CLINK_VOLUME, nValue);
        editor.commit();
    }


    /**
     * Returns 50 percent when no volume has been stored yet.
     */
    protected int getVolumeValueInSP() {
        SharedPreferences sp = getContext().getSharedPreferences(WM_CLINK, Context.MODE_PRIVATE);
        int nValue = sp.getInt(WM_CLINK_VOLUME, 50);

        return nValue;
    }

    /**
     * Every overload ends here, wrapping the message in a DeviceEvent on the default EventBus;
     * events this fragment subscribes to come back through onEventMainThread.
     */
    protected void postEvent(int nMsg, Object oData) {
        DeviceEvent event = new DeviceEvent(nMsg, oData);
        EventBus.getDefault().post(event);
    }

    /**
     * The status overloads build a CLinkRetStatus whose code is the ClinkError value and whose
     * text comes from a string resource or is given directly; data is set only by the
     * four-argument form.
     */
    protected void postEvent(int nMsg, int nError, int nResId) {
        CLinkRetStatus status = new CLinkRetStatus(nError, TextUtil.getString(nResId));
        postEvent(nMsg, status);
    }

    protected void postEvent(int nMsg, int nError, String strText) {
        CLinkRetStatus status = new CLinkRetStatus(nError, strText);
        postEvent(nMsg, status);
    }

    protected void postEvent(int nMsg, int nError, int nResId, Object oData) {
        CLinkRetStatus status = new CLinkRetStatus(nError, TextUtil.getString(nResId), oData);
        postEvent(nMsg, status);
    }

    /**
     * Runs synchronously on the caller's thread. It clears the running flag, stops the device, and
     * posts MSG_CLINK_RET_STOP with the control id as data. If the controller throws, the stack
     * trace is printed and false is returned.
     */
    protected boolean stopCLinkInFun(final int nCtrlId, final Device devStop) {

        boolean bRet = false;

        try {
            setRunning(false);
            bRet = mController.stop(devStop);

            LogUtil.d("ControlFragment->stopCLink:device name=", mDevice.getFriendlyName(), "stopCLink:", bRet ? "successed" : "failed");

            int f_error = Constant.ClinkError.LINK_NOERROR;

            if (!bRet) {
                f_error = Constant.ClinkError.LINK_PLAY_STOP_ERROR;
            }

            postEvent(AppMessage.MSG_CLINK_RET_STOP, f_error, bRet ? R.string.device_stop_successed : R.string.device_stop_failed, Integer.valueOf(nCtrlId));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Asynchronous version of stopCLinkInFun for callers on the main thread; the stop result still
     * arrives as MSG_CLINK_RET_STOP.
     */
    protected void stopCLink(int nCtrlId, final Device devStop) {

        final int f_nCtrlId = nCtrlId;
        final Device f_devStop = devStop;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopCLinkInFun(f_nCtrlId, f_devStop);
            }
        });
        thread.start();
    }

    /**
     * Stops the device on a background thread and posts no stop event; its callers set the failed
     * UI themselves.
     */
    protected void stopCLinkNoNotify(int nCtrlId, final Device devStop) {
        final Device f_devStop = devStop;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setRunning(false);
                boolean bRet = mController.stop(f_devStop);

                LogUtil.d("ControlFragment->stopCLinkNoNotify: device name=", mDevice.getFriendlyName(), "stopCLink:", bRet ? "successed" : "failed");


            }
        });
        thread.start();
    }

    /**
     * Starts at most one polling loop, guarded by the running flag. Each pass, at most every 500
     * ms and only while playing or paused, checks that the device URI is unchanged, reads the
     * position while playing, reads the volume range and volume once playback is past 1 s, and
     * reacts to transport changes. The loop ends on a URI change, repeated null positions,
     * STOPPED, or a cleared flag.
     */
    public synchronized void RunPlayPosition() {

        if (isRunning()) {
            LogUtil.d("ControlFragment->RunPlayPosition: is running ,exit ");
            return;
        }
        LogUtil.d("ControlFragment->RunPlayPosition: start... ");

        // A stale user-stop request from an earlier session is cleared so it cannot hide a natural
        // end in this one.
        setUserReqStop(false);
        setRunning(true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Holds the start time of the last full pass; at 0 the first pass runs at once.
                long nTimeOut = 0;
                String strVolume = "";
                MediaController.TransportInfo oTransportInfo = null;
                boolean bGetMaxVol = false;
                int nCurrentPostion = -1;
                int nNullPostionCount = 0;
                boolean bIsPlaying = false;


                while (isRunning()) {

                    long nCurTime = System.currentTimeMillis();

                    // In init or stop state, the loop keeps spinning without querying the device.
                    if (!isPlaying() && !isPause()) {
                        continue;
                    }

                    if (nCurTime - nTimeOut <= RETRY_TIME) {
                        continue;
                    }

                    /*********************
                     *  监测播放地址是否已经改变，若是，则不需要执行播放位置了。
                     **********************/
                    if (getCurrentUri() != null && getCurrentUri().length() > 0) {
                        // MediaInfo is an inner class of MediaController, so an outer instance is
                        // made just to create it.
                        MediaController.MediaInfo mediaInfo = new MediaController().new MediaInfo();
                        boolean bMediaInfoRet = mController.getMediaInfo(mDevice, mediaInfo);

                        if (bMediaInfoRet) {
                            String strTmp = mediaInfo.currentUri;

                            String strCreator = getCLinkCreator();
                            // Where the creator tag occurs in the metadata is only logged; only
                            // the URI comparison decides.
                            int nPos = mediaInfo.currentUriMetaData.indexOf(strCreator);

                            LogUtil.d("ControlFragment->getMediaInfo: URI =", strTmp, ", creator=", strCreator, " , found pos =", nPos);

                            // A different URI means the renderer now plays another item, so
                            // MSG_CLINK_RET_BREAK is posted and the loop ends; a failed media-info
                            // query skips this check.
                            if (!getCurrentUri().equals(strTmp)) {
                                LogUtil.d("ControlFragment->getMediaInfo: URI has changed.");
                                //设备断开
                                postEvent(AppMessage.MSG_CLINK_RET_BREAK, Constant.ClinkError.LINK_NOERROR, R.string.device_break);
                                break;
                            }
                        }

                    }

                    if (isPlaying()) { //在暂停状态时，不处理播放位置和音量大小
                        String position = mController.getPositionInfo(mDevice);

                        // A position is usable only when it is not empty and not NOT_IMPLEMENTED;
                        // a usable one also resets the null counter.
                        if (!TextUtils.isEmpty(position) && !NOT_IMPLEMENTED.equals(position)) {

                            nNullPostionCount = 0;

                            int currentPosition = getIntLength(position);
                            nCurrentPostion = currentPosition;

                            // A parsed position above the media length is posted as an error
                            // status, so the handler shows the message instead of moving the bar.
                            if (currentPosition < 0 || currentPosition > mMediaDuration) {
                                postEvent(AppMessage.MSG_CLINK_RET_PLAY_POSTION, Constant.ClinkError.LINK_PLAY_GETPOSINFO, R.string.device_getpos_out);
                                LogUtil.d("ControlFragment->getPositionInfo:error=", position);
                            } else {
                                // Set once the position passes 1 s and kept for the rest of the
                                // loop; it enables the volume queries and the end-of-play check.
                                if (currentPosition > 1) {
                                    bIsPlaying = true; //排除0秒时，获取音量情况。
                                }
                                postEvent(AppMessage.MSG_CLINK_RET_PLAY_POSTION, Constant.ClinkError.LINK_NOERROR, R.string.device_getpos_successed, Integer.valueOf(currentPosition));
                                LogUtil.d("ControlFragment->getPositionInfo:pos =", currentPosition);
                            }
                        } else {

                            // Only null replies count; empty or NOT_IMPLEMENTED replies are
                            // skipped. After a fourth null in a row without a usable reply, an
                            // error is posted, the device is stopped without a stop event and the
                            // loop ends.
                            if (position == null) {
                                nNullPostionCount++;
                            }

                            if (nNullPostionCount > 3) {
                                postEvent(AppMessage.MSG_CLINK_RET_PLAY_POSTION, Constant.ClinkError.LINK_PLAY_GETPOSINFO, R.string.device_getpos_failed);
                                LogUtil.d("ControlFragment->getPositionInfo: error=", position);
                                stopCLinkNoNotify(R.id.txt_exit, mDevice);
                                break;
                            }
                        }
                    }

                    if (bIsPlaying) {
                        if (!bGetMaxVol) {
                            // The range is read as "min max" split on one space, and the second
                            // value is taken as the maximum, for example "0 100" gives 100. It is
                            // retried each pass until parsed once.
                            String range = mController.getVolumeDbRange(mDevice);

                            if (range != null && range.length() > 0) {
                                String[] values = range.split(" ");
                                if (values.length == 2) {
                                    String MaxValue = values[1];
                                    int maxVolumnValue = Integer.parseInt(MaxValue);
                                    postEvent(AppMessage.MSG_CLINK_RET_MAXVOLUME, maxVolumnValue);
                                    bGetMaxVol = true;
                                    LogUtil.d("ControlFragment->getVolumeDbRange:maxvalue=", MaxValue);
                                }
                            }
                        }

                        String strVol = mController.getVolume(mDevice);

                        if (strVol != null && strVol.length() > 0) {

                            // A volume is posted only when its text differs from the last one
                            // posted, so steady replies of "30" produce a single event.
                            if (!strVolume.equals(strVol)) {
                                try {
                                    int nVol = Integer.parseInt(strVol);

                                    postEvent(AppMessage.MSG_CLINK_RET_VOLUME, nVol);
                                    strVolume = strVol;
                                    LogUtil.d("ControlFragment->getVolume:volume=", strVolume);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                    MediaController.TransportInfo transportInfo = new MediaController().new TransportInfo();
                    String strState = mController.getTransportState(mDevice, transportInfo);

                    if (strState != null) {

                        if (transportInfo != null && transportInfo.state != null && transportInfo.status != null) {

                            // The transport pair is acted on only when state or status changed
                            // since the last pass, or every time the state is STOPPED.
                            if (oTransportInfo == null ||
                                    !transportInfo.state.equals(oTransportInfo.state) ||
                                    !transportInfo.status.equals(oTransportInfo.status) ||
                                    transportInfo.state.equals("STOPPED")) {

                                if (transportInfo.status.equals("OK")) {
                                    if (transportInfo.state.equals("PLAYING")) {
                                        postEvent(AppMessage.MSG_CLINK_RET_REPLAY, Constant.ClinkError.LINK_NOERROR, R.string.device_play_successed);
                                    } else if (transportInfo.state.equals("PAUSED_PLAYBACK")) {
                                        postEvent(AppMessage.MSG_CLINK_RET_PAUSE, Constant.ClinkError.LINK_NOERROR, R.string.device_pause_successed, null);
                                    } else if (transportInfo.state.equals("STOPPED")) {

                                        LogUtil.d("ControlFragment->getTransportState:transportInfo.state=", transportInfo.state);

                                        // A STOPPED state counts as the end of the film only when
                                        // the user did not ask for the stop, playback got past 1
                                        // s, and the last position is at the end or back at 0;
                                        // then the next stage is loaded. Either way a stop is
                                        // posted with txt_exit and the loop ends.
                                        if (!isUserReqStop()) {
                                            if (bIsPlaying && isPlayEnd(nCurrentPostion, mMediaDuration)) {
                                                onPlayFinish();
                                                LogUtil.d("ControlFragment->getTransportState:stopped , to onPlayFinish. currentpos=", nCurrentPostion, "mediaduratio=", mMediaDuration);
                                            }
                                        } else {
                                            LogUtil.d("ControlFragment->getTransportState:user req stop , not to onPlayFinish. currentpos=", nCurrentPostion, "mediaduratio=", mMediaDuration);
                                        }

                                        setUserReqStop(false);
                                        LogUtil.d("ControlFragment->getTransportState:post event:MSG_CLINK_RET_STOP.");
                                        postEvent(AppMessage.MSG_CLINK_RET_STOP, Constant.ClinkError.LINK_NOERROR, R.string.device_stop_successed, Integer.valueOf(R.id.txt_exit));
                                        break;
                                    }
                                }
                                // The pair is remembered so the next pass reacts only to changes.
                                oTransportInfo = transportInfo;
                            }

                            LogUtil.d("ControlFragment->getTransportState:ret= " + strState + " , state = " + transportInfo.state + ", status=" + transportInfo.status);
                        }
                    }

                    // Only passes that reach this point reset the throttle; passes skipped by the
                    // state or time checks leave it unchanged.
                    nTimeOut = nCurTime;

                }

                LogUtil.d("ControlFragment->RunPlayPosition: end... ");

            }
        });
        thread.start();

    }

    /**
     * Asks the renderer for the track duration up to 30 times, at least 1 s apart. Passes that
     * find no controller or device are not counted. A result is accepted once the duration and
     * position are both above 0, or the duration alone after 3 attempts; 30 misses post an error
     * instead.
     */
    protected synchronized void RunGetMediaInfo() {

        if (isRunning()) {
            return;
        }

        setRunning(true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                int nMaxTime = 30;
                int nTimes = 0;
                long nLastTime = 0;
                int nTimeOut = 1 * 1000;

                while (isRunning()) {

                    if (nTimes >= nMaxTime) {
                        break;
                    }

                    if (mController == null || mDevice == null) {
                        continue;
                    }

                    long nCurTime = System.currentTimeMillis();

                    if (nCurTime - nLastTime < nTimeOut) {
                        continue;
                    }

                    nLastTime = nCurTime;

                    MediaController.AVPosition avPos = new MediaController().new AVPosition();

                    boolean bRet = mController.getPositionInfo(mDevice, avPos);

                    if (bRet) {
                        int mediaLen = getIntLength(avPos.getTrackDuration());
                        int currentLen = getIntLength(avPos.getCurrentPosition());

                        LogUtil.d("ControlFragment->RunGetMediaInfo: current = ", avPos.getCurrentPosition(), " , len=", avPos.getTrackDuration());

                        // Example: the device reports a duration of 01:30:00 while the position is
                        // still 0; this is rejected on the first three attempts and accepted on
                        // the fourth, when nTimes is 3.
                        if ((mediaLen > 0 && currentLen > 0) || (mediaLen > 0 && nTimes >= 3)) {
                            //获取视频时长
                            postEvent(AppMessage.MSG_CLINK_RET_MEDIADURATION, Constant.ClinkError.LINK_NOERROR, R.string.device_getmedia_successed, avPos);
                            break;
                        }
                    }

                    nTimes++;
                }

                // If the loop ended because the running flag was cleared elsewhere before 30
                // attempts, nothing is posted.
                if (nTimes >= nMaxTime) {
                    LogUtil.d("ControlFragment->RunGetMediaInfo: ret = false");
                    postEvent(AppMessage.MSG_CLINK_RET_MEDIADURATION, Constant.ClinkError.LINK_PLAY_GETMEDIAINFO, R.string.device_getmedia_failed);
                }
            }
        });
        thread.start();
    }

    /**
     * Example with a duration of 3600: positions 3595 to 3600 count as the end, 3594 does not, 0
     * counts because the renderer may reset to the start, and -1 (no position read yet) never
     * counts.
     */
    public boolean isPlayEnd(int nCurPos, int nMediaDuration) {
        boolean bIsPlayEnd = false;
        boolean bIsHead = (nCurPos == 0 && nMediaDuration > 0);

        if (nCurPos > -1
                && (bIsHead || (nCurPos >= nMediaDuration - 5 && nCurPos <= nMediaDuration))) {
            bIsPlayEnd = true;
        }
        return bIsPlayEnd;
    }

    /**
     * Reaching the end of play is handled the same way as the next button: the next film stage is
     * looked up.
     */
    public void onPlayFinish() {
        LogUtil.d("ControlFragment->onPlayFinish, start to next filmstage ");
        getNextFilmStage();
    }

    /**
     * Example with the last save at 10000 ms: at 14000 nothing happens, at 15000 the position is
     * saved and the timestamp moves on. Zero positions and first plays are never saved here.
     */
    public void checkAndSavePlayHistory(int nSeconds) {
        long nCurTime = System.currentTimeMillis();

        if (nSeconds > 0
                && nCurTime - getLastSavedHisTime() >= SAVEHIS_TIME_OUT
                && !isFirstPlay()) {
            SavePlayHistory(nSeconds);
            setLastSavedHisTime(nCurTime);
            LogUtil.d("ControlFragment->PlaySeconds:save nSeconds = ", nSeconds);
        }
    }

    /**
     * History is sent in milliseconds, for example 754 s becomes 754000, together with the media
     * length and the local file path. It is posted as a DownloadTaskEvent for whichever subscriber
     * writes play history.
     */
    public void SavePlayHistory(int nSeconds) {

        synchronized (this) {

            final ControlInputData inputData = getControlData();
            final PlayHistoryBase.PlayHisSecondsUpdate base = new PlayHistoryBase.PlayHisSecondsUpdate();
            base.mFilmAutoId = inputData.mFilmAutoID;
            base.mFilm_stage_id = inputData.mStageAutoId;
            base.mPlay_seconds = nSeconds * 1000;
            base.mFilm_seconds = mMediaDuration * 1000;
            base.mLocalUrl = getInitLocalFullPath();

            DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_UPDATESECONDS, base);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Integer division drops the sub-second part, so 754999 ms becomes 754 s.
     */
    public long getPlaySeconds() {
        long nFilmId = getControlData().mFilmAutoID;
        long nStageId = getControlData().mStageAutoId;
        long nMillSeconds = PlayHistoryDBManager.getPlayseconds(getContext(), nFilmId, nStageId);

        long nPlaySeconds = nMillSeconds / 1000;

        LogUtil.d("ControlFragment->PlaySeconds: get nMillSeconds =  ", nMillSeconds, " , nPlaySeconds=", nPlaySeconds);
        return nPlaySeconds;
    }


    /**
     * A fixed 600 ms pause on the calling thread, used between a stop and the next request and
     * between stage steps; an interruption only prints the stack trace.
     */
    public void mySleep() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a background thread, announces the stage change, then looks up the stage after the
     * current index. A BT-source film needs a downloaded local file for it. Other films prefer a
     * downloaded file and otherwise parse the stage's web page for a stream URL. Success posts
     * MSG_CLINK_RET_NEXTSTAGE with new control data; every failure posts
     * MSG_CLINK_RET_READYNEXTSTAGE with LINK_NEXT_STAGE_ERROR.
     */
    public synchronized void getNextFilmStage() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                postEvent(AppMessage.MSG_CLINK_RET_READYNEXTSTAGE, Constant.ClinkError.LINK_NOERROR, R.string.device_status_readynextstage);
                mySleep();

                ControlInputData curInputData = getControlData();

                // A staged film is one with mStageAutoId above 0, the same test that shows the
                // next button.
                if (curInputData.mStageAutoId > 0) {

                    long nStageId = curInputData.mStageIndex;

                    long nFilmAutoId = curInputData.getFilmAutoID();
                    List<FilmStage> arFilmStages = FilmDBUtil.getFilmStages(getContext(), nFilmAutoId);
                    FilmStage nextFilmStage = EpisodeUtils.getNextStage(arFilmStages, nStageId);

                    if (nextFilmStage != null) {

                        if (curInputData.mIsBTSource) {

                            String strLocalUrl = DownloadDBManager.getDownloadUrl(getContext(), curInputData.mFilmAutoID, nextFilmStage.getId());
                            boolean bDownloaded = CLinkUtils.isLocalUrl(strLocalUrl);

                            // A BT-source stage can be played only from its downloaded file, so
                            // without one the chain ends with the not-downloaded message.
                            if (!bDownloaded) {
                                postEvent(AppMessage.MSG_CLINK_RET_READYNEXTSTAGE, Constant.ClinkError.LINK_NEXT_STAGE_ERROR, R.string.device_status_btnotdownload);
                            } else {
                                ControlInputData nextInputData = new ControlInputData(curInputData, nextFilmStage);
                                nextInputData.mPlayUrl = strLocalUrl;
                                postEvent(AppMessage.MSG_CLINK_RET_NEXTSTAGE, Constant.ClinkError.LINK_NOERROR, R.string.device_status_nextstage, nextInputData);
                            }
                        } else {

                            ControlInputData nextInputData = new ControlInputData(curInputData, nextFilmStage);

                            String strLocalUrl = DownloadDBManager.getDownloadUrl(getContext(), curInputData.mFilmAutoID, nextFilmStage.getId());
                            boolean bDownloaded = CLinkUtils.isLocalUrl(strLocalUrl);

                            if (!bDownloaded) {
                                postEvent(AppMessage.MSG_CLINK_RET_READYNEXTSTAGE, Constant.ClinkError.LINK_NOERROR, R.string.device_status_parsing);
                                mySleep();

                                String webPageUrl = nextFilmStage.getUrl();
                                // The second value of the parsed pair becomes the play URL; a null
                                // pair ends the chain with the parse-failed message.
                                Pair<String, String> vinfo = VideoUtil.parserWebPage(webPageUrl, curInputData.mSource);

                                if (vinfo != null) {
                                    nextInputData.mPlayUrl = vinfo.getSecond();
                                    postEvent(AppMessage.MSG_CLINK_RET_NEXTSTAGE, Constant.ClinkError.LINK_NOERROR, R.string.device_status_nextstage, nextInputData);
                                } else {
                                    postEvent(AppMessage.MSG_CLINK_RET_READYNEXTSTAGE, Constant.ClinkError.LINK_NEXT_STAGE_ERROR, R.string.device_status_parse_failed);
                                }
                            } else {
                                nextInputData.mPlayUrl = strLocalUrl;
                                postEvent(AppMessage.MSG_CLINK_RET_NEXTSTAGE, Constant.ClinkError.LINK_NOERROR, R.string.device_status_nextstage, nextInputData);
                            }
                        }
                    } else {
                        postEvent(AppMessage.MSG_CLINK_RET_READYNEXTSTAGE, Constant.ClinkError.LINK_NEXT_STAGE_ERROR, R.string.device_status_stageend);
                    }

                } else {
                    //此种情况下，就无需连过去了， 结束
                    postEvent(AppMessage.MSG_CLINK_RET_READYNEXTSTAGE, Constant.ClinkError.LINK_NEXT_STAGE_ERROR, R.string.device_status_notstage);
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the address that ControlPointWrap gives for serving the local file;
     * getCurrentPlayPath caches it with the path.
     */
    public String startLocalWebServer(String strFileFullPath) {
        String strPlayAddr = ControlPointWrap.getInstance().startPlay(strFileFullPath);
        return strPlayAddr;
    }

    /**
     * Returns null when there is no bundle or it holds no INPUT_DATA entry.
     */
    public ControlInputData onRestoreData(Bundle savedInstanceState) {

        ControlInputData inputData = null;

        if (savedInstanceState != null) {

            inputData = (ControlInputData) savedInstanceState.getSerializable(INPUT_DATA);
        }

        return inputData;
    }

    /**
     * Writes only when both the bundle and the data are present, so the flag is never set without
     * data to restore.
     */
    public void onSavedData(Bundle outInstance, ControlInputData data) {

        if (outInstance != null && data != null) {
            outInstance.putSerializable(INPUT_DATA, data);
            outInstance.putBoolean(ORIENTATION_CHANGED, true);
        }
    }

    /**
     * Landscape (portrait false) adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS to the activity
     * window; portrait clears both flags.
     */
    private void requestScreenOrientation(boolean portrait) {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (!portrait) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);

                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);

                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

        }
    }

    /**
     * The argument is the target state: going to fullscreen shows the narrow icon, leaving it
     * shows the enlarge icon.
     */
    public void setFullScreenUI(boolean fullscreen) {
        if (fullscreen) {
            mImgFullScreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_narrow));
        } else {
            mImgFullScreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_enlarge));
        }
    }

    public void setVolumeUI(boolean bMute) {
        if (bMute) {
            mImgVoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_off_24dp));
        } else {
            mImgVoice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_up_24dp));
        }
    }

    /**
     * On a background thread, an active session is stopped first, synchronously and with a stop
     * event, while mDevice and mController still refer to the old renderer. Only then does
     * initMediaControl replace them, and its MSG_CLINK_RET_INIT continues the chain.
     */
    public void onDeviceChanged() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (isPlaying() || isPause()) {

                    final int f_nId = R.id.txt_exit;

                    final Device f_devStop = new Device(mDevice.getDeviceNode());

                    setRunning(false);
                    stopCLinkInFun(f_nId, f_devStop);
                }

                setFirstPlay(true);
                setRunning(false);
                initMediaControl();
                setPlayingStatus(0);
            }
        });
        thread.start();
    }

    protected void setDeviceName(String strName) {

        if (mTxtDeviceName != null) {
            mTxtDeviceName.setText(strName);
        }
    }

    protected void setMovieName(String strName) {
        if (mTxtMovieName != null) {
            mTxtMovieName.setText(strName);
        }
    }

    /**
     * The local playback server is stopped on a background thread while finish runs at once on the
     * caller's thread.
     */
    protected void onExit() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ControlPointWrap.getInstance().stopPlay();
            }
        });
        thread.start();

        finish();
    }

    /**
     * Result carried by most events. mCode holds a ClinkError value and isError treats any
     * non-zero code as failure; mText is the message shown in the link status; mData holds an
     * optional payload such as the play item, media position, control id or next-stage data.
     */
    public static class CLinkRetStatus {

        public int mCode;
        public String mText;
        public Object mData;
        public int mErr;

        public CLinkRetStatus(int nCode, int nErr, String strText, Object oData) {
            mCode = nCode;
            mText = strText;
            mData = oData;
            mErr = nErr;
        }

        public CLinkRetStatus(int nCode, String strText) {
            mCode = nCode;
            mText = strText;
        }

        public CLinkRetStatus(int nCode, String strText, Object oData) {
            mCode = nCode;
            mText = strText;
            mData = oData;
        }

        public boolean isError() {
            return mCode != 0;
        }
    }
}
