/*
 * Draws a white-painted triangle bitmap as a popup pointer, centered horizontally on an x
 * coordinate that the caller sets. init decodes the triangle image once and builds a vertically
 * mirrored copy of it. onDraw then picks one of the two bitmaps according to the direction flag.
 * setUp and setCenterX only store values and don't request a redraw, so new values appear on the
 * next draw pass.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.km.video.R;

public class KmPopupAllowView extends View {

    //中轴线
    private int centerX = 0;
    private Paint paint = null;
    private boolean pointUp = false;

    private RectF bounds = null;
    private RectF altBounds = null;
    //普通绘制
    private Bitmap triangleBitmap = null;
    //翻转的绘制
    private Bitmap flippedBitmap = null;

    public KmPopupAllowView(Context context) {
        super(context);
        init(context);
    }

    public KmPopupAllowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KmPopupAllowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KmPopupAllowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        //创建普通绘制
        triangleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ys_pop_home_triangle);

        //创建翻转的绘制
        int width = triangleBitmap.getWidth();
        int height = triangleBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The matrix scales y by -1 and leaves x unchanged, which mirrors the image vertically.
        // createBitmap with this matrix gives a bitmap of the same width and height, turned upside
        // down.
        matrix.setValues(new float[]{
                1, 0, 0,
                0, -1, 0,
                0, 0, 1
        });
        flippedBitmap = Bitmap.createBitmap(triangleBitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both bitmaps are the same width, so subtracting half of it puts the image's center on
        // centerX. For example, centerX 100 with a 20px bitmap draws from x 90. The flipped image
        // is drawn 2px higher and the normal one 2px lower.
        if (pointUp) {
            canvas.drawBitmap(flippedBitmap, centerX - (flippedBitmap.getWidth() / 2), -2, paint);
        } else {
            canvas.drawBitmap(triangleBitmap, centerX - (flippedBitmap.getWidth() / 2), 2, paint);
        }
    }

    //设置方向
    public void setUp(boolean up) {
        this.pointUp = up;
    }

    //设置位置
    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }
}
