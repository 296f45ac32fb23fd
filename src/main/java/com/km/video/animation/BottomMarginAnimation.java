/*
 * Slides a view in or out through its bottom margin, choosing the direction from the view's
 * visibility when it is built. The constructor fixes the start and end margins and calls start.
 * start writes the start margin, makes the view visible, sets the duration and registers the
 * animation as its own listener. applyTransformation then interpolates the margin on each frame.
 * onAnimationEnd hides a view that was sliding out and resets its margin to 0. The view's layout
 * params must be MarginLayoutParams, or the casts throw.
 */
package com.km.video.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 底部外边距动画：可见时外边距 0 到 -高度后 GONE；GONE 时先显示，外边距 -高度 到 0
 */
public class BottomMarginAnimation extends Animation implements Animation.AnimationListener {

    protected View view;
    protected int fromMargin;
    protected int toMargin;
    protected boolean hideAtEnd;

    public BottomMarginAnimation(View view) {
        this.view = view;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A visible view slides out: the margin goes from 0 to minus its current height, for
        // example 0 to -120 for a 120 px view.
        hideAtEnd = view.getVisibility() == View.VISIBLE;
        if (hideAtEnd) {
            fromMargin = 0;
            toMargin = -view.getHeight();
        } else {
            // A hidden view has no laid-out height, so it is measured first. The width is fixed to
            // the parent's width when the parent is a View with a non-zero width; otherwise it is
            // unbounded. The height is always unbounded.
            int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Slides in from minus the measured height up to 0.
            fromMargin = -view.getMeasuredHeight();
            toMargin = 0;
        }
        start(lp, 300);
    }

    /**
     * For subclasses: starts from whatever bottom margin is already set, ends at 0, and never
     * hides the view at the end.
     */
    protected BottomMarginAnimation(View view, int duration) {
        this.view = view;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        fromMargin = lp.bottomMargin;
        toMargin = 0;
        hideAtEnd = false;
        start(lp, duration);
    }

    private void start(ViewGroup.MarginLayoutParams lp, int duration) {
        // GONE 的 View 不会绘制，动画也就不会走，所以先显示
        lp.bottomMargin = fromMargin;
        view.setLayoutParams(lp);
        view.setVisibility(View.VISIBLE);
        setDuration(duration);
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Linear between the two ends on the interpolated time; for example from -120 to 0 at 0.25
        // gives -90.
        lp.bottomMargin = (int) (fromMargin + (toMargin - fromMargin) * interpolatedTime);
        view.requestLayout();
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
        // Only after a slide-out: the view is hidden first, then its margin goes back to 0 for the
        // next time it is shown.
        if (hideAtEnd) {
            view.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.bottomMargin = 0;
            view.setLayoutParams(lp);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
