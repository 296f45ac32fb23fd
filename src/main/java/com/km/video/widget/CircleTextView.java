/*
 * A TextView drawn on top of a circle. onMeasure makes the view square using the measured width.
 * onDraw paints a filled circle in the select colour when selected and a grey outline otherwise,
 * then draws the text over it. setSelected also switches the text between white and grey to match.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 圆形文字标签：选中时用选中色填充圆，未选中时只画圆边
 */
public class CircleTextView extends AppCompatTextView {

    private static final int STROKE_COLOR = 0xffdddddd;
    private static final int TEXT_COLOR = 0xff666666;

    private Paint paint;
    private int selectColor = 0xffffc51f;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke width equals the display density, and onDraw subtracts it from the radius.
        // Example: density 3 and a 90-pixel view give radius 42.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setTextColor(TEXT_COLOR);
    }

    public void setSelectColor(int color) {
        this.selectColor = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? Color.WHITE : TEXT_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 以宽为直径画成正圆
        int size = getMeasuredWidth();
        // The measured text height is discarded, so a wide label makes a larger circle.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        // The paint's style and colour are reset on every draw because one paint serves both
        // states.
        if (isSelected()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selectColor);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(STROKE_COLOR);
        }
        canvas.drawCircle(cx, cy, radius, paint);
        // The text is drawn after the circle so it sits on top.
        super.onDraw(canvas);
    }
}
