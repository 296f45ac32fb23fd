/*
 * Lets the user pick either a camera shot or a gallery image, then launches the matching activity
 * for a result. showCameraChooser warns about low storage and shows a two-choice dialog. For the
 * chosen source it either starts that source or requests the needed permission under
 * REQUEST_CAMERA_PERMISSION or REQUEST_GALLERY_PERMISSION. startCamera and startGallery fill one
 * shared ImageConfig with save, flash, crop and size options, prepare its output file, and start
 * the intent under request code 128 or 129. The config lives on the instance and keeps its values
 * between calls.
 */
package com.km.video.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.km.video.R;
import com.km.video.image.CameraIntentFactory;
import com.km.video.image.ImageConfig;
import com.km.video.utils.PermissionUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.ChoiceTextDialog;

public class CameraHelper {
    /**
     * Request codes passed to PermissionUtils.requestPermission; this class does not call
     * startCamera or startGallery again after making such a request.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 10;
    public static final int REQUEST_GALLERY_PERMISSION = 11;

    /**
     * Created on the first start and then reused, so a later call keeps any field it does not
     * overwrite, such as aspectX and aspectY when cropping is off.
     */
    public ImageConfig cameraConfig;

    /**
     * 展示相机选择
     *
     * @param context        上下文
     * @param isSaveAlbum    是否保存到相册
     * @param hasFlashMode   是否有闪光灯
     * @param hasImageEditor 是否有图片编辑
     * @param outputWidth    输出图片的宽
     * @param outputHeight   输出图片的高
     * @param aspectX        比例x
     * @param aspectY        比列y
     */
    public void showCameraChooser(final Activity context, final boolean isSaveAlbum, final boolean hasFlashMode, final boolean hasImageEditor, final int outputWidth, final int outputHeight, final int aspectX, final int aspectY) {

        // Low storage only shows a toast; the dialog still opens and the user can continue.
        if (!StorageUtils.hasEnoughStorage()) {
            ToastUtils.showToast(context.getApplicationContext(), "SD卡空间不足，避免影响功能正常使用,建议清理空间");
        }

        ChoiceTextDialog dialog = new ChoiceTextDialog(context, R.style.dialog, "", "");
        dialog.setListener(new ChoiceTextDialog.OnChoiceListener() {

            @Override
            public void onTopClick() {

                // CAMERA permission is checked at click time rather than when the dialog opens, so
                // a grant made in the meantime is seen.
                boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.CAMERA);

                if (hasPermission) {
                    startCamera(context, isSaveAlbum, hasFlashMode, hasImageEditor, outputWidth, outputHeight, aspectX, aspectY);
                } else {
                    PermissionUtils.requestPermission(context, REQUEST_CAMERA_PERMISSION);
                }
            }

            @Override
            public void onBottomClick() {
                // The gallery path is gated on WRITE_EXTERNAL_STORAGE rather than on a camera
                // permission.
                boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasPermission) {
                    startGallery(context, isSaveAlbum, hasFlashMode, hasImageEditor, outputWidth, outputHeight, aspectX, aspectY);
                } else {
                    PermissionUtils.requestPermission(context, REQUEST_GALLERY_PERMISSION);
                }
            }
        });
        dialog.show();
    }

    public void startCamera(Activity context, boolean isSaveAlbum, boolean hasFlashMode, boolean hasImageEditor, int outputWidth, int outputHeight, int aspectX, int aspectY) {

        if (cameraConfig == null) {
            cameraConfig = new ImageConfig(context);
        }
        cameraConfig.enableSave = isSaveAlbum;
        cameraConfig.enableFlash = hasFlashMode;
        cameraConfig.enableCrop = hasImageEditor;
        // The aspect ratio is written only when editing is on; otherwise the previous values stay
        // in the reused config.
        if (hasImageEditor) {
            cameraConfig.aspectX = aspectX;
            cameraConfig.aspectY = aspectY;
        }
        cameraConfig.outputWidth = outputWidth;
        cameraConfig.outputHeight = outputHeight;
        // Called after every option is set and before the intent is created from the config.
        cameraConfig.prepareOutputFile();
        // On a device without a camera feature, nothing is launched and no message is shown.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = CameraIntentFactory.createCameraIntent(cameraConfig);
            // The activity's result callback receives this capture under request code 128.
            context.startActivityForResult(intent,128);
        }
    }

    public void startGallery(Activity context, boolean isSaveAlbum, boolean hasFlashMode, boolean hasImageEditor, int outputWidth, int outputHeight, int aspectX, int aspectY) {

        if (cameraConfig == null) {
            cameraConfig = new ImageConfig(context);
        }
        cameraConfig.enableSave = isSaveAlbum;
        cameraConfig.enableFlash = hasFlashMode;
        cameraConfig.enableCrop = hasImageEditor;
        if (hasImageEditor) {
            cameraConfig.aspectX = aspectX;
            cameraConfig.aspectY = aspectY;
        }
        cameraConfig.outputWidth = outputWidth;
        cameraConfig.outputHeight = outputHeight;
        cameraConfig.prepareOutputFile();

        // Unlike startCamera, no hardware check is made before launching.
        Intent intent = CameraIntentFactory.createGalleryIntent(cameraConfig);
        // Gallery results come back under request code 129.
        context.startActivityForResult(intent, 129);
    }
}
