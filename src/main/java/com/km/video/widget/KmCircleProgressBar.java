/*
 * A view that draws a circular progress ring: first a full track circle, then an arc whose sweep
 * is the share of progress in max. Colors, max and sizes come from XML attributes read in the
 * constructor. setProgress clamps the value and requests a redraw.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.km.video.R;

public class KmCircleProgressBar extends View {
    public static final int MODE_STROKE = 0;
    public static final int MODE_FILL = 1;

    private Paint paint = new Paint();

    private int max;
    public int progress;
    private int trackColor;
    private int progressColor;
    private int endColor;

    private float radius;
    private float strokeWidth;
    private boolean isRounded;


    public KmCircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into R.styleable.CustomProgressBar, so each index must
        // match that array's order; the second argument of each call is the default used when the
        // attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        max = array.getInteger(5, 100);
        trackColor = array.getColor(1, Color.GRAY);
        progressColor = array.getColor(0, Color.BLUE);
        endColor = array.getColor(4, Color.GREEN);
        radius=array.getDimension(3,55f);
        strokeWidth=array.getDimension(2,5f);
        isRounded=array.getBoolean(6,true);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; //获取到圆心的坐标
        // The ring is sized from the width alone and inset by half the stroke so the stroke stays
        // inside the view: a width of 120 and a stroke of 10 give centre 60 and radius 55.
        float radius = centre - strokeWidth / 2;
        //设置画轨道环
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环
        //进度环所在的矩形区域
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        //设置进度环的颜色
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        //设置四周没有棱角
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Start angle 90 is the bottom of the circle because Android angles run clockwise from the
        // right; with integer math, progress 25 of max 100 gives 9000 / 100 = 90 degrees of sweep.
        canvas.drawArc(oval, 90, (progress * 360) / max, false, paint); //360 * progress/max这里的比例表示进度条在360度范围内的进度值
    }

    /**
     * Negative values throw and values above max are clamped to max; postInvalidate may be called
     * off the UI thread. Writing the public progress field directly skips both the clamp and the
     * redraw request.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("进度progress不能小于0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }


}
