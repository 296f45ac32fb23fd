/*
 * Indeterminate spinner drawn as one stroked arc that grows, shrinks and spins on every frame.
 * onMeasure derives the centre and radius from the measured width. onDraw advances the arc's start
 * and sweep, steps the colour through a five-phase RGB cycle in gradient mode, rotates the canvas
 * and calls invalidate() so drawing repeats. All animation state lives in int fields changed once
 * per onDraw, so the speed follows the frame rate, not elapsed time.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.km.video.R;

public class MaterialCircleView extends View {
    private int circleColor, circleWidth;
    private Paint paint;
    private int width, height;
    private int arcRadius;
    private int centerX, centerY;

    /**
     * Degrees added to the canvas rotation each frame; rotation grows without bound.
     */
    private int rotateStep = 4;
    private int rotation = 0;
    /**
     * arcStart and sweepAngle, in degrees, describe the arc; baseAngle marks where the current
     * grow-and-chase cycle began.
     */
    private int baseAngle = 0;
    private int arcStart = 0;
    private int sweepAngle = 120;


    /**
     * Start colour for gradient mode: pure blue, the same colour phase 4 ends on.
     */
    private int red = 0;
    private int green = 0;
    private int blue = 255;

    /**
     * animStep % 5 picks the gradient phase; colorStep is how far a channel moves per frame.
     */
    int animStep = 0;
    private int colorStep = 2;

    private boolean gradient;


    public MaterialCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialCircleView(Context context) {
        this(context, null);
    }

    public MaterialCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = null;

        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialCircleView, 0, defStyleAttr);
            setbGradient(typedArray.getBoolean(R.styleable.MaterialCircleView_bGradient, false));
            // Defaults when the attributes are absent: a fixed colour and a stroke 5 pixels wide,
            // since getDimensionPixelSize returns its default as is.
            circleColor = typedArray.getColor(R.styleable.MaterialCircleView_circleColor, Color.parseColor("#ff7701"));
            circleWidth = typedArray.getDimensionPixelSize(R.styleable.MaterialCircleView_circleWidth, 5);

        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        this.paint = new Paint();
        // In gradient mode the paint starts at the blue of the cycle and circleColor is not used.
        if (isGradient()) {
            paint.setColor(Color.rgb(red, green, blue));
        } else {
            paint.setColor(circleColor);
        }
        paint.setAntiAlias(true);
        paint.setStrokeWidth(circleWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Set the background to be transparent
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerX = width / 2;
        centerY = height / 2;
        // The radius leaves one stroke width of margin on each side and ignores height. Width 100,
        // stroke 5: radius (100 - 10) / 2 = 45.
        arcRadius = (width - circleWidth * 2) / 2;
    }

    private void updateColor() {
        if (isGradient()) {
            // Each phase moves one or two channels by colorStep until the leading channel
            // overshoots, then clamps and advances. With colorStep 2, phase 0 takes 128 frames:
            // green goes 0, 2, ..., 254, 256 and clamps to 255.
            switch (((animStep) % 5)) {
                case 0:
                    // (0, 0, 255) -> (0, 255, 255)
                    green += colorStep;
                    if (green > 255) {
                        green = 255;
                        animStep++;
                    }
                    break;
                case 1:
                    // (0, 255, 255) -> (255, 0, 255)
                    red += colorStep;
                    green -= colorStep;
                    if (red > 255) {
                        red = 255;
                        green = 0;
                        animStep++;
                    }
                    break;
                case 2:
                    // (255, 0, 255) -> (255, 0, 0)
                    blue -= colorStep;
                    if (blue < 0) {
                        blue = 0;
                        animStep++;
                    }
                    break;
                case 3:
                    // (255, 0, 0) -> (0, 255, 0)
                    red -= colorStep;
                    green += colorStep;
                    if (red < 0) {
                        red = 0;
                        green = 255;
                        animStep++;
                    }
                    break;
                case 4:
                    // (0, 255, 0) -> (0, 0, 255)
                    green -= colorStep;
                    blue += colorStep;
                    if (green < 0) {
                        green = 0;
                        blue = 255;
                        animStep++;
                    }
                    break;
                default:
                    break;
            }
            paint.setColor(Color.rgb(red, green, blue));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Growth: while arcStart sits at baseAngle the sweep widens 6 degrees per frame; from 120
        // it reaches 282 on the 27th frame, which starts the chase below in that same frame.
        if (arcStart == baseAngle) {
            sweepAngle += 6;
        }

        // Chase: the start advances 6 degrees per frame while the sweep shrinks by 6 until it is
        // no longer above 20, so the tail catches up to the head.
        if (sweepAngle >= 280 || arcStart > baseAngle) {
            arcStart += 6;
            if (sweepAngle > 20) {
                sweepAngle -= 6;
            }
        }

        // Once the start is more than 280 degrees past baseAngle, that point becomes the new base
        // and the sweep restarts at 20, so the next frame grows again.
        if (arcStart > baseAngle + 280) {
            baseAngle = arcStart;
            arcStart = baseAngle;
            sweepAngle = 20;
        }

        int cx = centerX;
        int cy = centerY;

        updateColor();

        rotation += rotateStep;

        // The accumulated rotation spins the whole arc a further 4 degrees per frame around the
        // centre, on top of its own start movement.
        canvas.rotate(rotation, cx, cy);

        RectF oval = new RectF(cx - arcRadius, cy - arcRadius, cx + arcRadius,
                cy + arcRadius);
        canvas.drawArc(oval, arcStart, sweepAngle, false, paint);

        // Requesting a redraw from onDraw keeps the animation running for as long as the view
        // keeps being drawn.
        invalidate();
    }

    /**
     * Converts dp to pixels and truncates: 10 dp at density 1.5 gives 15.
     */
    public static int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    public boolean isGradient() {
        return gradient;
    }

    /**
     * After construction the flag is read only by updateColor, so turning it on later leaves the
     * paint's colour as set until the next frame's update.
     */
    public void setbGradient(boolean bGradient) {
        this.gradient = bGradient;
    }
}
