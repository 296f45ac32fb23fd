/*
 * A global throttle with one shared timestamp, so an allowed click anywhere blocks all clicks for
 * 500 ms.
 */
package com.km.video.helper;

/**
 * 防止快速重复点击
 */
public class ClickThrottle {

    /**
     * 两次有效点击的最小间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime = 0;

    /**
     * 距上次有效点击不少于500ms时返回true，并记为一次有效点击
     */
    public static synchronized boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // A clock set backwards also allows the click and resets the timestamp.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL || now < lastClickTime) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
