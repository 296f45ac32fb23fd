// Stand-in for Umeng share SDK's UMImage (share service): an image to share, by URL/path or resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public enum CompressStyle {
        SCALE
    }

    public String url;
    public int resId;
    public UMImage thumb;
    public CompressStyle compressStyle;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
