package com.km.video.ads;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器监听器
 */

public interface AdPlayerListener {
    /**
     * 播放完成
     */
    void onCompletion(IMediaPlayer iMediaPlayer);

    /**
     * 播放错误
     */
    boolean onError(IMediaPlayer iMediaPlayer, int what, int extra);

    /**
     * 播放准备完成
     */
    void onPrepared(IMediaPlayer iMediaPlayer);
}
