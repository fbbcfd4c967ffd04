// Stand-in for the app's IjkVideoView (tv.danmaku.ijk.media.player.widget), a changed copy of
// ijkplayer's sample video view. This one is a plain FrameLayout that decodes and shows nothing,
// but plays the part of a player, reporting to its listeners on the main thread:
// - setVideoURI() keeps the source and opens it at once on a background thread: an http(s) source
//   must answer a GET for "Range: bytes=0-0" (with the given headers) with a 2xx status; a file
//   path or file: URI must exist; other schemes are taken as they are. Then onPrepared, or
//   onError(what = -10000, extra = the HTTP status, or 0 when nothing answered).
//   start() on a released, stopped or failed view opens the source again.
// - duration: every source lasts 10 minutes, unless its URI ends in a media fragment
//   "#t=START,END" or "#t=,END" (END in seconds), which makes it END seconds long.
// - position runs with SystemClock.uptimeMillis() times the speed while playing; on reaching the
//   duration, onCompletion. Buffering: onBufferingUpdate gives 100 for files and, for network
//   sources, the part up to 30 s ahead of the position; a seek while playing is reported as
//   MEDIA_INFO_BUFFERING_START then MEDIA_INFO_BUFFERING_END.
// - pause(force) / start(force): a forced pause is lifted only by start(true) (start() is
//   start(true)); start(false) leaves it paused. pause() keeps the forced flag as it is.
// - seekTo() before the source is prepared is kept and applied when it is.
// - release(clearTargetState) and stopPlayback() may be called from any thread; stopPlayback()
//   also forgets the source; resetState() (guessed from its use on a channel change) stops, forgets
//   the source and clears the forced-pause and buffer-ended flags.
// getBitmap() is null: no frame is ever decoded. setUseAndroidMediaPlayer() and the player
// options are kept but change nothing.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    /** onError's what for a source that could not be opened. */
    private static final int ERROR_OPEN = -10000;
    private static final int REACHABLE = -1;

    private static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    private static final Pattern END_FRAGMENT = Pattern.compile("#t=[0-9.]*,([0-9]+(?:\\.[0-9]+)?)$");
    private static final long TICK_MS = 500;
    private static final long BUFFER_AHEAD_MS = 30 * 1000L;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer mPlayer = new Player();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private volatile IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private volatile IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private volatile IMediaPlayer.OnErrorListener mOnErrorListener;
    private volatile IMediaPlayer.OnInfoListener mOnInfoListener;
    private volatile IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;

    // guarded by this
    private Uri mUri;
    private Map<String, String> mHeaders = new HashMap<>();
    private SparseArray<Pair<String, Object>> mOptions;
    private int mState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /** Counts opens and releases, so a late answer for an older source is dropped. */
    private int mOpenId;
    private long mDurationMs = -1;
    private long mPositionMs;
    private long mPlayingSinceMs;
    private long mSeekWhenPreparedMs = -1;
    private float mSpeed = 1.0f;
    private boolean mForcePause;
    private boolean mBufferEnded;
    private boolean mUseAndroidMediaPlayer;
    private boolean mLocalSource;
    private int mLastBufferPercent = -1;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the source and opens it; headers go with the HTTP request. */
    public void setVideoURI(Uri uri, Map<String, String> headers, SparseArray<Pair<String, Object>> options) {
        synchronized (this) {
            mUri = uri;
            mHeaders = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            mOptions = options;
            mSeekWhenPreparedMs = -1;
            mTargetState = STATE_IDLE;
            if (uri != null) {
                open();
            } else {
                stop(STATE_IDLE);
            }
        }
    }

    public void setUseAndroidMediaPlayer(boolean useAndroidMediaPlayer) {
        synchronized (this) {
            mUseAndroidMediaPlayer = useAndroidMediaPlayer;
        }
    }

    public void start() {
        start(true);
    }

    /** Starts playing; force lifts a forced pause, otherwise a forced pause stays. */
    public void start(boolean force) {
        synchronized (this) {
            if (force) {
                mForcePause = false;
            } else if (mForcePause) {
                return;
            }
            mTargetState = STATE_PLAYING;
            if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_PLAYBACK_COMPLETED) {
                play();
            } else if ((mState == STATE_IDLE || mState == STATE_ERROR) && mUri != null) {
                open();
            }
        }
    }

    public void pause() {
        synchronized (this) {
            if (mState == STATE_PLAYING) {
                advance();
                mHandler.removeCallbacks(mTick);
                mState = STATE_PAUSED;
            } else if (mState == STATE_PREPARED) {
                mState = STATE_PAUSED;
            }
            mTargetState = STATE_PAUSED;
        }
    }

    /** Pauses; a forced pause holds until start(true). */
    public void pause(boolean force) {
        synchronized (this) {
            mForcePause = force;
            pause();
        }
    }

    public boolean isForcePause() {
        synchronized (this) {
            return mForcePause;
        }
    }

    /** Seeks to msec; before the source is prepared, the seek waits for it. */
    public void seekTo(int msec) {
        final int openId;
        synchronized (this) {
            long target = Math.max(0, msec);
            if (!isInPlaybackState()) {
                mSeekWhenPreparedMs = target;
                return;
            }
            advance();
            mPositionMs = Math.min(target, mDurationMs);
            mSeekWhenPreparedMs = -1;
            if (mState == STATE_PLAYBACK_COMPLETED) {
                mState = STATE_PAUSED;
            }
            if (mState != STATE_PLAYING) {
                return;
            }
            mPlayingSinceMs = SystemClock.uptimeMillis();
            openId = mOpenId;
        }
        postInfo(openId, IMediaPlayer.MEDIA_INFO_BUFFERING_START);
        postInfo(openId, IMediaPlayer.MEDIA_INFO_BUFFERING_END);
    }

    public int getDuration() {
        synchronized (this) {
            return isInPlaybackState() ? (int) mDurationMs : -1;
        }
    }

    public int getCurrentPosition() {
        synchronized (this) {
            if (!isInPlaybackState()) {
                return 0;
            }
            advance();
            return (int) mPositionMs;
        }
    }

    public boolean isPlaying() {
        synchronized (this) {
            return mState == STATE_PLAYING;
        }
    }

    public boolean isInPlaybackState() {
        synchronized (this) {
            return mState == STATE_PREPARED || mState == STATE_PLAYING
                    || mState == STATE_PAUSED || mState == STATE_PLAYBACK_COMPLETED;
        }
    }

    public void setSpeed(float speed) {
        synchronized (this) {
            advance();
            if (speed > 0) {
                mSpeed = speed;
            }
        }
    }

    public float getSpeed() {
        synchronized (this) {
            return mSpeed;
        }
    }

    public void setBufferEnded(boolean bufferEnded) {
        synchronized (this) {
            mBufferEnded = bufferEnded;
        }
    }

    public boolean isBufferEnded() {
        synchronized (this) {
            return mBufferEnded;
        }
    }

    /** No frame is decoded, so there is none to grab. */
    public Bitmap getBitmap() {
        return null;
    }

    /** Lets go of the source's player; clearTargetState also drops a pending start. */
    public void release(boolean clearTargetState) {
        synchronized (this) {
            stop(STATE_IDLE);
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /** Stops and forgets the source. */
    public void stopPlayback() {
        synchronized (this) {
            stop(STATE_IDLE);
            mTargetState = STATE_IDLE;
            mUri = null;
        }
    }

    /** Back to a fresh view's state: stopped, no source, no forced pause, buffer not ended. */
    public void resetState() {
        synchronized (this) {
            stop(STATE_IDLE);
            mTargetState = STATE_IDLE;
            mUri = null;
            mSeekWhenPreparedMs = -1;
            mForcePause = false;
            mBufferEnded = false;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mBufferingUpdateListener = l;
    }

    public IMediaPlayer.OnPreparedListener getmOnPreparedListener() {
        return mOnPreparedListener;
    }

    public IMediaPlayer.OnInfoListener getmOnInfoListener() {
        return mOnInfoListener;
    }

    public IMediaPlayer.OnBufferingUpdateListener getmBufferingUpdateListener() {
        return mBufferingUpdateListener;
    }

    // ---- the simulated player; callers hold the lock ----

    private void open() {
        stop(STATE_PREPARING);
        final int openId = mOpenId;
        final Uri uri = mUri;
        final Map<String, String> headers = mHeaders;
        mLocalSource = uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int answer = probe(uri, headers);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        opened(openId, answer);
                    }
                });
            }
        }, "IjkVideoView-open");
        thread.setDaemon(true);
        thread.start();
    }

    /** Drops the current source's playback and any answer still to come. */
    private void stop(int state) {
        mOpenId++;
        mHandler.removeCallbacks(mTick);
        mState = state;
        mDurationMs = -1;
        mPositionMs = 0;
        mLastBufferPercent = -1;
    }

    private void play() {
        if (mState == STATE_PLAYBACK_COMPLETED && mPositionMs >= mDurationMs) {
            mPositionMs = 0;
        }
        mState = STATE_PLAYING;
        mPlayingSinceMs = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void advance() {
        if (mState != STATE_PLAYING) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        mPositionMs = Math.min(mDurationMs, mPositionMs + (long) ((now - mPlayingSinceMs) * mSpeed));
        mPlayingSinceMs = now;
    }

    private int bufferPercent() {
        if (mLocalSource || mDurationMs <= 0) {
            return 100;
        }
        return (int) Math.min(100, (mPositionMs + BUFFER_AHEAD_MS) * 100 / mDurationMs);
    }

    // ---- main thread ----

    private void opened(int openId, int answer) {
        boolean prepared;
        int percent = -1;
        synchronized (this) {
            if (openId != mOpenId) {
                return;
            }
            prepared = answer == REACHABLE;
            if (prepared) {
                mState = STATE_PREPARED;
                mDurationMs = durationOf(mUri);
                if (mSeekWhenPreparedMs >= 0) {
                    mPositionMs = Math.min(mSeekWhenPreparedMs, mDurationMs);
                    mSeekWhenPreparedMs = -1;
                }
                percent = mLastBufferPercent = bufferPercent();
            } else {
                mState = STATE_ERROR;
                mTargetState = STATE_ERROR;
            }
        }
        if (!prepared) {
            IMediaPlayer.OnErrorListener l = mOnErrorListener;
            if (l != null) {
                l.onError(mPlayer, ERROR_OPEN, answer);
            }
            return;
        }
        IMediaPlayer.OnPreparedListener l = mOnPreparedListener;
        if (l != null) {
            l.onPrepared(mPlayer);
        }
        bufferingUpdate(openId, percent);
        synchronized (this) {
            if (openId == mOpenId && mState == STATE_PREPARED && mTargetState == STATE_PLAYING && !mForcePause) {
                play();
            }
        }
    }

    private void tick() {
        int openId;
        int percent = -1;
        boolean completed = false;
        synchronized (this) {
            if (mState != STATE_PLAYING) {
                return;
            }
            openId = mOpenId;
            advance();
            if (mPositionMs >= mDurationMs) {
                mState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                completed = true;
            } else {
                mHandler.postDelayed(mTick, TICK_MS);
            }
            int p = bufferPercent();
            if (p != mLastBufferPercent) {
                percent = mLastBufferPercent = p;
            }
        }
        bufferingUpdate(openId, percent);
        if (completed) {
            IMediaPlayer.OnCompletionListener l = mOnCompletionListener;
            if (l != null) {
                l.onCompletion(mPlayer);
            }
        }
    }

    private void bufferingUpdate(int openId, int percent) {
        IMediaPlayer.OnBufferingUpdateListener l = mBufferingUpdateListener;
        if (percent >= 0 && l != null && isCurrent(openId)) {
            l.onBufferingUpdate(mPlayer, percent);
        }
    }

    private void postInfo(final int openId, final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IMediaPlayer.OnInfoListener l = mOnInfoListener;
                if (l != null && isCurrent(openId)) {
                    l.onInfo(mPlayer, what, 0);
                }
            }
        });
    }

    private synchronized boolean isCurrent(int openId) {
        return openId == mOpenId;
    }

    // ---- background thread ----

    /** REACHABLE, or onError's extra: the HTTP status, or 0 when nothing answered. */
    private static int probe(Uri uri, Map<String, String> headers) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).exists() ? REACHABLE : 0;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return REACHABLE;
        }
        try {
            Request.Builder request = new Request.Builder().url(uri.toString()).header("Range", "bytes=0-0");
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey() != null && h.getValue() != null) {
                    request.header(h.getKey(), h.getValue());
                }
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                return response.isSuccessful() ? REACHABLE : response.code();
            }
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    private static long durationOf(Uri uri) {
        Matcher m = END_FRAGMENT.matcher(uri.toString());
        if (m.find()) {
            return (long) (Double.parseDouble(m.group(1)) * 1000);
        }
        return DEFAULT_DURATION_MS;
    }

    /** The IMediaPlayer the listeners get: this view's duration and position. */
    private final class Player implements IMediaPlayer {
        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return IjkVideoView.this.getCurrentPosition();
        }
    }
}
