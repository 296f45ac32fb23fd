/*
 * Makes a blurred, downscaled copy of a Glide bitmap resource. The source is drawn shrunk by
 * 1/sampling into a pooled or new ARGB_8888 bitmap, and the cover drawable is painted over it.
 * That bitmap is then blurred with RenderScript on API 18 and up, or with the Java blur otherwise.
 * All constructors end in the four-argument one, and those without a pool take Glide's shared
 * pool. The result goes back to Glide wrapped with that same pool.
 */
package com.km.video.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.km.video.R;
import com.km.video.glide.blur.JavaBlur;
import com.km.video.glide.blur.RenderScriptBlur;

/**
 * Draws the source scaled down by sampling, tints it with the cover drawable, then blurs the
 * result. The string from getId() includes radius and sampling, so instances with other settings
 * return different strings.
 */
public class BlurTransformation implements Transformation<Bitmap> {

    /**
     * Radius used by the constructors that take none. The value is handed unchanged to both blur
     * implementations.
     */
    private static int DEFAULT_RADIUS = 25;
    /**
     * A sampling of 1 keeps the source at full size before blurring.
     */
    private static int DEFAULT_SAMPLING = 1;

    private Context context;
    private BitmapPool bitmapPool;

    private int radius;
    private int sampling;

    public BlurTransformation(Context context) {
        this(context, Glide.get(context).getBitmapPool(), DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(Context context, BitmapPool pool) {
        this(context, pool, DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius) {
        this(context, pool, radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(Context context, int radius) {
        this(context, Glide.get(context).getBitmapPool(), radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        this(context, Glide.get(context).getBitmapPool(), radius, sampling);
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius, int sampling) {
        // Only the application context is kept, and that is what the later resource decode and
        // RenderScript call use, so the caller's context is not held by the transformation.
        this.context = context.getApplicationContext();
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division, so sampling must be at least 1; zero would throw ArithmeticException.
        // For example, a 401x200 source with sampling 4 gives a 100x50 target.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        // Reuses a free pooled bitmap of exactly the scaled size when there is one, and allocates
        // a new one only when the pool returns null.
        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Shrinks all later drawing by 1/sampling, so the source drawn at (0,0) fills the smaller
        // bitmap. With sampling 4, a 400x200 source lands in 100x50.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();

        // Bitmap filtering smooths the downscale instead of dropping pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(source, 0, 0, paint);

        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover);

        // SRC_ATOP draws the cover only where the destination already has alpha, so transparent
        // parts of the source stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Stretches the whole cover image into the rectangle (0,0,scaledWidth,scaledHeight) in the
        // canvas's coordinates, which are still scaled by 1/sampling.
        canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, scaledWidth, scaledHeight), paint);

        paint.setXfermode(null);

        // RenderScript blur is only tried on API 18 and up. If it throws RSRuntimeException, the
        // same bitmap and radius go to the Java blur instead.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                bitmap = RenderScriptBlur.blur(context, bitmap, radius);
            } catch (RSRuntimeException e) {
                bitmap = JavaBlur.blur(bitmap, radius, true);
            }
        } else {
            bitmap = JavaBlur.blur(bitmap, radius, true);
        }

        // Wrapping with the pool lets Glide return the bitmap to that pool when the resource is
        // released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
