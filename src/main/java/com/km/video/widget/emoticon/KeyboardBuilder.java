/*
 * Collects the activity, root view, emoticon pager, callback and edit texts for a
 * SoftKeyboardHelper through chained setters, then hands itself to the helper in build.
 */
package com.km.video.widget.emoticon;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * 键盘管理辅助方法
 */
public class KeyboardBuilder {
    View rootView;
    EmoticonPager emoticonPager;
    KeyboardCallback callback;
    /**
     * The helper keeps this same list object, not a copy.
     */
    ArrayList<EmoticonEditText> editTexts = new ArrayList<>();

    Activity activity;

    private KeyboardBuilder(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardBuilder create(Activity activity) {
        return new KeyboardBuilder(activity);
    }

    /**
     * The helper's constructor reads these fields and registers its listeners at once, so set the
     * root view, pager and edit texts before calling this.
     */
    public SoftKeyboardActions build() {
        return new SoftKeyboardHelper(this);
    }

    public KeyboardBuilder setEmoticonPager(EmoticonPager emoticonPager) {
        this.emoticonPager = emoticonPager;
        return this;
    }

    public KeyboardBuilder setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    public KeyboardBuilder setCallback(KeyboardCallback callback) {
        this.callback = callback;
        return this;
    }

    public KeyboardBuilder addEditText(EmoticonEditText emoticonEditText) {
        editTexts.add(emoticonEditText);
        return this;
    }

}
