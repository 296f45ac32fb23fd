/*
 * Immutable event carrying a page number and a load type, both fixed when it is created.
 */
package com.km.video.event;

/**
 * 关注列表加载的事件: 页码和加载方式
 */
public class FollowLoadEvent {
    public final int page;
    public final int loadType;

    public FollowLoadEvent(int page, int loadType) {
        this.page = page;
        this.loadType = loadType;
    }
}
