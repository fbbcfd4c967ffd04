// Stand-in for UMeng share's com.umeng.socialize.ShareAction. Nothing leaves the device: a share
// is kept as the "last share" (lastShare(), for tests) and reported to the callback on the main
// thread, onStart then onResult.
// - share() shares the media to the platform given by setPlatform().
// - open() shows the share board, which here picks the first platform of setDisplayList() at once:
//   with a board callback (setShareboardclickCallback) that platform is handed to it (onclick),
//   which then shares as it likes; without one the media is shared to it as by share().
// - close() closes the board: a pick not yet handed on is dropped.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private static volatile LastShare sLastShare;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA mPlatform;
    private UMWeb mMedia;
    private UMShareListener mCallback;
    private ShareBoardlistener mBoardListener;
    private volatile boolean mBoardOpen;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms == null ? new SHARE_MEDIA[0] : platforms.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        mMedia = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    /** Shows the share board; the first platform of the display list is picked. */
    public void open() {
        if (mDisplayList.length == 0) {
            return;
        }
        final SHARE_MEDIA picked = mDisplayList[0];
        final ShareBoardlistener board = mBoardListener;
        mBoardOpen = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mBoardOpen) {
                    return;
                }
                mBoardOpen = false;
                if (board != null) {
                    board.onclick(new SnsPlatform(picked), picked);
                } else {
                    shareTo(picked);
                }
            }
        });
    }

    public void close() {
        mBoardOpen = false;
    }

    /** Shares the media to the platform set with setPlatform(). */
    public void share() {
        shareTo(mPlatform);
    }

    private void shareTo(final SHARE_MEDIA platform) {
        final UMWeb media = mMedia;
        final UMShareListener callback = mCallback;
        sLastShare = new LastShare(platform, media);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(platform);
                    callback.onResult(platform);
                }
            }
        });
    }

    /** The last share made by any ShareAction, or null. */
    public static LastShare lastShare() {
        return sLastShare;
    }

    /** What was shared last: the platform and the link's URL, title and description. */
    public static final class LastShare {
        public final SHARE_MEDIA platform;
        public final String url;
        public final String title;
        public final String description;
        public final String thumb;

        LastShare(SHARE_MEDIA platform, UMWeb media) {
            this.platform = platform;
            this.url = media == null ? null : media.getUrl();
            this.title = media == null ? null : media.getTitle();
            this.description = media == null ? null : media.getDescription();
            this.thumb = media == null || media.getThumb() == null ? null : media.getThumb().toString();
        }
    }
}
