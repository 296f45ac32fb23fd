package com.km.video.glide.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * API 18 以上使用的模糊。RenderScript 从 API 31 起已废弃, 运行环境里也不一定有它的本地库,
 * 这里与 JavaBlur 一样做栈模糊, 半径按 ScriptIntrinsicBlur 的上限 25 截断, 直接在原图上模糊
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return JavaBlur.blur(bitmap, Math.min(radius, 25), true);
    }
}
