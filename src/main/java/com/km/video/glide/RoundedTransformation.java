/*
 * Glide bitmap transformation that paints the whole source, unscaled, as an antialiased rounded
 * rectangle. It draws into a pooled or new ARGB_4444 bitmap of the same size. The corner radius is
 * given in dp and turned into pixels once, in the constructor.
 */
package com.km.video.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedTransformation extends BitmapTransformation {
    /**
     * Corner radius in pixels, already multiplied by the display density.
     */
    private float radius = 0f;

    public RoundedTransformation(Context context) {
        // Defaults to a 4 dp corner.
        this(context, 4);
    }

    /**
     * Density comes from the system display metrics, not from the given context. For example, 4 dp
     * at density 3.0 gives a 12 px radius.
     */
    public RoundedTransformation(Context context, int dp) {
        super(context);
        //px = dp * (dpi / 160)
        this.radius = dp * (Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // ARGB_4444 stores 4 bits per channel, which halves memory compared with ARGB_8888 but
        // coarsens colors. Alpha is kept for the transparent corners.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The shader draws the source 1:1 from (0,0), and the rounded rect clips it to the full
        // bitmap size with the pixel radius.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Appends the rounded pixel radius, so 12.0 px gives the class name followed by "12".
        // Radii that round alike, such as 9.6 and 10.4, share one cache key.
        return getClass().getName() + Math.round(radius);
    }
}
