// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (share SDK, not served): the share targets used.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
