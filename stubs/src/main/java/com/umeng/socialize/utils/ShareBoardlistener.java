// Stand-in for UMeng share's com.umeng.socialize.utils.ShareBoardlistener: told which platform
// was picked on the share board (see ShareAction.open()).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
