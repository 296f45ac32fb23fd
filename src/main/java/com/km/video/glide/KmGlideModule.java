/*
 * Glide module that sets global options when Glide initializes. It decodes as ARGB_8888 and keeps
 * a 100 MiB disk LRU cache in the app cache directory. It also uses a fixed 10 MiB memory cache
 * and a bitmap pool sized by MemorySizeCalculator. registerComponents adds nothing.
 */
package com.km.video.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Glide的配置
 */
public class KmGlideModule implements com.bumptech.glide.module.GlideModule {

  /**
   * Stays empty until Glide builds the disk cache, then holds the cache folder path ending in a
   * slash.
   */
  public static String cachePath = "";

  @Override
  public void applyOptions(final Context context, GlideBuilder builder) {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskCache.Factory() {
      @Override
      public com.bumptech.glide.load.engine.cache.DiskCache build() {
        // Runs when Glide first builds its disk cache, not when applyOptions runs.
        cachePath = context.getApplicationContext().getCacheDir().getPath() + "/KmImg_cache/";
        File file = new File(cachePath);
        // Creates the folder and any missing parents. The boolean result is not checked.
        file.mkdirs();
        // 100 * 1024 * 1024 = 104,857,600 bytes on disk before least-recently-used entries are
        // evicted.
        return DiskLruCacheWrapper.get(file, 100 * 1024 * 1024);
      }
    });

    // The calculator is used only for the bitmap pool size, and the memory cache size is fixed on
    // the next line.
    MemorySizeCalculator calculator = new MemorySizeCalculator(context);
    builder.setMemoryCache(new LruResourceCache(10 * 1024 * 1024));
    builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}
