// Stand-in for UMeng share's com.umeng.socialize.shareboard.SnsPlatform: the share board's entry
// for one platform, as handed to ShareBoardlistener.onclick.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    private final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }

    @Override
    public String toString() {
        return String.valueOf(mPlatform);
    }
}
