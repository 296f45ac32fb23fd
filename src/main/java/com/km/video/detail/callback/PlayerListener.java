package com.km.video.detail.callback;

import com.km.video.entity.player.PlayerEntity;

/**
 * Receives player state changes: pause, resume, stop, mute, fullscreen and player switch.
 */
public interface PlayerListener {

    void onPause();

    void onPlayerChanged(PlayerEntity playerEntity);

    void onFullScreenChanged(boolean isFullScreen);

    void onResume();

    void onMuteChanged(boolean isMute);

    void onStop();
}
