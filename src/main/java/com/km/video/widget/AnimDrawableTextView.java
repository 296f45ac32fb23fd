package com.km.video.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 顶部图标可以是动画图的 TextView，子类设置 mCompoundDrawable
 */
public class AnimDrawableTextView extends AppCompatTextView {

    protected Drawable mCompoundDrawable;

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
     * 停止图标动画，图标回到第一帧
     */
    public void stopAnimation() {
        if (mCompoundDrawable instanceof Animatable && ((Animatable) mCompoundDrawable).isRunning()) {
            ((Animatable) mCompoundDrawable).stop();
            mCompoundDrawable.setLevel(0);
            invalidateDrawable(mCompoundDrawable);
        }
    }
}
