/*
 * Draws a triangle bitmap at a horizontal offset, either upright as decoded or flipped upside
 * down. init makes the flipped copy once, using a matrix that negates y. onDraw picks one of the
 * two bitmaps by the flipped flag and centres it on arrowOffset.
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

public class TriangleArrowView extends View {

    private int arrowOffset = 0;
    private Paint paint = null;

    private boolean flipped = false;

    private RectF bounds = null;
    private RectF tempBounds = null;
    private Bitmap triangleBitmap = null;
    private Bitmap flippedBitmap = null;

    public TriangleArrowView(Context context) {
        super(context);
        init(context);
    }

    public TriangleArrowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriangleArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TriangleArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        triangleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ys_pop_home_triangle);

        int width = triangleBitmap.getWidth();
        int height = triangleBitmap.getHeight();
        Matrix m = new Matrix();
        // The matrix keeps x and scales y by -1, a vertical mirror; createBitmap places the
        // mirrored result back at the origin, and filter true smooths it.
        float[] mValues = {1,0,0,
                0,-1,0,
                0,0,1};
        m.setValues(mValues);
        flippedBitmap = Bitmap.createBitmap(triangleBitmap, 0, 0, width, height, m, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flipped) {
            // Subtracting half the width centres the bitmap on arrowOffset, so offset 100 with a
            // 24 px width draws from x 88; the flipped bitmap sits 2 px up and the upright one 2
            // px down.
            canvas.drawBitmap(flippedBitmap, arrowOffset - flippedBitmap.getWidth() / 2, -2, paint);
        } else {
            canvas.drawBitmap(triangleBitmap, arrowOffset - flippedBitmap.getWidth() / 2, 2, paint);
        }
    }

    /**
     * Only sets the flag and calls no invalidate, so the change appears on the next redraw;
     * setArrowOffset behaves the same way.
     */
    public void setUp(boolean up){
        flipped = up;
    }

    public void setArrowOffset(int arrowOffset) {
        this.arrowOffset = arrowOffset;
    }
}
