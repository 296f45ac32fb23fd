package com.km.video.detail.callback;

import com.km.video.entity.player.PlayerEntity;

/**
 * Receives detail-model state changes: play start, detail loaded or failed, previous/next
 * availability and the player to play.
 */
public interface PlayerListener {

    void onPlayStart();

    void onPlayRequest(PlayerEntity playerEntity);

    void onNextState(boolean hasNext);

    void onDetailSuccess();

    void onPreviousState(boolean hasPrevious);

    void onDetailError();
}
