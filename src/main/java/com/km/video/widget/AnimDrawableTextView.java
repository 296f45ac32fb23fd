/*
 * Animates the top compound drawable of a text view: an Animatable drawable is started and stopped
 * directly, any other is wrapped in a drawable that rotates it about its centre, swapped into the
 * top slot and turned by an endlessly repeating animator. The subclass must set mCompoundDrawable
 * with bounds already set, since the wrapper copies them. stopAnimation cancels the animator and
 * puts the original drawable back.
 */
package com.km.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * 顶部图标可以转动的 TextView（如刷新中的首页图标），子类设置 mCompoundDrawable。
 * 图标本身是动画图时直接播放，否则让图标原地旋转。
 */
public class AnimDrawableTextView extends AppCompatTextView {

    protected Drawable mCompoundDrawable;
    /**
     * Non-null only while a rotation runs; it also guards against starting a second one.
     */
    private ValueAnimator rotateAnimator;

    public AnimDrawableTextView(Context context) {
        super(context);
    }

    public AnimDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始图标动画，已在播放时不重复开始
     */
    public void startAnimation() {
        if (mCompoundDrawable == null) {
            return;
        }
        if (mCompoundDrawable instanceof Animatable) {
            ((Animatable) mCompoundDrawable).start();
            return;
        }
        // A rotation already running is left alone, so repeated calls do not stack animators.
        if (rotateAnimator != null) {
            return;
        }
        final RotatingDrawable rotating = new RotatingDrawable(mCompoundDrawable);
        // The wrapper carries the original bounds, so the icon keeps its place; the left, right
        // and bottom slots are cleared.
        setCompoundDrawables(null, rotating, null, null);
        // One linear turn from 0 to 360 degrees every 800 ms, repeating forever, e.g. after 200 ms
        // the icon sits at 90 degrees.
        rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotating.degrees = (float) animation.getAnimatedValue();
                // Redraws each frame so the new angle is painted.
                invalidate();
            }
        });
        rotateAnimator.start();
    }

    /**
     * 停止图标动画，图标回到原来的角度
     */
    public void stopAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
            if (mCompoundDrawable != null) {
                // Puts the unwrapped drawable back, so it is drawn upright again.
                setCompoundDrawables(null, mCompoundDrawable, null, null);
            }
        }
        if (mCompoundDrawable instanceof Animatable && ((Animatable) mCompoundDrawable).isRunning()) {
            ((Animatable) mCompoundDrawable).stop();
        }
        invalidate();
    }

    /**
     * 以自身中心旋转绘制另一个图
     */
    private static class RotatingDrawable extends Drawable {
        private final Drawable inner;
        private float degrees;

        RotatingDrawable(Drawable inner) {
            this.inner = inner;
            setBounds(inner.getBounds());
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // save and restore keep the rotation from affecting later drawing on the same canvas.
            canvas.save();
            canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
            // Copying the bounds on every draw lets a resize of the wrapper reach the inner
            // drawable.
            inner.setBounds(bounds);
            inner.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            inner.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            inner.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return inner.getOpacity();
        }

        @Override
        public int getIntrinsicWidth() {
            return inner.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return inner.getIntrinsicHeight();
        }
    }
}
