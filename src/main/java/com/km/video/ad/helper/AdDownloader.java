/*
 * Starts an ad APK download, or installs an APK already saved, using a file name under
 * AdConstants.ApkPaths.APK_DIR. Both public entry points build the same path. An existing file
 * goes to installOrNotify. Otherwise, network checks gate loadIconAndDownload, which fetches the
 * icon with Glide and then configures and starts the shared download.AdDownloader instance in
 * downloadWithIcon. That singleton is the shared state: its current APK path and its downloading
 * flag decide whether a request is refused.
 */
package com.km.video.ad.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.km.video.ad.constants.AdConstants;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.AppUtils;
import com.km.video.utils.NetworkUtils;

import java.io.File;

/**
 * 封装广告内容下载，兼容安装的方式
 */
public class AdDownloader {
  public void startDownload(Context context, String icon, String apkUrl, String apkName, String packageName, final com.km.video.ad.download.AdDownloader.DownloadStatusListener listener) {
    // apkName becomes the file name, so callers that reuse a name reuse the saved file; for
    // example, the name "abc" gives APK_DIR + "abc.apk".
    String apkPath = AdConstants.ApkPaths.APK_DIR
            + apkName + ".apk";
    File savedApkFile = new File(apkPath);
    boolean exists = savedApkFile.exists();
    if (exists) {
      installOrNotify(context, packageName, apkPath, savedApkFile);
    } else {
      if (!NetworkUtils.isNetworkAvailable(context)) {
        Toast.makeText(context, "没有可用网络", Toast.LENGTH_SHORT).show();
        return;
      }
      boolean wifi = NetworkUtils.isWifi(context);
      if (!wifi) {
        Toast.makeText(context, "G网络不支持下载", Toast.LENGTH_SHORT).show();
        return;
      }

      loadIconAndDownload(context, icon, apkUrl, apkName, listener);
    }
  }

  private void installOrNotify(Context context, String packageName, String apkPath, File savedApkFile) {
    // When the saved file is the one the download singleton is currently downloading, nothing is
    // installed and only a toast is shown; otherwise the installed state of the package decides
    // what happens.
    if (apkPath.equals(com.km.video.ad.download.AdDownloader.getInstance(context).getApkPath()) && com.km.video.ad.download.AdDownloader.getInstance(context).isDownloading()) {
      Toast.makeText(context, "有任务正在下载.", Toast.LENGTH_SHORT).show();
    } else {
      boolean installed = AppUtils.isAppInstalled(context, packageName);
      if (installed) {
        Toast.makeText(context, "该应用已经安装!", Toast.LENGTH_SHORT).show();
      } else {
        // When AppUtils.getArchivePackageInfo returns null for the saved file, the file is
        // deleted, so the next call finds no file and downloads it again.
        if (AppUtils.getArchivePackageInfo(context, apkPath) != null) {
          Toast.makeText(context, "准备安装...", Toast.LENGTH_SHORT).show();
          AppUtils.installApk(context, apkPath);
        } else {
          savedApkFile.delete();
          Toast.makeText(context, "包下载异常，请重新点击下载...", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  public void startDownloadIfAllowed(Context context, String icon, String apkUrl, String apkName, String packageName,boolean allowedTraffic, final com.km.video.ad.download.AdDownloader.DownloadStatusListener listener) {
    String apkPath = AdConstants.ApkPaths.APK_DIR
            + apkName + ".apk";
    File savedApkFile = new File(apkPath);
    boolean exists = savedApkFile.exists();
    if (exists) {
      installOrNotify(context, packageName, apkPath, savedApkFile);
    } else {
      if (!NetworkUtils.isNetworkAvailable(context)) {
        Toast.makeText(context, "没有可用网络", Toast.LENGTH_SHORT).show();
        return;
      }
      boolean wifi = NetworkUtils.isWifi(context);
      // Unlike startDownload, a non-Wi-Fi connection is accepted here when allowedTraffic is true.
      if (!wifi && !allowedTraffic) {
        Toast.makeText(context, "G网络不支持下载", Toast.LENGTH_SHORT).show();
        return;
      }

      loadIconAndDownload(context, icon, apkUrl, apkName, listener);
    }
  }

  private void loadIconAndDownload(final Context context, String icon, final String apkUrl, final String apkName, final com.km.video.ad.download.AdDownloader.DownloadStatusListener listener) {
    com.km.video.ad.download.AdDownloader downloader = com.km.video.ad.download.AdDownloader.getInstance(context);
    // Only one download runs at a time through the singleton; a busy singleton refuses a new
    // request instead of queuing it.
    if (downloader.isDownloading()) {
      Toast.makeText(context, "有任务正在下载", Toast.LENGTH_SHORT).show();
    } else {
      // Both callbacks continue the download, so a failed icon load only means a null bitmap is
      // passed to setIcon.
      GlideLoader.loadBitmapAsync(context, icon, new GlideLoader.BitmapLoadCallback() {
        @Override
        public void onLoaded(File file, Bitmap bitmap) {
          downloadWithIcon(context, apkUrl, apkName, listener, bitmap);
        }

        @Override
        public void onError() {
          downloadWithIcon(context, apkUrl, apkName, listener, null);
        }
      });
    }
  }

  private void downloadWithIcon(Context context, String apkUrl, String apkName, com.km.video.ad.download.AdDownloader.DownloadStatusListener listener, Bitmap bitmap) {
    com.km.video.ad.download.AdDownloader.getInstance(context)
            .setUrl(apkUrl)
            .setAppName(apkName)
            .setIcon(bitmap)
            .setApkName(apkName)
            .setNotifyId(10000)
            .setStatusListener(listener)
            .start();
  }

}
