// Stand-in for Umeng share SDK's PlatformConfig (share/sign-in service): keeps each platform's app keys.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        String[] value = {appId, appSecret};
        keys.put(SHARE_MEDIA.WEIXIN, value);
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, value);
        keys.put(SHARE_MEDIA.WEIXIN_FAVORITE, value);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        keys.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setQQZone(String appId, String appKey) {
        String[] value = {appId, appKey};
        keys.put(SHARE_MEDIA.QQ, value);
        keys.put(SHARE_MEDIA.QZONE, value);
    }

    /** 平台是否配置了 key；系统分享（MORE）不需要 */
    static boolean isConfigured(SHARE_MEDIA media) {
        return media == SHARE_MEDIA.MORE || keys.containsKey(media);
    }
}
