package com.km.video.callback;

import com.km.video.ad.bean.AdDataEntity;

/**
 * 广告回调, 方法都是空实现, 使用者只覆盖关心的回调
 */
public class AdListener {

    /** 视频广告播放完成 */
    public void onFinish() {
    }

    /** 广告加载或播放失败 */
    public void onFailed() {
    }

    /** 视频广告被中断 */
    public void onInterrupt() {
    }

    /** 视频广告被关闭 */
    public void onClose() {
    }

    /** 广告开始展示 */
    public void onShow() {
    }

    /** 点击全屏 */
    public void onClickFullWindow() {
    }

    /** 重播 */
    public void onReplay() {
    }

    /** 图片广告被关闭 */
    public void onAdClosed() {
    }

    /** 广告数据加载完成 */
    public void onAdLoaded(AdDataEntity adDataEntity) {
    }

    /** 图片广告加载失败 */
    public void onAdFailed() {
    }
}
