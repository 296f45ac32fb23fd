/*
 * Draws an emoticon drawable inside text, scaled to a fixed height and centered within a given
 * container height. getDrawable loads and sizes the drawable once. draw fetches it through
 * getCachedDrawable and translates the canvas before drawing.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * 表情Span
 */
public class EmoticonSpan extends DynamicDrawableSpan {

    private Drawable drawable;
    private Context context;
    private int resId;
    private int size;
    private int containerHeight;

    private int width;
    private int height;
    private int verticalOffset;

    private WeakReference<Drawable> drawableRef;

    public EmoticonSpan(Context context, int resourceId, int size, int mode, int containerHeight) {
        super(mode);
        this.context = context;
        this.resId = resourceId;
        this.size = size;
        this.width = this.height = size;
        this.containerHeight = containerHeight;
    }

    @Override
    public Drawable getDrawable() {
        // Loaded only once; a failed load leaves drawable null, so a later call tries again.
        if (null == drawable) {
            try {
                drawable = ContextCompat.getDrawable(context, resId);
                height = size;
                // Width keeps the image's aspect ratio at the target height: size 48 with a 64x32
                // image gives 48 * 64 / 32 = 96.
                width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(); 
                
                // With containerHeight 60 and height 48 the offset is 6, so the bounds become (0,
                // 6, 96, 54).
                verticalOffset = (containerHeight - height) / 2;

                drawable.setBounds(0, verticalOffset, width, verticalOffset + height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // Default placement puts the drawable's bottom bound on the bottom of the line.
        int transY = bottom - b.getBounds().bottom;

        if (mVerticalAlignment == ALIGN_BASELINE) {
            // 在行内垂直居中
            transY = (bottom - top) / 2 + top
                    - (b.getBounds().bottom - b.getBounds().top) / 2
                    - verticalOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        // Falls back to getDrawable, which returns its own cached instance after the first
        // successful load.
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

}
