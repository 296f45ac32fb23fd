/*
 * Text view whose top compound drawable can run as an animation while the view is selected, and
 * whose label switches between two fixed strings when selection changes. measureText, run after
 * inflation, caches the text size and captures the top drawable; startAnimation and stopAnimation
 * toggle that drawable through the paused flag, and invalidateDrawable repaints only its area.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.km.video.R;

import java.lang.reflect.Method;

public class RefreshTextView extends TextView {
    int textHeight;
    Drawable compoundDrawable = null;
    int textWidth;
    int drawableOffsetX = 0;
    int drawableOffsetY = 0;
    boolean paused = true;
    private Paint paint;

    public RefreshTextView(Context context) {
        super(context);
        initPaint();
    }

    public RefreshTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RefreshTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.size_14));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        measureText();
    }

    /**
     * Bounds are measured before the paint's colour and size are taken from the view, so they use
     * whatever size the paint already had. Index 1 of getCompoundDrawables is the top drawable,
     * captured only while none is held yet.
     */
    private void measureText() {
        String textStr = super.getText().toString();
        Rect bounds = new Rect();
        getPaint().getTextBounds(textStr, 0, textStr.length(), bounds);
        getPaint().setColor(getTextColors().getDefaultColor());
        getPaint().setTextSize(getTextSize());
        textWidth = bounds.width();
        textHeight = bounds.height();

        if (compoundDrawable == null) {
            compoundDrawable = getCompoundDrawables()[1];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        Rect bounds = drawable.getBounds();

        int dx = 0;
        int dy = 0;
        if (drawable == compoundDrawable) {
            dx = drawableOffsetX;
            dy = drawableOffsetY;
        }

        // Repaints the drawable's bounds grown by 2 px on each side, shifted by the offsets only
        // for the captured drawable; bounds (10, 0, 50, 40) with zero offsets invalidate (8, -2,
        // 52, 42).
        invalidate(
                bounds.left + dx - 2,
                bounds.top + dy - 2,
                bounds.right + dx + 2,
                bounds.bottom + dy + 2);
    }

    public void startAnimation() {
        // Runs only from the paused state and while selected, so repeated calls do not restart a
        // running animation.
        if (paused && isSelected() && compoundDrawable != null && compoundDrawable instanceof Animatable) {
            try {
                Class clz = compoundDrawable.getClass();
                // getDeclaredMethod finds only methods declared by the drawable's own class; if
                // the lookup or call fails, the trace is printed and the animation still starts.
                Method m = clz.getDeclaredMethod("setFramesDuration", int.class);
                m.invoke(compoundDrawable, 30);
            } catch (Exception e) {
                e.printStackTrace();
            }
            paused = false;
            ((Animatable) compoundDrawable).start();
        }
    }

    public void stopAnimation() {
        // Mirrors startAnimation: only a running drawable is stopped, and paused is set first so
        // further calls do nothing.
        if (!paused && compoundDrawable != null && compoundDrawable instanceof Animatable) {
            paused = true;
            ((Animatable) compoundDrawable).stop();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        try {
            // super runs first so isSelected already returns the new state when the label is
            // chosen.
            if (isSelected()) {
                setText("刷新");
            } else {
                setText("首页");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
