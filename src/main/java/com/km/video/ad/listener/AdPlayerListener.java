/*
 * Callbacks an ad video player uses to report completion, errors, readiness and whole seconds
 * left; AdVideoPlayer sends -1 while a video loads.
 */
package com.km.video.ad.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频广告播放器监听器
 */
public interface AdPlayerListener {
    void onAdCompleted(IMediaPlayer ijkMediaPlayer);
    boolean onAdError(IMediaPlayer ijkMediaPlayer,int errorCode, int errorType);
    void onAdPrepared(IMediaPlayer ijkMediaPlayer);
    void onRemainingSeconds(int remainingSecond);
}
