/*
 * Turns touches on the ad player view into gesture callbacks. attachTo installs a touch listener
 * that passes every event to a GestureDetector driven by this listener. onDown returns the
 * consumeDown flag, and a confirmed single tap asks the helper to show or hide the controller bar,
 * so setAdPlayerHelper is expected to have been called before the first tap.
 */
package com.km.video.ads;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/*
 * 广告手势类
 * */
public class AdGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Context
            context = null;

    private View view = null;

    /**
     * Value returned by onDown, and so what the touch listener returns for a down event; the
     * helper sets it once at construction and again from applyGestureState.
     */
    private boolean consumeDown = false;

    private AdPlayerHelper helper = null;

    public AdGestureListener(Context context) {
        this.context = context;
    }

    public void attachTo(View view) {
        this.view = view;
        setupTouchListener();
    }

    private void setupTouchListener() {
        final GestureDetector gestureDetector = new GestureDetector(context, this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every event, not only on down, so the parent can't take over the gesture
                // partway through.
                AdGestureListener.this.view.getParent().requestDisallowInterceptTouchEvent(true);
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 设置onDown行为
     *
     * @param consumeDown true为消费该事件，false为不消费该事件
     */
    public void setConsumeDown(boolean consumeDown) {
        this.consumeDown = consumeDown;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return consumeDown;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        helper.toggleController();
        return super.onSingleTapConfirmed(e);
    }

    /*
     * 设置广告helper信息
     * */
    public void setAdPlayerHelper(AdPlayerHelper helper) {
        this.helper = helper;
    }
}
