/*
 * Reports page changes, with the old and new entity and positions, and a percentage progress value
 * for one entity.
 */
package com.km.video.callback;

import com.km.video.entity.MainEntity;

public interface PageListener {
    void onPageChanged(MainEntity oldView, int oldPosition, int position, MainEntity newView);

    void onProgress(MainEntity mainEntity,int percent);

}
