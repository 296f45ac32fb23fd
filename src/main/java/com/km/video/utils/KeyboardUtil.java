/*
 * Shows or hides the soft keyboard through the input method service, skipping quietly when the
 * service or view is missing.
 */
package com.km.video.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

    /**
     * 切换软键盘显示状态
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * 收起键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Hiding goes through the view's window token, so the view must be attached to the
            // window whose keyboard is shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
