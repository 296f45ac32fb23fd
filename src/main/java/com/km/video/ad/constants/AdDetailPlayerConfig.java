package com.km.video.ad.constants;

/**
 * 广告详情和播放页常量管理
 *
 */
public class AdDetailPlayerConfig {

    /**
     * 详情页和播放页标识定义
     */
    public static final String DETAIL_PLAYER = "detail_player";

}
