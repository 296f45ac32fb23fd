/*
 * Runs one-shot property animations on buttons: a scale pop, a rise-and-fade for a short-lived
 * label, and a scale-and-fade ripple. Each method builds an AnimatorSet and starts it at once.
 * Where the animation leaves the view changed, an end listener restores its properties so a
 * repeated call starts from the same state.
 */
package com.km.video.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 点赞、收藏等按钮的代码动画
 */
public class ViewAnimator {

    /**
     * 点赞图标弹一下：放大到1.3倍再回弹
     */
    public static void popIn(View view) {
        if (view == null) return;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(300);
        // OvershootInterpolator drives values past their targets before settling, which adds to
        // the bounce beyond the 1.3 keyframe.
        set.setInterpolator(new OvershootInterpolator());
        set.start();
    }

    /**
     * "+1" 显示后向上滑动并淡出，结束后隐藏
     */
    public static void hideWithSlide(final View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // The rise distance is 20 density-independent pixels converted to pixels; at density 3.0
        // the view moves 60 px up.
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getResources().getDisplayMetrics().density * 20),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
        set.setDuration(600);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting translation and alpha after hiding means the next call starts from the
                // resting position at full opacity rather than where this run ended.
                view.setVisibility(View.GONE);
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        });
        set.start();
    }

    /**
     * 收藏按钮的波纹动画：选中时scaleView放大淡出，取消时由大缩回
     */
    public static void playRippleAnimation(View clicked, final View scaleView, boolean selecting) {
        if (scaleView == null) return;
        // The visibility is captured before forcing VISIBLE so the end listener can return the
        // view to its prior state, for example GONE when the ripple view is only shown while
        // animating.
        final int visibility = scaleView.getVisibility();
        scaleView.setVisibility(View.VISIBLE);
        // Selecting grows from 1x to 1.5x and deselecting shrinks from 1.5x to 1x; both fade alpha
        // from 1 to 0.
        float from = selecting ? 1f : 1.5f;
        float to = selecting ? 1.5f : 1f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(scaleView, "scaleX", from, to),
                ObjectAnimator.ofFloat(scaleView, "scaleY", from, to),
                ObjectAnimator.ofFloat(scaleView, "alpha", 1f, 0f));
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scaleView.setScaleX(1f);
                scaleView.setScaleY(1f);
                scaleView.setAlpha(1f);
                scaleView.setVisibility(visibility);
            }
        });
        set.start();
    }
}
