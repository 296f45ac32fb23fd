package com.km.video.detail.callback;

/**
 * Receives playback control events: end, replay, next, previous, loop and auto-play toggles.
 */
public interface PlaybackListener {

    void onPlayEnd();

    void onLoopChanged(boolean isLoop);

    void onNext();

    void onPrevious();

    void onAutoPlayChanged(boolean isAutoPlay);

    void onReplay();
}
