package com.km.video.ad.listener;

/**
 * 视频广告动作监听器
 */
public interface AdActionListener {
    void onAdClicked();
    /**
     * Receives the URL the ad asks to open, separate from onAdClicked.
     */
    void onAdUrlOpen(String openUrl);
    void onAdClose();
}
