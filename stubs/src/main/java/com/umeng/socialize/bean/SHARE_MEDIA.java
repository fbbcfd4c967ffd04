// Stand-in for UMeng share's com.umeng.socialize.bean.SHARE_MEDIA: the platforms the app shares
// to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
