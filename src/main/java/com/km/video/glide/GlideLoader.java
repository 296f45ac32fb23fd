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
import com.bumptech.glide.i.i;
import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.km.video.config.ResourceIds;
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
   * loadBitmapAsync delivers these on the main looper and always passes null for imageFile.
   */
  public interface BitmapLoadCallback {
    void onLoaded(File imageFile, Bitmap bitmap);
    void onError();
  }
  
  /**
   * Each load method calls these after the superclass callback has returned. A null listener is
   * allowed.
   */
  public interface LoadStateListener {
      void onResourceReady ();
      void onLoadFailed ();
  }

  /**
   * Every loader is gated by i.c(). When it returns false, no request is made and the view keeps
   * its current content.
   */
  public static void loadImage(Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri).j().a(DiskCacheStrategy.RESULT).d(defaultImgResId)
          .b(defaultImgResId).f().a(ResourceIds.AnimIds.ly_fade_in_fast)
          .b(new com.bumptech.glide.g.b.c(imageView));
    }
  }
  
  public static void loadImageDirect (Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).j(defaultImgResId) .d(defaultImgResId).d()
          .c(ResourceIds.AnimIds.ly_fade_in_fast).a(imageView);
    }
  }

  public static void loadImage(Context context, ImageView imageView, String url, int defaultImgResId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(url).j().a(DiskCacheStrategy.RESULT).d(defaultImgResId)
          .b(defaultImgResId).f().a(ResourceIds.AnimIds.ly_fade_in_fast)
          .b(new com.bumptech.glide.g.b.c(imageView));
    }
  }

  public static void loadImage(Context context, ImageView imageView, Uri uri) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri).j().a(DiskCacheStrategy.RESULT)
          .a(ResourceIds.AnimIds.ly_fade_in_fast).f().b(new com.bumptech.glide.g.b.c(imageView));
    }
  }

  public static void loadImageOrGif(Context context, ImageView imageView, String url, int defaultImgResId) {
    if (i.c()) {
      // The check is a case-sensitive suffix match, so ".GIF" or a URL with a query string takes
      // the static branch. url must be non-null.
      if (url.toString().endsWith(".gif")) {
        // DiskCacheStrategy.SOURCE keeps the original bytes, while the other branch's RESULT keeps
        // the transformed output.
        l.c(context.getApplicationContext()).a(url).p()
            .a(DiskCacheStrategy.SOURCE).g().d(defaultImgResId).a(imageView);
      }
      else {
        l.c(context.getApplicationContext()).a(url)
            .a(DiskCacheStrategy.RESULT).f().d(defaultImgResId).b(new com.bumptech.glide.g.b.e(imageView));
      }

    }
  }

  public static void loadUriOrGif(Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (i.c()) {
      if (uri.toString().endsWith(".gif")) {
        l.c(context.getApplicationContext()).a(uri).p()
            .a(DiskCacheStrategy.SOURCE).g().d(defaultImgResId).a(imageView);
      }
      else {
        l.c(context.getApplicationContext()).a(uri)
            .a(DiskCacheStrategy.RESULT).f().d().d(defaultImgResId).j(defaultImgResId).b(new com.bumptech.glide.g.b.e(imageView));
      }
    }
  }

  public static void loadImageNoFade(Context context, ImageView imageView, Uri uri, int defaultImgResId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).f().d().d(defaultImgResId).j(defaultImgResId).b(new com.bumptech.glide.g.b.e(imageView));
    }
  }

  public static void loadResource(Context context, ImageView imageView, int resourceId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(resourceId)
          .a(DiskCacheStrategy.RESULT).g().d().a(imageView);
    }
  }
  
  public static void loadResourceNoFade(Context context, ImageView imageView, int resourceId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(resourceId)
          .a(DiskCacheStrategy.RESULT).g().a(imageView);
    }
  }

  public static void loadImageOrGif(Context context, ImageView imageView, Uri uri) {
    if (i.c()) {
      if (uri.toString().endsWith(".gif")) {
        l.c(context.getApplicationContext()).a(uri).p()
            .a(DiskCacheStrategy.SOURCE).g().d().a(imageView);
      }
      else {
        l.c(context.getApplicationContext()).a(uri)
            .a(DiskCacheStrategy.RESULT).f().d().b(new com.bumptech.glide.g.b.e(imageView));
      }
    }
  }

  public static void loadBlurredImage(Context context, ImageView imageView, Uri uri, int radius,
                                      int defaultImgResId) {
    if (i.c()) {
      // The two branches differ only in the disk cache strategy.
      if (uri.toString().endsWith(".gif")) {
        l.c(context.getApplicationContext()).a(uri)
            .a(new f[]{new BlurTransformation(context.getApplicationContext(), radius)})
            .d(defaultImgResId).j(defaultImgResId)
            .a(DiskCacheStrategy.SOURCE).a(Priority.HIGH).g().a(imageView);
      }
      else {
        l.c(context.getApplicationContext()).a(uri)
            .a(new f[]{new BlurTransformation(context.getApplicationContext(), radius)})
            .d(defaultImgResId).j(defaultImgResId)
            .a(DiskCacheStrategy.RESULT).a(Priority.HIGH).g().a(imageView);
      }
    }
  }

  public static void loadBlurredResource(Context context, ImageView imageView, int resourceId, int radius) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(resourceId)
          .a(new f[]{new BlurTransformation(context.getApplicationContext(), radius)}).a(DiskCacheStrategy.RESULT)
          .a(Priority.HIGH).f().a(imageView);
    }
  }

  public static void loadImageWithPlaceholder(Context context, ImageView imageView, Uri uri, int resourceId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).d(resourceId).f().b(new com.bumptech.glide.g.b.e(imageView));
    }
  }
  
  public static void loadImageWithListener (Context context, ImageView imageView, Uri uri, final LoadStateListener listener) {
      if (i.c()) {
          l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).g().b(new com.bumptech.glide.g.b.e(imageView) {
              @Override
              public void a (com.bumptech.glide.load.resource.b.b resource, com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.b.b> glideAnimation) {
                  super.a(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void a (Exception e, Drawable errorDrawable) {
                  super.a(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  public static void loadImageWithListener (Context context, ImageView imageView, Uri uri, 
          int defaultImgResId, final LoadStateListener listener) {
      if (i.c()) {
          l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).d(defaultImgResId).g().b(new com.bumptech.glide.g.b.e(imageView) {
              @Override
              public void a (com.bumptech.glide.load.resource.b.b resource, com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.b.b> glideAnimation) {
                  super.a(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void a (Exception e, Drawable errorDrawable) {
                  super.a(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  public static void loadImageWithListener2 (Context context, ImageView imageView, Uri uri, final LoadStateListener listener) {
      if (i.c()) {
          l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).d().g().b(new com.bumptech.glide.g.b.e(imageView) {
              @Override
              public void a (com.bumptech.glide.load.resource.b.b resource, com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.b.b> glideAnimation) {
                  super.a(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void a (Exception e, Drawable errorDrawable) {
                  super.a(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  public static void loadImageWithPlaceholderListener(Context context, ImageView imageView, Uri uri, int placeHolderResId, final LoadStateListener listener) {
      if (i.c()) {
          l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).c(ResourceIds.AnimIds.ly_fade_in_fast).d(placeHolderResId) .j(placeHolderResId).b(new com.bumptech.glide.g.b.e(imageView) {
              @Override
              public void a (com.bumptech.glide.load.resource.b.b resource, com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.b.b> glideAnimation) {
                  super.a(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void a (Exception e, Drawable errorDrawable) {
                  super.a(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }

  public static void loadImageWithListener3 (Context context, ImageView imageView, Uri uri, final LoadStateListener listener) {
      if (i.c()) {
          l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).d().g().b(new com.bumptech.glide.g.b.e(imageView) {
              @Override
              public void a (com.bumptech.glide.load.resource.b.b resource, com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.b.b> glideAnimation) {
                  super.a(resource, glideAnimation);
                  if (listener != null) {
                      listener.onResourceReady();
                  }
              }

              @Override
              public void a (Exception e, Drawable errorDrawable) {
                  super.a(e, errorDrawable);
                  if (listener != null) {
                      listener.onLoadFailed();
                  }
              }
          });
      }
  }
  
  /**
   * Despite the name, this applies CircleTransformation, so the image comes out as a circle rather
   * than with rounded corners.
   */
  public static void loadRoundedCorners(Context context, ImageView imageView, Uri uri, int resourceId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.RESULT).a(Priority.HIGH).d()
          .d(resourceId).a(new com.bumptech.glide.load.resource.bitmap.e[]{new CircleTransformation(context)})
          .b(new com.bumptech.glide.g.b.e(imageView));
    }
  }

  /**
   * Same as loadRoundedCorners, but DiskCacheStrategy.NONE writes nothing to disk.
   */
  public static void loadRoundedCornersNoCache(Context context, ImageView imageView, Uri uri, int resourceId) {
    if (i.c()) {
      l.c(context.getApplicationContext()).a(uri)
          .a(DiskCacheStrategy.NONE).a(Priority.HIGH).d()
          .d(resourceId).a(new com.bumptech.glide.load.resource.bitmap.e[]{new CircleTransformation(context)})
          .b(new com.bumptech.glide.g.b.e(imageView));
    }
  }
  // load a Bitmap in the background and deliver the result on the main thread
  public static void loadBitmapAsync(final Context context, final String url,final BitmapLoadCallback callback) {
	  // The blocking get() runs on a pooled thread. Every path posts exactly one callback to the
	  // main looper: onLoaded for a non-null bitmap, and onError for an empty url, a null result
	  // or any Exception. A null callback is allowed.
	  ExecutorUtils.executeCached(new Runnable() {
		  public void run() {
			  try {
				  if (!TextUtils.isEmpty(url)) {
					  // The target size is screen width by video height. This uses the passed
					  // context directly, unlike the other loaders.
					  final Bitmap bitmap = l.c(context).a(url).j().f(ScreenUtils.getScreenWidth(context), VideoSizeUtils.getVideoHeight(context)).get();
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
				  new Handler(context.getMainLooper()).post(new Runnable() {
					  @Override
					  public void run() {
						  if (callback != null) {
							  callback.onError();
						  }
					  }
				  });
				  // The stack trace is printed after onError is posted, so the callback does not
				  // wait on logging.
				  e.printStackTrace();
			  } 
		  }
	  });
  }
  
  /**
   * Paints an opaque rounded rectangle, then SRC_IN keeps the source pixels only inside it. Only
   * the 0xff alpha of the colour matters. A null bitmap causes a NullPointerException, which is
   * caught and returns null. An OutOfMemoryError is not an Exception and propagates.
   */
  public static Bitmap createRoundedBitmap(Bitmap bitmap, float cornerRadius) {
    Bitmap output = null;
    try {
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      final int color = 0xff424242;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      final RectF rectF = new RectF(rect);
      final float roundPx = cornerRadius;
      paint.setAntiAlias(true);
      // Fully transparent corners are what SRC_IN leaves outside the rectangle.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(color);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);
    } catch (Exception e) {
      e.printStackTrace();
      output = null;
    }
    return output;
  }

  /**
   * Blocks until the target completes, and propagates interruption or execution failure to the
   * caller.
   */
  private static File getCachedFile(com.bumptech.glide.g.a_2<File> target) throws InterruptedException, ExecutionException {
    File file = null;
    file = target.get();
    return file;
  }

  public static boolean hasImageCache(Context context) {
    if (i.c()) {
      // Returns false without asking the l instance when i.c() is false.
      return l.c(context.getApplicationContext()).b();
    }
    return false;
  }

  public static void pauseRequests(Context context) {
    if (i.c()) {
      l.c(context.getApplicationContext()).c();
    }
  }

  public static void resumeRequests(Context context) {
    if (i.c()) {
      l.c(context.getApplicationContext()).e();
    }
  }

  /**
   * The memory methods below are not gated by i.c(), and they call l.b rather than l.c.
   */
  public static void clearMemory(Context context) {
    l.b(context.getApplicationContext()).l();
  }

  public static void trimMemoryCache(Context context) {
    l.b(context.getApplicationContext()).k();
  }


  /**
   * level is passed through unchanged.
   */
  public static void trimMemory(Context context, int level) {
    l.b(context.getApplicationContext()).a(level);
  }
}
