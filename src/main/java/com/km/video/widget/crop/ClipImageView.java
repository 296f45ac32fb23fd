/*
 * Shows an image behind a full-width crop window whose height follows a w:h ratio (16:9 by
 * default) and is centred vertically. One Matrix holds the whole image transform. resetMatrix
 * scales the image so it just covers the window and centres it. Pinch and drag then edit that
 * matrix, fixBounds shifts it so no gap shows inside the window, and every change is pushed with
 * setImageMatrix. clip() copies the matrix and window, maps the window back into bitmap pixels on
 * a worker thread and cuts that region out.
 */
package com.km.video.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 封面裁剪：图片可双指缩放、单指拖动，裁剪框为全宽、按 setAspectRatio 比例居中。
 * 图片始终铺满裁剪框。
 */
public class ClipImageView extends AppCompatImageView {

    /**
     * Only uniform postScale and postTranslate are applied, so scale X always equals scale Y and
     * there is no rotation.
     */
    private final Matrix matrix = new Matrix();
    private final RectF clipRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScaleGestureDetector scaleDetector;

    private int aspectWidth = 16;
    private int aspectHeight = 9;
    /**
     * Cover scale worked out by resetMatrix and used as the pinch lower bound. It stays 1 until a
     * drawable and a non-empty window are both present.
     */
    private float minScale = 1f;
    /**
     * lastX of -1 means there is no reference point, so the next one-finger move only records the
     * position.
     */
    private float lastX, lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is what makes setImageMatrix take effect; other types recompute
        // their own matrix.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 1dp wide, converted to pixels through the display density.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps zoom-out so the result lands exactly on minScale. For example, scale 0.7,
                // factor 0.8 and minScale 0.6075 give 0.56, so the factor becomes 0.6075/0.7 ≈
                // 0.868. Zoom-in has no upper bound.
                if (scale * factor < minScale) {
                    factor = minScale / scale;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the finger focus can uncover an edge, so the image is pushed back
                // before the matrix is applied.
                fixBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * 裁剪框宽高比 w:h
     */
    public void setAspectRatio(int w, int h) {
        this.aspectWidth = w;
        this.aspectHeight = h;
        // The window must be recomputed before resetMatrix, which reads clipRect.
        updateClipRect();
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipRect();
        resetMatrix();
    }

    private void updateClipRect() {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0, so clipRect keeps its old value (empty at first) and
        // resetMatrix returns early.
        if (w == 0 || h == 0) {
            return;
        }
        // With w=1080, h=1920 and 16:9, the window is 607.5 high with top (1920−607.5)/2 = 656.25.
        float clipHeight = w * aspectHeight / (float) aspectWidth;
        float top = (h - clipHeight) / 2f;
        clipRect.set(0, top, w, top + clipHeight);
    }

    // 缩放到刚好铺满裁剪框并居中
    private void resetMatrix() {
        Drawable d = getDrawable();
        if (d == null || clipRect.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The larger ratio makes the image cover both dimensions. A 2000×1000 image in a
        // 1080×607.5 window gives max(0.54, 0.6075) = 0.6075.
        minScale = Math.max(clipRect.width() / dw, clipRect.height() / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // Centres the scaled image on the window. Continuing the example, the scaled width is
        // 1215, so the x shift is 540 − 607.5 = −67.5.
        matrix.postTranslate(clipRect.centerX() - dw * minScale / 2f, clipRect.centerY() - dh * minScale / 2f);
        setImageMatrix(matrix);
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Assumes a drawable is set; both callers check this first.
     */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    // 图片不能露出裁剪框
    private void fixBounds() {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getImageRect();
        float dx = 0, dy = 0;
        // Only one side per axis can gap, because the scale is never below the cover scale. If
        // left is at 10 against a window left of 0, dx is −10.
        if (rect.left > clipRect.left) {
            dx = clipRect.left - rect.left;
        } else if (rect.right < clipRect.right) {
            dx = clipRect.right - rect.right;
        }
        if (rect.top > clipRect.top) {
            dy = clipRect.top - rect.top;
        } else if (rect.bottom < clipRect.bottom) {
            dy = clipRect.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The detector sees every event, including moves, so it can track pinches; returning true
        // keeps the gesture coming here.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A finger joining or leaving drops the reference point so the remaining finger
                // doesn't make the image jump.
                lastX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with a single pointer while no pinch is in progress.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (lastX >= 0) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        fixBounds();
                        setImageMatrix(matrix);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipRect.isEmpty()) {
            return;
        }
        // 裁剪框外半透明遮罩
        Path path = new Path();
        // With EVEN_ODD the area inside both rectangles is left unfilled, so only the part outside
        // the window is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(clipRect, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        canvas.drawRect(clipRect, borderPaint);
    }

    /**
     * 在子线程裁出框内图片；成功回调在主线程，失败回调在子线程
     */
    public void clip(final ClipCallback callback) {
        final Drawable d = getDrawable();
        // This early failure runs synchronously on the calling thread.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null || clipRect.isEmpty()) {
            callback.onFailure();
            return;
        }
        final Bitmap source = ((BitmapDrawable) d).getBitmap();
        // Copies are taken so later gestures on the UI thread cannot change what the worker reads.
        final Matrix current = new Matrix(matrix);
        final RectF window = new RectF(clipRect);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Matrix inverse = new Matrix();
                    current.invert(inverse);
                    RectF src = new RectF(window);
                    // The inverse matrix takes the window from view coordinates into the
                    // drawable's pixel space.
                    inverse.mapRect(src);
                    int left = Math.max(0, Math.round(src.left));
                    int top = Math.max(0, Math.round(src.top));
                    // Clamps to the bitmap, since rounding or a start at 0 can run past its edge.
                    int width = Math.min(source.getWidth() - left, Math.round(src.width()));
                    int height = Math.min(source.getHeight() - top, Math.round(src.height()));
                    if (width <= 0 || height <= 0) {
                        callback.onFailure();
                        return;
                    }
                    final Bitmap result = Bitmap.createBitmap(source, left, top, width, height);
                    // Success is delivered on the main looper; failures inside the thread are
                    // delivered on the worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onClipped(result);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }).start();
    }

    /**
     * onFailure may arrive on the caller's thread or a worker thread; onClipped arrives on the
     * main thread.
     */
    public interface ClipCallback {
        void onClipped(Bitmap bitmap);

        void onFailure();
    }
}
