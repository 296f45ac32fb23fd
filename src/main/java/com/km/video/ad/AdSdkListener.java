/*
 * Callbacks an ad view uses to tell its host about loading, display, clicks, closing and video
 * playback; SplashActivity implements them.
 */
package com.km.video.ad;

import com.km.video.ad.bean.AdDataEntity;

/**
 * 广告视图的状态回调: 加载、展示、点击、关闭, 视频广告的播放状态
 */
public interface AdSdkListener {
    void onAdPrepared();
    void onAdShow();
    void onAdPresent();
    void onAdFailed();
    void onAdSuccess(String unique, boolean isApiAd);
    void onAdClick();
    void onAdClose();
    void onAdDismiss();
    void onAdFullscreen();
    void onAdInterrupt();
    void onAdFinish();
    void onAdReplay();
    void onAdDataUpdate(AdDataEntity entity);
}
