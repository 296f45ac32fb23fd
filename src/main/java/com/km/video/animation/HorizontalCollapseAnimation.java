package com.km.video.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.km.video.PlaybackListener;

/**
 * 宽度收起/展开动画：可见的 View 宽度收到 0 后 GONE；GONE 的 View 先显示，再从 0 展开到自身宽度
 */
public class HorizontalCollapseAnimation extends Animation implements Animation.AnimationListener {

    private View view;
    private boolean collapse;
    private int fromWidth;
    private int toWidth;
    // 结束后恢复的原始宽度参数（如 WRAP_CONTENT）
    private int layoutWidth;
    private PlaybackListener listener;

    public HorizontalCollapseAnimation(View view) {
        this(view, 300);
    }

    public HorizontalCollapseAnimation(View view, int duration) {
        this.view = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        layoutWidth = lp.width;
        collapse = view.getVisibility() == View.VISIBLE;
        if (collapse) {
            fromWidth = view.getWidth();
            toWidth = 0;
        } else {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fromWidth = 0;
            toWidth = layoutWidth > 0 ? layoutWidth : view.getMeasuredWidth();
            // GONE 的 View 不会绘制，动画也就不会走，所以先以 0 宽显示
            lp.width = 0;
            view.setLayoutParams(lp);
            view.setVisibility(View.VISIBLE);
        }
        setDuration(duration);
        setAnimationListener(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
        if (listener != null) {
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
        if (collapse) {
            view.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = layoutWidth;
        view.setLayoutParams(lp);
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
