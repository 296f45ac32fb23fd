package com.km.video.ad.listener;

/**
 * 视频广告倒计时监听器
 */
public interface AdCountdownListener {
    void onCountdownFinish();
    /**
     * Receives the whole seconds left.
     */
    void onCountdownTick(long secondsUntilFinished);
}
