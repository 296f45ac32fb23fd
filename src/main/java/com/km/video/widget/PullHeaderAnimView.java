/*
 * Pull-to-refresh header graphic built from two bitmaps, the whippletree image drawn directly
 * above a background image, each placed by its own Matrix. onMeasure centres the pair and fixes
 * the pivot at the background's top-left corner; reset() puts both back at rest. Each
 * rotateForward or rotateBack call tilts them one step around that pivot, the whippletree at twice
 * the background's rate. The caller drives the motion by repeated calls, and angle with atMaxAngle
 * tracks how far it has tilted.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.km.video.R;

public class PullHeaderAnimView extends View {
    private Bitmap whippletreeBitmap;
    private Bitmap bgBitmap;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;
    private Matrix whippletreeMatrix, bgMatrix;

    private int originX = 0;
    private int originY = 0;

    private int pivotX = 0;
    private int pivotY = 0;

    /**
     * angle counts background degrees tilted from rest, moved by angleStep per call toward
     * maxAngle; atMaxAngle is set once a forward call finds the limit reached.
     */
    int maxAngle = 30;
    float angle = 0f;
    float angleStep = 0.8f;
    boolean atMaxAngle = false;

    private int whippletreeWidth = 0;
    private int whippletreeHeight = 0;
    private int bgHeight = 0;
    private int totalHeight = 0;


    public PullHeaderAnimView(Context context) {
        super(context);
        initView();
    }

    public PullHeaderAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullHeaderAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        bgMatrix = new Matrix();
        whippletreeMatrix = new Matrix();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Both bitmaps are decoded once and their sizes cached, since the placement maths in
        // onMeasure depends on them.
        whippletreeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ys_loading_battledore_whippletree);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ys_loading_battledore_bg);

        whippletreeWidth = whippletreeBitmap.getWidth();
        whippletreeHeight = whippletreeBitmap.getHeight();
        bgHeight = bgBitmap.getHeight();

        totalHeight = whippletreeHeight + bgHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        originX = getMeasuredWidth() / 2 - whippletreeWidth / 2;
        // originY is the background's top and the whippletree's bottom. View height 200,
        // whippletree 40, background 60: originY = (200 - 100) / 2 + 40 = 90.
        originY = (getMeasuredHeight() - totalHeight) / 2 + whippletreeHeight;
        pivotX = originX;
        pivotY = originY;

        // Matrices are reset only when the measured width exceeds the whippletree width and the
        // header is at rest, so a re-measure mid-tilt keeps the current rotation.
        if (originX > 0 && angle == 0) {
            reset();
        }
    }

    public void reset() {
        angle = 0;
        atMaxAngle = false;
        whippletreeMatrix.reset();
        bgMatrix.reset();

        // The whippletree sits directly on top of the background, both starting at originX.
        whippletreeMatrix.postTranslate(originX, originY - whippletreeHeight);
        bgMatrix.postTranslate(originX, originY);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(whippletreeBitmap, whippletreeMatrix, paint);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, bgMatrix, paint);
        canvas.setDrawFilter(drawFilter);
    }

    public void rotateBack() {
        if (angle <= 0) {
            atMaxAngle = false;
        }else {
            // angle drops by the step's magnitude, while the turn uses the signed step, positive
            // here to undo rotateForward's negative turns.
            angle -= Math.abs(angleStep);
            whippletreeMatrix.postRotate(angleStep * 2, pivotX, pivotY);
            bgMatrix.postRotate(angleStep, pivotX, pivotY);
        }
        invalidate();
    }

    public void rotateForward() {
        // The limit is checked before stepping, so angle can end slightly past maxAngle: with step
        // 0.8 it goes from about 29.6 to 30.4, and only the following call sets atMaxAngle.
        if (angle >= maxAngle) {
            atMaxAngle = true;
        } else {
            angle += Math.abs(angleStep);
            // Negative angles turn counter-clockwise on screen; the whippletree turns twice as far
            // as the background, 1.6 versus 0.8 degrees per step.
            whippletreeMatrix.postRotate(-angleStep * 2, pivotX, pivotY);
            bgMatrix.postRotate(-angleStep, pivotX, pivotY);
        }
        invalidate();
    }
}
