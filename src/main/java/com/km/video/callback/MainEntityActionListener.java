/*
 * Callback for the play, collect and download actions on one MainEntity.
 */
package com.km.video.callback;

import com.km.video.entity.MainEntity;

public interface MainEntityActionListener {

    void onPlay(MainEntity mainEntity);

    void onCollect(MainEntity mainEntity);

    void onDownload(MainEntity mainEntity);
}
