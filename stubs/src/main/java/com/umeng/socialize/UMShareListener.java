// Stand-in for UMeng share's com.umeng.socialize.UMShareListener: told how a share went, on the
// main thread. The ShareAction stand-in always reports onStart then onResult.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
