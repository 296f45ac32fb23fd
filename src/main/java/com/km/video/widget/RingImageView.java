/*
 * ImageView that draws a stroked circle over its image, centred on half the view's width, with a
 * colour and stroke width from XML attributes or the setters.
 */
package com.km.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;

public class RingImageView extends ImageView {
    private int ringColor = 0;
    private int ringWidth = 0;
    private Paint paint = null;

    public RingImageView(Context context) {
        super(context);
        initPaint(context);
    }

    public RingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults: colour -1, which as an ARGB int is opaque white, and a 2 px stroke. The
        // one-argument constructor skips this, leaving both at 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingImageView, 0, 0);
        ringColor = a.getColor(R.styleable.RingImageView_ringColor,-1);
        ringWidth = a.getDimensionPixelSize(R.styleable.RingImageView_ringWidth, 2);
        a.recycle();
        initPaint(context);
    }

    public RingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingImageView, defStyle, 0);
        ringColor = a.getColor(R.styleable.RingImageView_ringColor,-1);
        ringWidth = a.getDimensionPixelSize(R.styleable.RingImageView_ringWidth, 2);
        a.recycle();
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setRingColor(int color){
        // Takes a colour resource id, not a colour value. Neither setter calls invalidate, so a
        // change shows at the next redraw.
        ringColor = getContext().getResources().getColor(color);
    }

    public void setRingWidth(int width){
        // Unlike the XML attribute, this value goes through ScreenUtils.dpToPx before being
        // stored.
        ringWidth = ScreenUtils.dpToPx(getContext(),width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both centre coordinates use half the width, so the ring assumes a square view. The
        // radius is pulled in by half the stroke so its outer edge meets the view edge: width 100,
        // stroke 4 gives radius 48.
        int center = getWidth() /2;
        paint.setColor(ringColor);
        paint.setStrokeWidth(ringWidth);
        canvas.drawCircle(center, center, center-ringWidth/2, paint);
    }
}
