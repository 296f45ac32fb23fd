/*
 * Collapses a visible view's width to 0 and then hides it, or shows a hidden view and widens it
 * from 0 to its open width. ViewExpandAnimation does the per-frame width changes. The layout width
 * from before the animation is kept and written back at the end, so a WRAP_CONTENT or fixed width
 * survives the run.
 */
package com.km.video.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * 宽度收起/展开动画：可见的 View 宽度收到 0 后 GONE；GONE 的 View 先显示，再从 0 展开到自身宽度
 */
public class HorizontalCollapseAnimation extends ViewExpandAnimation {

    private boolean collapse;
    // 结束后恢复的原始宽度参数（如 WRAP_CONTENT）
    private int layoutWidth;

    public HorizontalCollapseAnimation(View view) {
        this(view, 300);
    }

    public HorizontalCollapseAnimation(View view, int duration) {
        // Direction comes from visibility at construction time. The layout width is read here,
        // before the parent constructor overwrites lp.width with the start width.
        this(view, view.getLayoutParams().width, view.getVisibility() == View.VISIBLE, duration);
    }

    private HorizontalCollapseAnimation(View view, int layoutWidth, boolean collapse, int duration) {
        // 展开时父类先以 0 宽显示：GONE 的 View 不会绘制，动画也就不会走
        super(view, collapse ? view.getWidth() : openWidth(view, layoutWidth), duration, collapse);
        this.layoutWidth = layoutWidth;
        this.collapse = collapse;
    }

    private static int openWidth(View view, int layoutWidth) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A positive layout width is used as is. WRAP_CONTENT or MATCH_PARENT, both negative, fall
        // back to the width measured with no limit.
        return layoutWidth > 0 ? layoutWidth : view.getMeasuredWidth();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (collapse) {
            // When collapsing, the view is hidden before its original width is restored.
            view.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = layoutWidth;
        view.setLayoutParams(lp);
        // The parent then calls onFinished on its listener, if one is set.
        super.onAnimationEnd(animation);
    }
}
