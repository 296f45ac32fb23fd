/*
 * Checks and requests runtime permissions; below API 23 permissions are granted at install, so
 * hasPermission reports true and checkPermissions does nothing. Requests use fixed codes or the
 * caller's code, and results arrive in the activity's onRequestPermissionsResult.
 */
package com.km.video.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class PermissionUtils {

    /**
     * 存储权限请求码（LocalVideosActivity 处理）
     */
    private static final int REQUEST_STORAGE = 123;
    /**
     * Request code used by checkPermissions; the activity's result handler must match it.
     */
    private static final int REQUEST_SHARE = 124;

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求相机与存储权限，相机在第一位、存储在第二位（拍照读 grantResults[0]，相册读 grantResults[1]）
     */
    public static void requestPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * 分享前申请尚未授予的权限
     */
    public static void checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) return;
        // Only permissions not yet granted are requested, and nothing is asked when all are held,
        // so no result callback follows in that case.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) denied.add(permission);
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_SHARE);
        }
    }
}
