/*
 * Notified after the helper hides the keyboard in response to a key event.
 */
package com.km.video.widget.emoticon;

/**
 * 软键盘显示/隐藏的 Callback。
 */
public interface KeyboardCallback {
    void onKeyboardChanged();
}
