// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer: the player handed to the
// listeners of the IjkVideoView stand-in. Only what the app uses: duration and position (ms), the
// buffering info codes (the same values as android.media.MediaPlayer's) and the listener types.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    /** Duration in ms; -1 when not known yet. */
    long getDuration();

    /** Position in ms. */
    long getCurrentPosition();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
