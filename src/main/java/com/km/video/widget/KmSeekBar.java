/*
 * A SeekBar that ignores touches: onTouchEvent always returns false, so the user cannot drag it
 * and its progress changes only through code.
 */
package com.km.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 不响应触摸的拖动条
 */
public class KmSeekBar extends SeekBar {
    public KmSeekBar(Context context) {
        super(context);
    }

    public KmSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KmSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KmSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also leaves the touch unconsumed, so the event passes on to the parent
        // views.
        return false;
    }
}
