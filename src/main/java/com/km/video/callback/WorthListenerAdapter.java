/*
 * Implements every WorthItemListener method as a no-op. Subclasses override only the events they
 * handle, and unhandled ones are ignored.
 */
package com.km.video.callback;

import com.km.video.entity.worth.NewestEntity;
import com.km.video.entity.worth.WorthItemEntity;

public class WorthListenerAdapter implements WorthItemListener {

    @Override
    public void onNewestClick(NewestEntity entity) {

    }

    @Override
    public void onWorthClick(WorthItemEntity entity) {

    }

    @Override
    public void onWorthLike(WorthItemEntity entity) {

    }

    @Override
    public void onWorthShare(WorthItemEntity entity) {

    }

    @Override
    public void onWorthDownload(WorthItemEntity entity) {

    }

}
