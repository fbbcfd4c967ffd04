// Stand-in for the iFLYTEK ad player's base (com.iflytek.voiceads.videolib.JZVideoPlayer), whose
// subclass JZVideoPlayerStandard is in the tree. It lives here, not in stubs/, because it takes
// this package's VideoAdInfo and AdOverCover. It decodes no video: started, it "plays" for the
// ad's duration (video_detail.duration in ms, 15 s when none) on the main thread, going through
// the states the subclass draws: 0 normal, 1 preparing, 3 playing, 5 paused, 6 complete, 7 error.
// It tells the ad listener onAdStartPlay when playing starts, onAdPlayComplete at the end, and
// onAdSkip when its skip button is tapped, and calls the ad's tracking URLs (start, pause, resume,
// complete, skip). Some members keep the SDK's obfuscated names, as VideoAdManager calls them:
// a(url, screen, objects) sets the source up, d() resumes, e() pauses, f() releases, g is the
// state, m the start button, ai the cover picture, ak the cover page.
package com.iflytek.voiceads.videolib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.config.AdConfig;
import com.iflytek.voiceads.sdk_jar.R;
import com.iflytek.voiceads.utils.StatsUtil;
import com.iflytek.voiceads.video.AdOverCover;
import com.iflytek.voiceads.video.VideoAdInfo;

import org.json.JSONArray;

