/*
 * Static helpers that start Glide requests into ImageViews, each with its own disk-cache strategy,
 * placeholder and error image, crop, animation and target type. All requests go through the
 * application context, so they are not tied to an activity's lifecycle. loadBitmapAsync instead
 * blocks on a background executor and posts its result through a main-looper Handler. The other
 * helpers round a bitmap's corners, pause and resume the application-level request manager, and
 * clear or trim Glide's memory cache.
 */
package com.km.video.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.km.video.R;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.VideoSizeUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Glide加载封装类.
 * <p/>
 */
public class GlideLoader {

  /**
   * Callback from loadBitmapAsync, always run on the main looper. There the imageFile argument is
   * always null.
   */
  public interface BitmapLoadCallback {
    void onLoaded(File imageFile, Bitmap bitmap);
    void onError();
  }
  
  /**
   * Notified by the listener loaders only after the target has already updated the ImageView.
   */
  public interface LoadStateListener {
      void onResourceReady ();
      void onLoadFailed ();
  }

  /**
   * Every loader is gated by Util.isOnMainThread(). When it returns false, no request is made and the view keeps
   * its current content.
   */
  public static void loadImage(Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (Util.isOnMainThread()) {
      // asBitmap decodes a still bitmap even for animated sources. RESULT caches the transformed
      // image on disk, and the default image serves as both placeholder and error.
      Glide.with(context.getApplicationContext()).load(uri).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).error(defaultImgResId)
          .placeholder(defaultImgResId).centerCrop().animate(R.anim.ly_fade_in_fast)
          .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView));
    }
  }
  
  public static void loadImageDirect (Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (Util.isOnMainThread()) {
      // Unlike loadImage, this omits asBitmap and goes straight into the view, so Glide's drawable
      // request decides the decoded type.
      Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).error(defaultImgResId) .placeholder(defaultImgResId).centerCrop()
          .animate(R.anim.ly_fade_in_fast).into(imageView);
    }
  }

  public static void loadImage(Context context, ImageView imageView, String url, int defaultImgResId) {
    if (Util.isOnMainThread()) {
      Glide.with(context.getApplicationContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).error(defaultImgResId)
          .placeholder(defaultImgResId).centerCrop().animate(R.anim.ly_fade_in_fast)
          .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView));
    }
  }

  public static void loadImage(Context context, ImageView imageView, Uri uri) {
    if (Util.isOnMainThread()) {
      // No placeholder or error image is set for this overload.
      Glide.with(context.getApplicationContext()).load(uri).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
          .animate(R.anim.ly_fade_in_fast).centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView));
    }
  }

  public static void loadImageOrGif(Context context, ImageView imageView, String url, int defaultImgResId) {
    if (Util.isOnMainThread()) {
      // Case-sensitive suffix test on the whole string. "a.gif" takes the GIF branch, while
      // "a.GIF" or "a.gif?x=1" do not. A null url throws.
      if (url.toString().endsWith(".gif")) {
        // GIFs cache the source bytes, since frames are decoded from the original data, and skip
        // the fade animation.
        Glide.with(context.getApplicationContext()).load(url).asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().placeholder(defaultImgResId).into(imageView);
      }
      else {
        // Non-GIF images cross-fade in with no crop and no error image.
        Glide.with(context.getApplicationContext()).load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().placeholder(defaultImgResId).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
      }

    }
  }

  public static void loadUriOrGif(Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (Util.isOnMainThread()) {
      // Same suffix test as the String overload, applied to the Uri's string form.
      if (uri.toString().endsWith(".gif")) {
        Glide.with(context.getApplicationContext()).load(uri).asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().placeholder(defaultImgResId).into(imageView);
      }
      else {
        Glide.with(context.getApplicationContext()).load(uri)
            .diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().centerCrop().placeholder(defaultImgResId).error(defaultImgResId).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
      }
    }
  }

  public static void loadImageNoFade(Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (Util.isOnMainThread()) {
      // Cross-fades and center-crops, with the default image as both placeholder and error.
      Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().centerCrop().placeholder(defaultImgResId).error(defaultImgResId).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
    }
  }

  public static void loadResource(Context context, ImageView imageView, int resourceId) {
    if (Util.isOnMainThread()) {
      // Center-cropped with no animation.
      Glide.with(context.getApplicationContext()).load(resourceId)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().centerCrop().into(imageView);
    }
  }
  
  public static void loadResourceNoFade(Context context, ImageView imageView, int resourceId) {
    if (Util.isOnMainThread()) {
      // With no explicit transformation, Glide picks the crop from the ImageView's scale type.
      Glide.with(context.getApplicationContext()).load(resourceId)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(imageView);
    }
  }

  public static void loadImageOrGif(Context context, ImageView imageView, Uri uri) {
    if (Util.isOnMainThread()) {
      if (uri.toString().endsWith(".gif")) {
        // Neither branch of this overload sets a placeholder or error image.
        Glide.with(context.getApplicationContext()).load(uri).asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().centerCrop().into(imageView);
      }
      else {
        Glide.with(context.getApplicationContext()).load(uri)
            .diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().centerCrop().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
      }
    }
  }

  public static void loadBlurredImage(Context context, ImageView imageView, Uri uri, int radius,
                                      int defaultImgResId) {
    if (Util.isOnMainThread()) {
      // Both branches apply the same BlurTransformation and differ only in caching: SOURCE for
      // ".gif" uris, RESULT otherwise. The transformation's id holds the radius, so equal radii
      // reuse cached results.
      if (uri.toString().endsWith(".gif")) {
        Glide.with(context.getApplicationContext()).load(uri)
            .bitmapTransform(new BlurTransformation(context.getApplicationContext(), radius))
            .placeholder(defaultImgResId).error(defaultImgResId)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.HIGH).dontAnimate().into(imageView);
      }
      else {
        Glide.with(context.getApplicationContext()).load(uri)
            .bitmapTransform(new BlurTransformation(context.getApplicationContext(), radius))
            .placeholder(defaultImgResId).error(defaultImgResId)
            .diskCacheStrategy(DiskCacheStrategy.RESULT).priority(Priority.HIGH).dontAnimate().into(imageView);
      }
    }
  }

  public static void loadBlurredResource(Context context, ImageView imageView, int resourceId, int radius) {
    if (Util.isOnMainThread()) {
      // Unlike loadBlurredImage, this cross-fades in and sets no placeholder.
      Glide.with(context.getApplicationContext()).load(resourceId)
          .bitmapTransform(new BlurTransformation(context.getApplicationContext(), radius)).diskCacheStrategy(DiskCacheStrategy.RESULT)
          .priority(Priority.HIGH).crossFade().into(imageView);
    }
  }

  public static void loadImageWithPlaceholder(Context context, ImageView imageView, Uri uri, int resourceId) {
    if (Util.isOnMainThread()) {
      // No crop or error image, only the placeholder and a cross-fade.
      Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(resourceId).crossFade().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
    }
  }
  
  public static void loadImageWithListener (Context context, ImageView imageView, Uri uri, final LoadStateListener listener) {
      if (Util.isOnMainThread()) {
          Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
              @Override
              public void onResourceReady (com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                  // super runs first, so the view already shows the image when the listener hears
                  // about it. A null listener is allowed.
                  super.onResourceReady(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void onLoadFailed (Exception e, Drawable errorDrawable) {
                  // super lets the target show any error drawable before the listener is told.
                  super.onLoadFailed(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  public static void loadImageWithListener (Context context, ImageView imageView, Uri uri, 
          int defaultImgResId, final LoadStateListener listener) {
      if (Util.isOnMainThread()) {
          // Same as the four-argument overload, plus a placeholder while loading.
          Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(defaultImgResId).dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
              @Override
              public void onResourceReady (com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                  super.onResourceReady(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void onLoadFailed (Exception e, Drawable errorDrawable) {
                  super.onLoadFailed(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  public static void loadImageWithListener2 (Context context, ImageView imageView, Uri uri, final LoadStateListener listener) {
      if (Util.isOnMainThread()) {
          // Same listener wiring, with the image center-cropped.
          Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
              @Override
              public void onResourceReady (com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                  super.onResourceReady(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void onLoadFailed (Exception e, Drawable errorDrawable) {
                  super.onLoadFailed(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  public static void loadImageWithPlaceholderListener(Context context, ImageView imageView, Uri uri, int placeHolderResId, final LoadStateListener listener) {
      if (Util.isOnMainThread()) {
          // Fades in, and shows placeholderResId both while loading and on failure before
          // notifying the listener.
          Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).animate(R.anim.ly_fade_in_fast).placeholder(placeHolderResId) .error(placeHolderResId).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
              @Override
              public void onResourceReady (com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                  super.onResourceReady(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void onLoadFailed (Exception e, Drawable errorDrawable) {
                  super.onLoadFailed(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }

  public static void loadImageWithListener3 (Context context, ImageView imageView, Uri uri, final LoadStateListener listener) {
      if (Util.isOnMainThread()) {
          // Same request and listener wiring as loadImageWithListener2.
          Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
              @Override
              public void onResourceReady (com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                  super.onResourceReady(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void onLoadFailed (Exception e, Drawable errorDrawable) {
                  super.onLoadFailed(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  /**
   * Applies CircleTransformation, so the image comes out as a circle.
   */
  public static void loadCircleImage(Context context, ImageView imageView, Uri uri, int resourceId) {
    if (Util.isOnMainThread()) {
      // High priority puts this ahead of normal requests in Glide's queue. CircleTransformation
      // crops to the centered square itself.
      Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.RESULT).priority(Priority.HIGH).centerCrop()
          .placeholder(resourceId).transform(new CircleTransformation(context))
          .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
    }
  }

  /**
   * Same as loadCircleImage, but DiskCacheStrategy.NONE writes nothing to disk.
   */
  public static void loadCircleImageNoCache(Context context, ImageView imageView, Uri uri, int resourceId) {
    if (Util.isOnMainThread()) {
      Glide.with(context.getApplicationContext()).load(uri)
          .diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH).centerCrop()
          .placeholder(resourceId).transform(new CircleTransformation(context))
          .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView));
    }
  }
  // load a Bitmap in the background and deliver the result on the main thread
  public static void loadBitmapAsync(final Context context, final String url,final BitmapLoadCallback callback) {
	  // Runs on a cached executor thread because get() blocks until decoding ends. Every outcome
	  // posts exactly one callback to the main looper, and the callback is null-checked inside
	  // each posted runnable.
	  ExecutorUtils.executeCached(new Runnable() {
		  public void run() {
			  try {
				  if (!TextUtils.isEmpty(url)) {
					  // Off the main thread Glide.with falls back to the application-level
					  // manager. The bitmap is requested at screen width by video height.
					  final Bitmap bitmap = Glide.with(context).load(url).asBitmap().into(ScreenUtils.getScreenWidth(context), VideoSizeUtils.getVideoHeight(context)).get();
					  if (bitmap != null) {
						  new Handler(context.getMainLooper()).post(new Runnable() {
							  @Override
							  public void run() {
								  if (callback != null) {
									  callback.onLoaded(null, bitmap);
								  }
							  }
						  });
					  } else {
						  new Handler(context.getMainLooper()).post(new Runnable() {
							  @Override
							  public void run() {
								  if (callback != null) {
									  callback.onError();
								  }
							  }
						  });
					  }
				  } else {
					  // A null or empty url is reported as an error without starting a request.
					  new Handler(context.getMainLooper()).post(new Runnable() {
						  @Override
						  public void run() {
							  if (callback != null) {
								  callback.onError();
							  }
						  }
					  });
				  }
			  } catch (Exception e) {
				  // Failures from get(), such as ExecutionException or InterruptedException,
				  // become onError, and the stack trace is printed after posting.
				  new Handler(context.getMainLooper()).post(new Runnable() {
					  @Override
					  public void run() {
						  if (callback != null) {
							  callback.onError();
						  }
					  }
				  });
				  e.printStackTrace();
			  } 
		  }
	  });
  }
  
  /**
   * Returns a new bitmap with rounded corners, or null if anything throws; for example, a null
   * bitmap ends in the catch. The source bitmap is not changed.
   */
  public static Bitmap createRoundedBitmap(Bitmap bitmap, float cornerRadius) {
    Bitmap output = null;
    try {
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      // Only this color's full alpha matters, because SRC_IN keeps the destination's alpha and
      // takes its color from the bitmap drawn next.
      final int color = 0xff424242;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      final RectF rectF = new RectF(rect);
      final float roundPx = cornerRadius;
      paint.setAntiAlias(true);
      // Clears the new bitmap to fully transparent, so pixels outside the rounded shape stay
      // transparent.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(color);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
      // SRC_IN keeps the bitmap only where the round rect was drawn. With cornerRadius 10 on
      // 100x100, each corner loses a 10 px arc.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);
    } catch (Exception e) {
      e.printStackTrace();
      output = null;
    }
    return output;
  }

  /**
   * Blocks until the future finishes and returns its file, passing on the future's checked
   * exceptions.
   */
  private static File getCachedFile(com.bumptech.glide.request.FutureTarget<File> target) throws InterruptedException, ExecutionException {
    return target.get();
  }

  /**
   * Reports whether the application-level RequestManager is paused, which is the state
   * pauseRequests and resumeRequests switch.
   */
  public static boolean hasImageCache(Context context) {
    if (Util.isOnMainThread()) {
      // Returns false without asking the RequestManager when Util.isOnMainThread() is false.
      return Glide.with(context.getApplicationContext()).isPaused();
    }
    return false;
  }

  public static void pauseRequests(Context context) {
    if (Util.isOnMainThread()) {
      // Pauses requests on the application-level manager that all the loaders above use.
      // resumeRequests undoes it.
      Glide.with(context.getApplicationContext()).pauseRequests();
    }
  }

  public static void resumeRequests(Context context) {
    if (Util.isOnMainThread()) {
      Glide.with(context.getApplicationContext()).resumeRequests();
    }
  }

  /**
   * The memory methods below are not gated by Util.isOnMainThread(), and they call Glide.get rather than Glide.with.
   */
  public static void clearMemory(Context context) {
    Glide.get(context.getApplicationContext()).clearMemory();
  }

  public static void trimMemoryCache(Context context) {
    // Empties the memory caches completely, the same call clearMemory makes.
    Glide.get(context.getApplicationContext()).clearMemory();
  }


  public static void trimMemory(Context context, int level) {
    // Passes the onTrimMemory level to Glide, which decides how much of the memory cache and
    // bitmap pool to drop.
    Glide.get(context.getApplicationContext()).trimMemory(level);
  }
}
