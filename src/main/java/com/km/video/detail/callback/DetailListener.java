/*
 * Callbacks from a detail screen: a generic result, a refresh request, a related-video tap, a
 * share request with its content, and favorite changes.
 */
package com.km.video.detail.callback;

import com.km.video.entity.detail.DetailEntity;
import com.km.video.share.content.ShareContent;

public interface DetailListener {

    void onResult(Object result);

    void onDetailRefresh();

    void onRelatedClick(DetailEntity.RelateVideoEntity item);

    void onShare(ShareContent content);

    void onFavoriteChanged(boolean isFavorite);
}
