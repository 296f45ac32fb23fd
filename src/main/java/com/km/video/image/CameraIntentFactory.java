/*
 * Builds camera, gallery and crop intents and turns their activity results into a picked or
 * cropped image file. The caller starts the camera or gallery with an ImageConfig, then forwards
 * every onActivityResult to handleResult. handleResult copies or downscales the source into
 * config.outputFile and, when cropping is enabled, starts the crop activity through the callback.
 * The crop destination is kept in the static pendingCropUri between starting the crop and
 * receiving its result, and release clears it.
 */
package com.km.video.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.km.video.activity.KmApplicationLike;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图、裁剪的 Intent, 以及对应结果的处理
 */
public class CameraIntentFactory {

    /** CameraHelper 用这两个请求码启动相机和相册 */
    private static final int REQUEST_CAMERA = 128;
    private static final int REQUEST_GALLERY = 129;
    /**
     * Only the crop request is started from this class, inside handleResult.
     */
    private static final int REQUEST_CROP = 130;

    /** 正在裁剪的图片的保存地址 */
    private static Uri pendingCropUri;

    /**
     * 拍照原图的保存地址, 必须是 file:// 的 Uri (ImageConfig 去掉 file:// 得到路径)
     */
    public static Uri createOutputUri() {
        // The timestamp in the name keeps successive captures in separate files.
        return Uri.fromFile(new File(getImageDir(), "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    public static Intent createCameraIntent(ImageConfig config) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // On Android 7.0 and later the file Uri is turned into a content Uri and the intent gets
        // read/write grants, so the camera app can write the photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toSharedUri(config.context, config.outputUri, intent));
        return intent;
    }

    public static Intent createGalleryIntent(ImageConfig config) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, config.mimeType);
        return intent;
    }

    /**
     * 页面的每个 onActivityResult 都会传进来, 只处理拍照、相册、裁剪的结果
     */
    public static void handleResult(PickerCallback callback, int requestCode, int resultCode, Intent data) {
        // Foreign request codes return before the callback is touched, so pages can forward all
        // results unconditionally.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        ImageConfig config = callback.getOptions();
        if (config == null) {
            return;
        }
        // Any non-OK result, including a cancelled crop, goes to onCancel, and pendingCropUri
        // stays set on this path until release or the next crop result.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        if (requestCode == REQUEST_CROP) {
            // Uses the Uri recorded when the crop intent was built, falling back to
            // config.cropUri, then clears the record so it cannot be reported twice.
            Uri cropped = pendingCropUri != null ? pendingCropUri : config.cropUri;
            pendingCropUri = null;
            callback.onCropped(cropped);
            return;
        }
        // The camera writes to config.outputUri, so only gallery results need the Uri from the
        // returned intent.
        Uri source = requestCode == REQUEST_CAMERA ? config.outputUri : (data != null ? data.getData() : null);
        if (source == null) {
            callback.onError("没有获取到图片");
            return;
        }
        try {
            // Crop and pick both work on the saved output file rather than the original source;
            // any IOException or decoding error ends in onError.
            Uri picked = saveToOutput(config, source);
            if (config.enableCrop) {
                callback.startForResult(createCropIntent(config, picked), REQUEST_CROP);
            } else {
                callback.onPicked(picked);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("图片处理失败");
        }
    }

    public static void release() {
        pendingCropUri = null;
    }

    private static Intent createCropIntent(ImageConfig config, Uri source) {
        // Each crop gets a fresh file, stored both in the config and in pendingCropUri so
        // handleResult can find it when the result arrives.
        config.cropUri = Uri.fromFile(new File(getImageDir(), "CROP_" + System.currentTimeMillis() + ".jpg"));
        pendingCropUri = config.cropUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(toSharedUri(config.context, source, intent), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", config.aspectX);
        intent.putExtra("aspectY", config.aspectY);
        intent.putExtra("outputX", config.outputWidth);
        intent.putExtra("outputY", config.outputHeight);
        intent.putExtra("scale", config.enableScale);
        // With return-data false the cropped image is written to the EXTRA_OUTPUT file instead of
        // coming back as a Bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", config.compressFormat);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, config.cropUri);
        return intent;
    }

    /**
     * 把选中的图片写到 config.outputFile (相册返回的是 content:// 地址, 页面需要文件路径),
     * 开启压缩时按最大宽高缩小并按压缩质量保存
     */
    private static Uri saveToOutput(ImageConfig config, Uri source) throws IOException {
        ContentResolver resolver = config.context.getContentResolver();
        if (config.enableCompress) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(resolver, source, options);
            int sampleSize = 1;
            // sampleSize doubles until both scaled sides fit. Example: 4000x3000 with limits
            // 1080x1920 tries 1 (4000 > 1080), then 2 (2000 > 1080), then 4 (1000 and 750 fit), so
            // the image decodes at about 1000x750.
            while (options.outWidth / sampleSize > config.maxWidth || options.outHeight / sampleSize > config.maxHeight) {
                sampleSize *= 2;
            }
            // A fresh Options object drops inJustDecodeBounds so the second pass returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(resolver, source, options);
            if (bitmap == null) {
                throw new IOException("decode failed: " + source);
            }
            OutputStream out = new FileOutputStream(config.outputFile);
            try {
                // compressFormat must be the name of a Bitmap.CompressFormat constant such as
                // "JPEG"; any other value throws IllegalArgumentException, which handleResult
                // reports as an error.
                bitmap.compress(Bitmap.CompressFormat.valueOf(config.compressFormat), config.compressQuality, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
        } else if (!source.equals(config.outputUri)) {
            InputStream in = resolver.openInputStream(source);
            OutputStream out = new FileOutputStream(config.outputFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
        return Uri.fromFile(config.outputFile);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 7.0 以后不允许把 file:// 地址交给其他应用, 使用 FileProvider 并授予读写权限
     */
    private static Uri toSharedUri(Context context, Uri uri, Intent intent) {
        // Only file Uris are wrapped; content Uris such as gallery results pass through unchanged.
        if (Build.VERSION.SDK_INT >= 24 && "file".equals(uri.getScheme())) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority must match a FileProvider declared by the app, and the file must lie
            // under a path that provider exposes, or getUriForFile throws.
            return FileProvider.getUriForFile(context, "com.km.video.fileProvider", new File(uri.getPath()));
        }
        return uri;
    }

    private static File getImageDir() {
        Context context = KmApplicationLike.mContext;
        // getExternalFilesDir returns null when shared storage is unavailable, so an internal
        // cache subdirectory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
