/*
 * Callback for a component's show, hide and refresh events.
 */
package com.km.video.callback;

public interface StateListener {
    void onShow();

    void onHide();

    void onRefresh();
}
