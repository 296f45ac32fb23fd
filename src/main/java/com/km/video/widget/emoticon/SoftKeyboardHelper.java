/*
 * Measures the soft keyboard from global layout passes and sizes the emoticon pager to match. It
 * also switches between keyboard and pager on request. The constructor copies state from
 * KeyboardBuilder, then registers a layout listener and a key listener on each edit text.
 * keyboardShown is a flag kept by show, hide and setKeyboardShown, and onKey reads it to decide
 * whether to act. Static helpers insert or delete an emoticon in any EditText.
 */
package com.km.video.widget.emoticon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SoftKeyboardHelper implements EmoticonEditText.KeyImeChangeListener, SoftKeyboardActions {
    /**
     * switchPanel treats any mode other than MODE_SHOW the same as MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SHOW = 1;

    private View rootView;
    private EmoticonPager emoticonPager;

    private boolean keyboardShown;

    /**
     * Keyboard height in pixels from the layout pass where the gap first exceeded 200; zero before
     * that.
     */
    private int keyboardHeight;
    /**
     * Largest gap under 200 px seen so far, treated as a fixed inset that is not part of the
     * keyboard.
     */
    private int baseHeight;

    private Activity activity;
    private ArrayList<EmoticonEditText> editTexts;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private KeyboardCallback callback;

    SoftKeyboardHelper(KeyboardBuilder builder) {
        emoticonPager = builder.emoticonPager;
        rootView = builder.rootView;
        activity = builder.activity;
        editTexts = builder.editTexts;
        callback = builder.callback;
        initState();
        registerListeners();
    }

    private void initState() {
    }

    private void registerListeners() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // Gap between the root view's full height and the bottom of the visible window
                // frame. For example, 1920 - 1800 = 120 without a keyboard and 1920 - 1050 = 870
                // with one.
                int heightDifference = screenHeight - r.bottom;
                // Gaps under 200 px are kept as the base inset, so the example's 120 becomes
                // baseHeight.
                if (heightDifference < 200 && heightDifference > baseHeight) {
                    baseHeight = heightDifference;
                }
                if (heightDifference > 200 && heightDifference >= keyboardHeight) {
                    if (heightDifference > keyboardHeight) {
                        // A new, larger gap is the keyboard height; the example gives a pager
                        // height of 870 - 120 = 750.
                        onKeyboardHeightChanged(heightDifference);
                    } else {
                        adjustPagerHeight();
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        int size = editTexts.size();
        for (int i = 0; i < size; i++) {
            EmoticonEditText editText = editTexts.get(i);
            editText.setKeyImeChangeListener(this);
        }
    }

    @Override
    public void unregisterListeners() {
        // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier name.
        // Only the layout listener is removed; the edit texts keep their key listeners.
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    private void onKeyboardHeightChanged(int height) {
        this.keyboardHeight = height;
        adjustPagerHeight();
        // Removing the listener here means later changes in keyboard size are not measured.
        unregisterListeners();
    }

    private void adjustPagerHeight() {
        // The cast requires the pager's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emoticonPager.getLayoutParams();
        layoutParams.height = keyboardHeight - baseHeight;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        emoticonPager.setLayoutParams(layoutParams);
    }

    @Override
    public void showKeyboard() {
        View focusView = rootView.findFocus();
        // With no focused view, the first edit text takes focus. With no edit texts either, the
        // call does nothing and keyboardShown keeps its value.
        if (null == focusView) {
            if (editTexts.isEmpty())
                return;
            else {
                editTexts.get(0).requestFocus();
                focusView = editTexts.get(0);
            }
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
        keyboardShown = true;
    }

    private void hideKeyboard2() {
        View focusView = rootView.findFocus();
        // Same focus fallback as showKeyboard; the hide request needs the focused view's window
        // token.
        if (null == focusView) {
            if (editTexts.isEmpty())
                return;
            else {
                editTexts.get(0).requestFocus();
                focusView = editTexts.get(0);
            }
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        keyboardShown = false;
    }

    @Override
    public void hideKeyboard() {
        hideKeyboard2();
    }

    @Override
    public void switchPanel(int mode) {
        switch (mode) {
            case MODE_SHOW:
                showKeyboard();
                // In MODE_SHOW the pager is made visible and given its adapter 300 ms after the
                // keyboard request; in other modes this happens at once after hiding the keyboard.
                emoticonPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emoticonPager.setVisibility(View.VISIBLE);
                        emoticonPager.ensureAdapter();
                    }
                }, 300);
                break;
            default:
                hideKeyboard2();
                emoticonPager.setVisibility(View.VISIBLE);
                emoticonPager.ensureAdapter();
                break;
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Acts only while keyboardShown is set: it hides the keyboard, tells the callback and
        // returns true. Otherwise it returns false.
        if (keyboardShown) {
            hideKeyboard();
            if (null != callback) {
                callback.onKeyboardChanged();
            }
            return true;
        }
        return false;
    }

    public static void insertEmoticon(EditText editText, Emoticon emoticon) {
        if (null != editText && null != emoticon) {
            String content = emoticon.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // A negative selection start means there is no cursor, so the text is appended.
            if (start < 0) {
                editText.append(content);
            } else {
                // min and max handle a selection made backwards: text abcd with selection 3 to 1
                // becomes a, then the emoticon text, then d.
                editText.getText().replace(Math.min(start, end), Math.max(start, end), content, 0, content.length());
            }
        }
    }

    public static void deleteEmoticon(EditText editText) {
        if (null != editText) {
            // Action 0 is ACTION_DOWN: a single backspace key-down flagged as coming from the soft
            // keyboard, so the EditText deletes as it would for a typed backspace.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            editText.dispatchKeyEvent(event);
        }
    }
}
