/*
 * Holds the settings for picking, cropping, compressing and saving an image, as public fields that
 * callers adjust after construction. The constructor fills every option with defaults (a 1:1 crop,
 * 300 px output, 1000 px maximum, quality 100, JPEG). It then reserves an output location at once
 * through prepareOutputFile.
 */
package com.km.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class ImageConfig {

    public static final int requestCode = 1; //调用系统相机或图库的requestCode
    public static final String defaultMimeType = "image/*";
    public static final int defaultSize = 300;
    public static final int limitWidth = 1000;
    public static final int limitHeight = 1000;
    public static final int defaultQuality = 100;
    /**
     * The enum name of JPEG, which is the string "JPEG", not a MIME type or file extension.
     */
    public static final String outputFormat = Bitmap.CompressFormat.JPEG.toString();

    public Context context;
    public String mimeType; //选择图片的类型
    public boolean showProgress; //选择图片中是否提示Progress Dialog
    public boolean enableCrop; // 是否支持裁剪
    public boolean enableRotate; //是否支持旋转功能
    public boolean enableScale; // 是否支持缩放
    public boolean enableCompress; //是否采用压缩
    public boolean enableSave;    //是否保存图片到SD卡
    public boolean enableFront; //是否使用前置摄像头
    public boolean enableFlash; //是否开启闪光灯
    public int aspectX; //裁剪比例X
    public int aspectY; //裁剪比例y
    public double scaleX; //缩放比例X
    public double scaleY; //缩放比例y
    public int compressQuality; //图片压缩质量
    public String compressFormat;  //图片压缩格式
    public int maxWidth; //图片允许的最大宽度
    public int maxHeight; //图片允许的最大高度
    public int outputWidth; //输出宽
    public int outputHeight; //输出高
    /**
     * Stored as the string "true" rather than a boolean.
     */
    public String saveFlag;
    public File outputFile;

    public Uri cropUri; // 裁剪保存地址
    public Uri outputUri; //拍照原始保存地址

    public ImageConfig(Context context) {
        this.context = context;
        mimeType = defaultMimeType;
        compressFormat = outputFormat;
        saveFlag = "true";
        enableCrop = true;
        enableRotate = false;
        enableCompress = true;
        enableScale = true;
        enableSave = true;
        enableFront = false;
        enableFlash = true;
        compressQuality = defaultQuality;
        maxWidth = limitWidth;
        maxHeight = limitHeight;
        scaleX = 1;
        scaleY = 1;
        aspectX = 1;
        aspectY = 1;
        outputWidth = defaultSize;
        outputHeight = defaultSize;
        prepareOutputFile();
    }

    public void prepareOutputFile() {
        outputUri = CameraIntentFactory.createOutputUri();
        // String.replace removes every occurrence; a Uri with another scheme is left unchanged and
        // used as the path as it is.
        final String imagePath = outputUri.toString().replace("file://", "");
        outputFile = new File(imagePath);
    }

}
