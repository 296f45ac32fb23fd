package com.km.video.glide;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.b.e;
import com.bumptech.glide.load.engine.b.h;
import com.bumptech.glide.load.engine.b.k;
import com.bumptech.glide.m;

import java.io.File;

/**
 * Glide的配置
 */
public class KmGlideModule implements com.bumptech.glide.e.a_2 {

  public static String cachePath = "";

  @Override
  public void a(final Context context, m builder) {
    builder.a(DecodeFormat.PREFER_ARGB_8888);
    builder.a(new com.bumptech.glide.load.engine.b.a_2.a_3() {
      @Override
      public com.bumptech.glide.load.engine.b.a_2 a() {
        // cachePath is assigned when this disk cache factory method runs, so it holds "" until
        // then.
        cachePath = context.getApplicationContext().getCacheDir().getPath() + "/KmImg_cache/";
        File file = new File(cachePath);
        // mkdirs returns false when the directory already exists, which is the normal case after
        // the first run.
        file.mkdirs();
        // 100 * 1024 * 1024 = 104,857,600 bytes.
        return e.a(file, 100 * 1024 * 1024);
      }
    });

    k calculator = new k(context);
    // 10 * 1024 * 1024 = 10,485,760 bytes.
    builder.a(new h(10 * 1024 * 1024));
    builder.a(new f(calculator.b()));
  }

  @Override
  public void a(Context context, l glide) {
  }
}
