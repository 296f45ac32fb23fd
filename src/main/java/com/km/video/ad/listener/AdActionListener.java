package com.km.video.ad.listener;

/**
 * 视频广告动作监听器
 */
public interface AdActionListener {
    void onPageLoadFailed();
    /**
     * Receives the URL the ad page asks to open.
     */
    void onAdUrlOpen(String openUrl);
    void onPageLoaded();
}
