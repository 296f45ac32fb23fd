/*
 * Slides a view from its current bottom margin to 0 over the given duration.
 */
package com.km.video.animation;

import android.view.View;

/**
 * 从当前底部外边距（调用方预设为 -高度）滑到 0，View 随即显示
 */
public class BottomMarginSlideAnimation extends BottomMarginAnimation {

    public BottomMarginSlideAnimation(View view, int duration) {
        super(view, duration);
    }
}
