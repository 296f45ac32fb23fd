/*
 * Red-dot event carrying whether the dot should be shown.
 */
package com.km.video.eventbus;

/**
 * 头条小红点通知
 */
public class RedEvent {

    public boolean showRed = false;

    public RedEvent(boolean showRed) {
        this.showRed = showRed;
    }

}
