/*
 * Callback for taps on a newest entry and for click, like, share and download actions on a worth
 * item.
 */
package com.km.video.callback;

import com.km.video.entity.worth.NewestEntity;
import com.km.video.entity.worth.WorthItemEntity;

public interface WorthItemListener {

    void onNewestClick(NewestEntity newestEntity);

    void onWorthClick(WorthItemEntity worthItemEntity);

    void onWorthLike(WorthItemEntity worthItemEntity);

    void onWorthShare(WorthItemEntity worthItemEntity);

    void onWorthDownload(WorthItemEntity worthItemEntity);

}
