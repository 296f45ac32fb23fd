/*
 * Animates a view's layout width between 0 and a target, forward or reversed, and reports
 * progress. The constructor writes the start width, makes the view visible and registers itself as
 * the animation listener. Each frame, applyTransformation sets an interpolated width, requests
 * layout and passes a 0–100 percentage to an optional PlaybackListener. That listener gets
 * onFinished when the animation ends. After a reversed run the view is still VISIBLE, only 0 wide.
 */
package com.km.video.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.km.video.PlaybackListener;

/**
 * 宽度展开动画：0 到目标宽度；reverse 时从目标宽度收到 0（隐藏由调用方在 onFinished 里做）
 */
public class ViewExpandAnimation extends Animation implements Animation.AnimationListener {

    protected View view;
    private int fromWidth;
    private int toWidth;
    /**
     * Optional; while null, neither progress nor finish is reported.
     */
    private PlaybackListener listener;

    public ViewExpandAnimation(View view, int width, int duration) {
        this(view, width, duration, false);
    }

    public ViewExpandAnimation(View view, int width, int duration, boolean reverse) {
        this.view = view;
        fromWidth = reverse ? width : 0;
        toWidth = reverse ? 0 : width;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The start width is applied at once, so the view never shows at its old width before the
        // first frame.
        lp.width = fromWidth;
        view.setLayoutParams(lp);
        view.setVisibility(View.VISIBLE);
        setDuration(duration);
        setAnimationListener(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // For example, reversed from 200: at 0.5 the width is 100 and onProgress gets 50.
        lp.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
        if (listener != null) {
            // The cast truncates, so 0.999 reports 99, and 100 comes only at interpolatedTime 1.
            listener.onProgress((int) (interpolatedTime * 100));
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
