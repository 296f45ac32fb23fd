package com.km.video.ad.listener;

/**
 * 视频广告倒计时监听器
 */
public interface AdCountdownListener {
    void onCountdownStart();
    /**
     * Receives the time left in milliseconds, not seconds.
     */
    void onCountdownTick(long millisUntilFinished);
}
