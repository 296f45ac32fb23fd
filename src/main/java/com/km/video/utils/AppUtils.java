/*
 * Helpers around package information and APK files: checking whether a package is installed,
 * reading the build channel through PackerNg, reading the version code or last update time of this
 * app or of an APK file, and launching the system installer. Failures are swallowed rather than
 * thrown: lookups fall back to false, "", null or 0, and installApk shows a toast instead.
 */
package com.km.video.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.km.video.R;
import com.mcxiaoke.packer.helper.PackerNg;

import java.io.File;

public class AppUtils {

    private static final String logTag = "AppUtils";

    public static boolean isAppInstalled(Context context, String uri) {
        try {
            // uri is treated as a package name; a null or empty value returns false without a
            // lookup, and a package that is not installed throws NameNotFoundException, which the
            // catch turns into false.
            if (TextUtils.isEmpty(uri)) return false;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static String getChannel(Context context) {

        String s = "";

        try {
            s = PackerNg.getChannel(context);
            // A blank channel is normalized to "", and an exception from PackerNg also leaves "",
            // so callers never receive null.
            if (StringUtils.isEmptySequence(s)) {
                s = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d("packchannel", "channle:" + s);
        return s;
    }

    /**
     * Returns null when the lookup fails; getLastUpdateTime and getVersionCode turn that null into
     * 0.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo packageInfo = AppUtils.getPackageInfo2(context);
        if(packageInfo != null) {
            return packageInfo.lastUpdateTime;
        }

        return 0;
    }

    public static PackageInfo getArchivePackageInfo(Context context, String filePath) {
        PackageInfo packageInfo = null;
        try {
            // getPackageArchiveInfo returns null when the file cannot be parsed as an APK, so
            // getArchiveVersionCode then reports 0.
            packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = AppUtils.getPackageInfo2(context);
        if(packageInfo != null) {
            return packageInfo.versionCode;
        }

        return 0;
    }

    public static int getArchiveVersionCode(Context context, String filePath) {
        PackageInfo packageInfo = AppUtils.getArchivePackageInfo(context, filePath);
        if(packageInfo != null) {
            return packageInfo.versionCode;
        }

        return 0;
    }

    public static void installApk(Context context, String path) {

        try {

            File file = new File(path);

            if (file.exists()) {
                Uri uri;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //使用FileProvider访问apk Android7.0以后不允许直接访问
                if (Build.VERSION.SDK_INT >= 24) {
                    // The authority string must match a FileProvider declared in the app manifest;
                    // otherwise getUriForFile throws IllegalArgumentException, which lands in the
                    // catch and shows the install-failure toast.
                    uri = FileProvider.getUriForFile(context, "com.km.video.fileProvider", file);
                    // The installer receives a content URI it cannot open by itself, so read
                    // access is granted through the intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Below API 24 a plain file URI is accepted; from API 24 on, sharing one in an
                    // intent throws FileUriExposedException, which is why the content URI branch
                    // exists.
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                }

                //设置intent的文件类型，打开方式
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                //在非Activity的context中开启activity必须设置flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // A missing file is reported with a toast and no exception, so the caller cannot
                // tell it apart from a started install.
                Toast.makeText(context, context.getString(R.string.apk_not_exit), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.install_failure), Toast.LENGTH_SHORT).show();
        }

    }


}
