/*
 * Computes pixel heights: a 16:9 player height from the screen width, and a fixed cover height.
 */
package com.km.video.utils;

import android.content.Context;

/**
 * 视频尺寸工具类
 */
public class VideoSizeUtils {

    public static int getVideoHeight(Context context) {
        // Divides before multiplying, so a width of 1080 gives 67 * 9 = 603.
        return ScreenUtils.getScreenWidth(context) / 16 * 9;
    }

    public static int getCoverHeight(Context context) {
        return ScreenUtils.dpToPx(context, 276);
    }
}
