/*
 * Asks the server for the newest app version, compares its version code with the installed one,
 * and offers an update dialog whose button leads, once storage permission is held, to downloading
 * the package and handing it to the installer. One shared instance keeps the current activity, the
 * dialog, the pending download link and a downloading flag across these steps, so checkUpdate must
 * set the activity and link before startDownloadService can do anything. A manual-check flag, set
 * just before a user-started check, decides whether failures and an up-to-date result are shown as
 * toasts. release drops the page and dialog references.
 */
package com.km.video.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.km.video.api.ApiRequests;
import com.km.video.download.FileDownloadCallback;
import com.km.video.helper.AppPrefs;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.AppUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.UpdateDialog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * 版本更新检测
 */
public class UpdateChecker {

    /**
     * BaseActivity.onRequestPermissionsResult 处理这个请求码
     */
    public static final int REQUEST_STORAGE = 10004;

    /**
     * Lazily created by getInstance; the state below lives across pages until release clears the
     * activity and dialog.
     */
    private static UpdateChecker instance;

    private Activity activity;
    private UpdateDialog dialog;
    /** 用户手动检测时, 没有新版本也要提示 */
    private boolean manualCheck;
    /** 最新版本的下载地址 */
    private String downloadUrl;
    /**
     * True while a download runs; startDownloadService returns early while it is set, and
     * onSuccess, onError and onFailure clear it so a later tap can retry.
     */
    private boolean downloading;

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * 下一次检测由用户发起
     */
    public void markManualCheck() {
        manualCheck = true;
    }

    /**
     * 请求最新版本信息, 有新版本时弹出更新对话框
     */
    public void checkUpdate(Activity activity) {
        this.activity = activity;
        // The flag is read and reset together, so it applies to this one request only; the
        // callback uses the captured copy even if markManualCheck runs again meanwhile.
        final boolean manual = manualCheck;
        manualCheck = false;
        RequestParams params = ApiRequests.createBaseRequest();
        params.setUrl("https://api.videoapp.example/app/index.php");
        params.addParam("ctl", "version");
        params.addParam("act", "check");
        OkHttpHelper.enqueueTyped(params, VersionData.class, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int code, Object result) {
                // Reads the field rather than the argument, so after release or a later
                // checkUpdate the result goes to the current page, or is dropped when none is
                // alive.
                Activity current = UpdateChecker.this.activity;
                if (current == null || current.isFinishing()) {
                    return;
                }
                VersionData data = (VersionData) result;
                // Anything other than status "200" with an info object counts as failure; only a
                // manual check shows it, preferring a non-empty server notice, while a null body
                // shows the generic message.
                if (data == null || !"200".equals(data.status) || data.info == null) {
                    if (manual) {
                        ToastUtils.showToast(current, data != null && !TextUtils.isEmpty(data.notice) ? data.notice : "检测更新失败");
                    }
                    return;
                }
                VersionInfo info = data.info;
                // An update exists only when the server code is strictly higher and a link is
                // given, e.g. server 25 vs installed 24 with a link gives true, while 24 vs 24 or
                // an empty link gives false; the same value sets or clears the red-dot preference.
                boolean hasNew = info.version_code > AppUtils.getVersionCode(current) && !TextUtils.isEmpty(info.download_url);
                AppPrefs.setMyVersionUpdateRed(current, hasNew);
                if (hasNew) {
                    // Kept for startDownloadService, which may run later from the permission
                    // result rather than from this callback.
                    downloadUrl = info.download_url;
                    showDialog(current, info);
                } else if (manual) {
                    ToastUtils.showToast(current, "已是最新版本");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (manual && UpdateChecker.this.activity != null) {
                    ToastUtils.showToast(UpdateChecker.this.activity, "检测更新失败");
                }
            }
        });
    }

    private void showDialog(final Activity current, VersionInfo info) {
        // Prevents stacking a second dialog when checks repeat while one is still open.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new UpdateDialog(current);
        // A null description is passed as an empty string; onClose does nothing, so closing leaves
        // downloadUrl set.
        dialog.setData(info.description == null ? "" : info.description, info.version_name, new UpdateDialog.UpdateListener() {
            @Override
            public void onUpdate() {
                // 下载安装包前需要存储权限, 没有则先申请, 结果在 BaseActivity 里回调 startDownloadService
                if (ContextCompat.checkSelfPermission(current, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(current, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startDownloadService();
                } else {
                    ActivityCompat.requestPermissions(current, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                }
            }

            @Override
            public void onClose() {
            }
        });
        dialog.show();
    }

    /**
     * 下载最新安装包, 完成后安装
     */
    public void startDownloadService() {
        // Returns silently when there is no page, no link, or a download in progress.
        if (activity == null || TextUtils.isEmpty(downloadUrl) || downloading) {
            return;
        }
        // The application context outlives the page, so the callbacks can still toast and install
        // after release clears activity.
        final Context context = activity.getApplicationContext();
        // Prefers the app's external files directory and falls back to internal storage when that
        // returns null; the file name is always update.apk in the chosen directory.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Set before the request is queued so a second tap arriving meanwhile is ignored.
        downloading = true;
        ToastUtils.showToast(context, "开始下载新版本");
        OkHttpHelper.downloadFile(downloadUrl, new FileDownloadCallback(dir.getAbsolutePath(), "update.apk", 0) {
            @Override
            public void onStart(long count) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void updateProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(String filepath) {
                downloading = false;
                AppUtils.installApk(context, filepath);
            }

            @Override
            public void onError() {
                downloading = false;
                ToastUtils.showToast(context, "下载失败");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Keeps the base class's failure handling, then clears the flag so the update can
                // be retried.
                super.onFailure(call, e);
                downloading = false;
            }
        });
    }

    /**
     * 释放对页面和对话框的引用
     */
    public void release() {
        // Dismissing here keeps the dialog from outliving its activity; nulling it lets showDialog
        // build a fresh one next time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        activity = null;
    }

    /**
     * 版本检测接口的返回: {"status":"200","notice":"","info":{...}}
     */
    public static class VersionData {
        /**
         * Compared as the string "200", not as a number.
         */
        public String status;
        public String notice;
        public VersionInfo info;
    }

    public static class VersionInfo {
        /** 最新版本号, 与 versionCode 比较 */
        public int version_code;
        /** 最新版本名称, 显示在对话框标题 */
        public String version_name;
        /** 更新说明 (可含 html) */
        public String description;
        /** 安装包下载地址 */
        public String download_url;
    }
}
