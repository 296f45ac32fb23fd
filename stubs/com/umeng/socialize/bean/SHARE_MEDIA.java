// Stand-in for Umeng share SDK's SHARE_MEDIA (share/sign-in service): the share and sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    MORE, QQ, QZONE, SINA, WEIXIN, WEIXIN_FAVORITE, WEIXIN_CIRCLE
}
