/*
 * Carries what a share action needs: a type code, plain text or a typed payload, and optional
 * image, web or video media built with the UMeng social media classes. Callers fill it through one
 * of two constructors and setters that return the same object so calls can be chained. setImage or
 * setImageResource must run before setWebMedia or setVideoMedia for the image to become their
 * thumbnail.
 */
package com.km.video.share.content;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMVideo;

public class ShareContent {

    /**
     * Numeric type codes stored in type; nothing in this class branches on them.
     */
    public static final int SHARE_TYPE_0 = 0;
    public static final int SHARE_TYPE_1 = 1;
    public static final int SHARE_TYPE_2 = 2;
    public static final int SHARE_TYPE_3 = 3;
    public static final int SHARE_TYPE_4 = 4;
    public static final int SHARE_TYPE_5 = 5;
    public static final int SHARE_TYPE_6 = 6;
    public static final int SHARE_TYPE_7 = 7;
    public static final int SHARE_TYPE_8 = 8;

    public int type = 0;
    /**
     * Stays "hello" for objects built with the payload constructor, since only the text
     * constructor overwrites it.
     */
    public String shareText = "hello";
    public String payload;
    public int payloadType;
    public String defaultText; //默认文案
    public String imageUrl;
    public UMImage image; //分享图片
    public UMWeb webMedia; //WEB媒体
    public UMVideo videoMedia; //视频媒体
    
    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_QZONE = "qzone";
    public static final String PLATFORM_WECHAT = "wechat";
    public static final String PLATFORM_FRIEND = "friend";
    public static final String PLATFORM_SYSTEM = "system";
    
    public ShareContent(int type, String shareText) {
        this.type = type;
        this.shareText = shareText;
    }
    
    public ShareContent(int type, String payload, int payloadType) {
        this.type = type;
        this.payload = payload;
        this.payloadType = payloadType;
    }
    
    /**
     * Reads the image from filePath and the thumbnail from a resource id; SCALE compression is set
     * on the main image only.
     */
    public ShareContent setImage(Context context, String filePath, int thumbImage) {
        image = new UMImage(context, filePath);
        UMImage thumb = new UMImage(context, thumbImage);
        image.setThumb(thumb);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        return this;
    }
    
    public ShareContent setImageResource(Context context, int resId, int thumbImage) {
        image = new UMImage(context, resId);
        UMImage thumb = new UMImage(context, thumbImage);
        image.setThumb(thumb);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        return this;
    }
    
    /**
     * The current image is attached as thumbnail only if an image setter ran before; called first,
     * the web media gets no thumb, and a later setImage does not add one.
     */
    public ShareContent setWebMedia(String title, String payLink, String payText, String imageUrl) {
        webMedia = new UMWeb(payLink);
        webMedia.setTitle(title);
        if (image != null) {
            webMedia.setThumb(image);
        }
        webMedia.setDescription(payText);
        webMedia.setImageUrl(imageUrl);
        return this;
    }
    
    public ShareContent setVideoMedia(String title, String payLink, String payText) {
        videoMedia = new UMVideo(payLink);
        videoMedia.setTitle(title);
        if (image != null) {
            videoMedia.setThumb(image);
        }
        videoMedia.setDescription(payText);
        return this;
    }
    
    /**
     * Text, type and payload fields are kept, so the object can be filled again with fresh media.
     */
    public void clear() {
        image = null;
        webMedia = null;
        videoMedia = null;
    }
    
    /**
     * Writes the fallback into defaultText on first use when it is null or empty, so later reads
     * return the same stored value.
     */
    public String getDefaultText() {
        if (TextUtils.isEmpty(defaultText)) {
            defaultText = "看点啥";
        }
        return defaultText;
    }

    /**
     * No method in this class writes these three; they stay null until assigned directly.
     */
    public String title;
    public String content;
    public String targetUrl;

}
