/*
 * Event wrapping one TabEntity.ActEntity, stored exactly as the constructor receives it.
 */
package com.km.video.eventbus;

import com.km.video.entity.special.TabEntity;

public class SpecialTopicEvent {
    public TabEntity.ActEntity mActEntity;

    public SpecialTopicEvent(TabEntity.ActEntity actEntity) {
        this.mActEntity = actEntity;
    }
}
