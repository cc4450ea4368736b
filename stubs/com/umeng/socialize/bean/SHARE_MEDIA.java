// Stand-in for umeng share's SHARE_MEDIA (com.umeng.socialize, not served): the platforms the
// app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, DOUBAN
}