public abstract class JZVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    /** The player events StatsUtil.report sends. */
    public static class EventIds {
        public String playEvent = "play";
        public String pauseEvent = "pause";
        public String clickEvent = "click";
        public String muteEvent = "mute";
        public String unmuteEvent = "unmute";
    }

    /** Which player events have been reported. */
    public static class StatsFlags {
        public boolean playTracked;
        public boolean pauseTracked;
        public boolean clickTracked;
        public boolean muteTracked;
        public boolean unmuteTracked;
    }

    /** Small helpers of the player. */
    public static class Tracking {
        /**
         * Adds 0.5 before the int cast, so positive values round to nearest. For example, 3 dp at
         * density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5. Negative results truncate toward
         * zero instead.
         */
        public int dpToPx(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /** The source to play, or null when there is none. */
        public Object getCurrentSource(Object sourceUrl, int sourceKey) {
            // An array yields the entry at sourceKey, or null when the key is out of range: {url}
            // with key 0 gives url, and with key 1 gives null. Any other value, including null, is
            // returned unchanged.
            if (sourceUrl instanceof Object[]) {
                Object[] sources = (Object[]) sourceUrl;
                return sourceKey >= 0 && sourceKey < sources.length ? sources[sourceKey] : null;
            }
            return sourceUrl;
        }

        @SuppressWarnings("deprecation")
        public boolean isWifiConnected(Context context) {
            // Both a missing ConnectivityManager and no active network give false rather than
            // throwing.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected network of Wi-Fi type counts, so mobile data gives false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /** What stands for the media player: the source and the sound. */
    public static class MediaManager {
        public Object dataSource;
        public Object currentDataSource;
        public boolean soundOn = true;

        public void setDataSource(Object dataSource) {
            this.dataSource = dataSource;
        }

        public void setCurrentDataSource(Object currentDataSource) {
            this.currentDataSource = currentDataSource;
        }

        public void setSoundOn(boolean soundOn) {
            this.soundOn = soundOn;
        }
    }

    /**
     * Used whenever videoInfo is null or its duration is 0 or less.
     */
    private static final int DEFAULT_DURATION_MS = 15000;
    /**
     * Play time advances in whole seconds. A 15,500 ms ad completes on the 16th tick, when
     * playedMs reaches 16,000.
     */
    private static final int TICK_MS = 1000;

    /**
     * In this class it is written only by setState, which copies the same value into g. Assigning
     * either field directly lets the two disagree.
     */
    public int playState;
    /** The same as playState, under the SDK's obfuscated name. */
    public int g;
    public int screenMode;
    /**
     * Set by setVideoInfo: 1 when ad info is given, 0 when it is null.
     */
    public int adState;
    public int adType;
    public int volumeState;
    public int videoType;
    public boolean showMobileWarning = true;

    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    public ImageView startButton;
    /** The start button, under the SDK's obfuscated name. */
    public View m;
    public ImageView fullscreenButton;
    public ImageView muteButton;
    public TextView skipButton;
    public SeekBar progressBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    /** The cover picture, under the SDK's obfuscated name. */
    public ImageView ai;
    /** The cover page, under the SDK's obfuscated name. */
    public WebView ak;

    /**
     * Filled by initResources before init looks the views up. An override must point surfaceId and
     * controlsId at views in the inflated layout, because init registers listeners on them
     * straight away.
     */
    public int surfaceId;
    public int controlsId;
    public int unmutedIconResId;
    public int mutedIconResId;

    public Object sourceUrl;
    public int sourceKey;

    public final EventIds eventIds = new EventIds();
    public final StatsFlags statsFlags = new StatsFlags();
    public final Tracking tracking = new Tracking();
    public final MediaManager mediaManager = new MediaManager();

    public AdConfig adConfig;
    public AdOverCover adInfo;
    public VideoAdInfo videoInfo;
    public IFLYVideoAdListener adListener;

    /**
     * Bound to the main looper, so the start step, the tick and the UI updates they make all run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset only by startVideo. Pause and resume keep it, so a resumed play continues from where
     * it stopped.
     */
    private long playedMs;
    /**
     * Set once and never cleared by any method here, so onAdSkip and the skip URLs fire at most
     * once per player, even across restarts.
     */
    private boolean skipTold;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Leaving state 3 by pausing, completing or erroring ends the loop, because the tick
            // returns without reposting.
            if (playState != 3) {
                return;
            }
            playedMs += TICK_MS;
            int duration = getDurationMs();
            // With the 15,000 ms default, the 14th tick shows 14000*100/15000 = 93 percent. The
            // 15th tick reaches 15,000 and completes, so the bar is never set to 100 here.
            if (playedMs >= duration) {
                onStateAutoComplete();
            } else {
                // The multiplication is done in long before dividing, so a long playedMs cannot
                // overflow int; only the 0 to 99 result is cast.
                onPlayingProgress((int) (playedMs * 100 / duration), playedMs);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * Both constructors call init from the superclass constructor. getLayoutId and initResources
     * therefore run before any subclass field initializers, and must not rely on subclass instance
     * fields.
     */
    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /**
     * Builds the player from getLayoutId(); initResources names the views.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // Must run after inflating and before the lookups below, because it supplies surfaceId and
        // controlsId.
        initResources(context);
        View surface = findViewById(surfaceId);
        topContainer = findViewById(R.id.ifly_ad_layout_top);
        bottomContainer = findViewById(controlsId);
        startButton = findViewById(R.id.ifly_ad_start_btn);
        m = startButton;
        fullscreenButton = findViewById(R.id.ifly_ad_fullscreen_btn);
        muteButton = findViewById(R.id.ifly_ad_volume_btn);
        skipButton = findViewById(R.id.ifly_ad_skip);
        progressBar = findViewById(R.id.ifly_ad_bottom_seek_bar);
        currentTimeText = findViewById(R.id.ifly_ad_cur_time);
        totalTimeText = findViewById(R.id.ifly_ad_total_time);
        ai = findViewById(R.id.ifly_ad_thumb);
        ak = findViewById(R.id.ifly_ad_thumb_web);
        // The surface's onTouch returns false, which leaves the touch unconsumed, so its click
        // listener still fires.
        surface.setOnClickListener(this);
        surface.setOnTouchListener(this);
        bottomContainer.setOnTouchListener(this);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    public void initResources(Context context) {
        surfaceId = R.id.ifly_ad_surface_container;
        controlsId = R.id.ifly_ad_layout_bottom;
        unmutedIconResId = R.drawable.ifly_ad_jz_open_volume;
        mutedIconResId = R.drawable.ifly_ad_jz_close_volume;
    }

    private void setState(int state) {
        playState = state;
        g = state;
    }

    /**
     * null info or a duration of 0 or less gives 15000; a duration of 30000 gives 30000.
     */
    private int getDurationMs() {
        return videoInfo != null && videoInfo.duration > 0 ? videoInfo.duration : DEFAULT_DURATION_MS;
    }

    /**
     * Stores the array and index, selects the current entry through getCurrentSource, and returns
     * the state to normal (0).
     */
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        sourceUrl = dataSourceObjects;
        sourceKey = defaultUrlMapIndex;
        screenMode = screen;
        mediaManager.setDataSource(dataSourceObjects);
        mediaManager.setCurrentDataSource(tracking.getCurrentSource(dataSourceObjects, defaultUrlMapIndex));
        onStateNormal();
    }

    /** setUp for one address. */
    public void a(String url, int screen, Object[] objects) {
        // Wraps the address as a one-element array at index 0. A null url gives {null}, whose
        // current source is null, so a later startVideo goes straight to the error state.
        setUp(new Object[]{url}, 0, screen, objects);
    }

    public void setVideoInfo(VideoAdInfo videoInfo) {
        this.videoInfo = videoInfo;
        adState = videoInfo == null ? 0 : 1;
    }

    public void setAdParam(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setVideoOutListener(IFLYVideoAdListener listener) {
        adListener = listener;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setAdOverCover(AdOverCover cover) {
        adInfo = cover;
    }

    public void setShowWifiTip(boolean show) {
        showMobileWarning = show;
    }

    public void setSkipVisibility(int visibility) {
        skipButton.setVisibility(visibility);
    }

    public void startVideo() {
        // With no source it sets state 7 and returns, without calling the listener or any tracking
        // URL.
        if (tracking.getCurrentSource(sourceUrl, sourceKey) == null) {
            onStateError();
            return;
        }
        // Starting again from states 6 or 7 replays from zero.
        playedMs = 0;
        onStatePreparing();
        // Posting leaves the preparing state (1) in place for one turn of the main loop. If the
        // state has changed by then, nothing starts; f() also removes this pending runnable.
        handler.post(() -> {
            if (playState == 1) {
                onStatePlaying();
                if (videoInfo != null) {
                    StatsUtil.reportUrls(null, videoInfo.startUrls);
                }
                if (adListener != null) {
                    adListener.onAdStartPlay();
                }
                // The first tick comes one TICK_MS after playing starts.
                handler.postDelayed(tick, TICK_MS);
            }
        });
    }

    /** Resumes a paused play. */
    public void d() {
        // Only a paused play resumes; every other state is ignored.
        if (playState == 5) {
            onStatePlaying();
            report(videoInfo == null ? null : videoInfo.resumeUrls);
            // Restarts the tick loop. playedMs was kept, so progress continues from the pause
            // point.
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Pauses a play. */
    public void e() {
        // Only a playing ad pauses. The tick is removed first, so no tick runs between the state
        // change and the report.
        if (playState == 3) {
            handler.removeCallbacks(tick);
            onStatePause();
            report(videoInfo == null ? null : videoInfo.pauseUrls);
        }
    }

    /** Releases the player. */
    public void f() {
        // Clears every posted runnable, including a pending start, before resetting the state to
        // 0.
        handler.removeCallbacksAndMessages(null);
        onStateReset();
        resetMedia();
        releaseSurface();
    }

    private void report(JSONArray urls) {
        StatsUtil.reportUrls(null, urls);
    }

    public void resetMedia() {
        // Clears only the media manager's current source. sourceUrl and sourceKey are kept, so
        // startVideo after f() still finds the source.
        mediaManager.setCurrentDataSource(null);
    }

    /**
     * Empty hook; subclasses may add their own surface cleanup.
     */
    public void releaseSurface() {
    }

    public void onStateNormal() {
        setState(0);
    }

    public void onStatePreparing() {
        setState(1);
    }

    /**
     * An override must still call this, or playState stays at 1. The tick would then return at
     * once and play would stall.
     */
    public void onStatePlaying() {
        setState(3);
    }

    public void onStatePause() {
        setState(5);
    }

    /**
     * Reached from the tick once playedMs reaches the duration. It reports the complete URLs and
     * then tells the listener.
     */
    public void onStateAutoComplete() {
        setState(6);
        handler.removeCallbacks(tick);
        report(videoInfo == null ? null : videoInfo.completeUrls);
        if (adListener != null) {
            adListener.onAdPlayComplete();
        }
    }

    /**
     * Stops the tick but calls neither the listener nor any tracking URL.
     */
    public void onStateError() {
        setState(7);
        handler.removeCallbacks(tick);
    }

    public void onStateReset() {
        setState(0);
    }

    /**
     * Times are shown in whole seconds, truncated: a position of 14,000 ms shows 14, and a 15,500
     * ms duration shows 15 as the total.
     */
    public void onPlayingProgress(int progress, long position) {
        progressBar.setProgress(progress);
        currentTimeText.setText(String.valueOf(position / 1000));
        totalTimeText.setText(String.valueOf(getDurationMs() / 1000));
    }

    public void onBufferingStart() {
    }

    public void onWarning(int type) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == startButton.getId()) {
            // Normal, complete and error states start the play. Playing pauses it, paused resumes
            // it, and preparing (1) ignores the tap.
            if (playState == 0 || playState == 6 || playState == 7) {
                startVideo();
            } else if (playState == 3) {
                e();
            } else if (playState == 5) {
                d();
            }
        } else if (id == skipButton.getId()) {
            // Without a listener, a tap does nothing, including tracking. With one, the tick stops
            // but playState is left unchanged, so a playing ad stays in state 3.
            if (!skipTold && adListener != null) {
                skipTold = true;
                handler.removeCallbacks(tick);
                report(videoInfo == null ? null : videoInfo.skipUrls);
                adListener.onAdSkip();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so clicks on the surface and the bottom bar
        // still reach onClick.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
