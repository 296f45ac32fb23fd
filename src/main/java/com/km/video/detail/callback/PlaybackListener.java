package com.km.video.detail.callback;

/**
 * Receives comment-list results: load error, list changed, load-more state, first request done
 * and empty list.
 */
public interface PlaybackListener {

    void onRequestFinished();

    void onLoopChanged(boolean isLoop);

    void onLoadError();

    void onCommentsEmpty();

    void onLoadMoreState(boolean hasMore);

    void onCommentsChanged();
}
