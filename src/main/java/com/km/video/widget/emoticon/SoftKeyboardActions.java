/*
 * Calls for showing or hiding the soft keyboard and switching to the emoticon panel.
 */
package com.km.video.widget.emoticon;

public interface SoftKeyboardActions {
    void unregisterListeners();

    void switchPanel(int mode);

    void setKeyboardShown(boolean keyboardShown);

    void showKeyboard();

    void hideKeyboard();
}
