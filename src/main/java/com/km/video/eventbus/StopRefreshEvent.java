/*
 * Event carrying whether a refresh should stop; the constructor sets it.
 */
package com.km.video.eventbus;

public class StopRefreshEvent {
    public boolean isStop = false;

    public StopRefreshEvent(boolean isStop) {
        this.isStop = isStop;
    }
}
