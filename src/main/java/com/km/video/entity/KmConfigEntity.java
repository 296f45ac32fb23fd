/*
 * Per-device feature switches; isHttps is true only when protocol is exactly "https", and both
 * empty and null give false.
 */
package com.km.video.entity;

import android.text.TextUtils;

/**
 * 机型功能权限控制bean
 */
public class KmConfigEntity {

    public String protocol;
    public int aliyun_point_num;//播放器状态栏点赞显示： 0-不显示，1-显示
    public String switch_display_mode;//影视播放减号图标： full-全屏 keys-键盘

    public String getProtocol() {
        return protocol;
    }

    public boolean isHttps() {
        return !TextUtils.isEmpty(protocol) && protocol.equals("https");
    }
}
