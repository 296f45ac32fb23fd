/*
 * RecyclerView whose touch interception can be switched off so that child views keep the gestures.
 * It also always reports that it is not focused.
 */
package com.km.video.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class InterceptRecyclerView extends RecyclerView {

    private int touchSlop;
    private boolean interceptTouch = true;

    /**
     * Passing false makes onInterceptTouchEvent return false, so this list stops taking drags away
     * from its children to scroll.
     */
    public void setInterceptTouch(boolean moveable) {
        this.interceptTouch = moveable;
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    public InterceptRecyclerView(Context context) {
        this(context,null);
        // Both shorter constructors chain to the three-argument one, which already sets touchSlop,
        // so this assignment stores the same value again.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!interceptTouch)return false;
        return super.onInterceptTouchEvent(e);
    }
}
