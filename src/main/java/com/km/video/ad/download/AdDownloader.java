/*
 * Keeps the state of one APK download and mirrors it in a custom status-bar notification. Callers
 * configure the singleton through chained setters, then call start, which runs a DownloadTask on a
 * cached executor. The task calls back on its worker thread. Those callbacks update the shared
 * progress, totalSize and idle fields and post a message to a main-looper Handler. The handler
 * redraws the notification, shows toasts, launches the installer and informs the
 * DownloadStatusListener. apkName must stay unchanged from start until the install step, because
 * every path getter is built from it and it is cleared after finish, cancel or failure.
 */
package com.km.video.ad.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sdk.statistics.EventTracker;
import com.km.video.R;
import com.km.video.ad.constants.AdConstants;
import com.km.video.utils.AppUtils;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;

import java.io.File;
import java.text.NumberFormat;

public class AdDownloader implements DownloadListener2 {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile AdDownloader instance = null;
    private Context context;
    private NotificationManager notificationManager;
    private Handler handler;

    /**
     * Kept between messages: MSG_PROGRESS mutates remoteViews and rebuilds from this builder, so
     * showStartNotification must have run before any progress message.
     */
    NotificationCompat.Builder notificationBuilder;

    /**
     * Byte counts written by the worker thread in onProgress and read on the main thread when
     * MSG_PROGRESS is handled.
     */
    private int progress = 0;
    private int totalSize = 0;
    /**
     * Cleared by onStart and set back by onCancel, onFinish, onFail and reset; isDownloading and
     * getReportId read it.
     */
    private boolean idle = true;//闲置，可以开始下载
    private DownloadStatusListener statusListener;
    private String apkName;
    public final static int MAX_NOTIFY_ID = 10000;
    /**
     * Sent as the state argument of onStatusChanged; a user cancel or reset is also reported as
     * STATE_FAILED.
     */
    public final static int STATE_FAILED = 1;//下载失败
    public final static int STATE_FINISHED = 2;//下载完成
    public final static int STATE_STARTED = 3;//开始下载

    private String reportId;
    private Bitmap icon;

    /**
     * Ignored here; the notification is driven by the byte counts from onProgress instead.
     */
    @Override
    public void onPercentChanged(int percent) {

    }

    /**
     * Invoked on the main thread from the handler; path and reportId are filled only for
     * STATE_FINISHED and are empty strings otherwise.
     */
    public interface DownloadStatusListener {
        void onStatusChanged(int notifyId, int state, String path, String reportId);
    }

    public AdDownloader setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public AdDownloader setStatusListener(DownloadStatusListener listener) {
        this.statusListener = listener;
        return this;
    }

    public String getApkPath() {
        // Matches the name DownloadTask renames the finished temp file to, so it only finds the
        // file while apkName is unchanged since start.
        return AdConstants.ApkPaths.APK_DIR + apkName + ".apk";
    }

    public String getTempPath() {
        // Matches the file DownloadTask writes while bytes are still arriving.
        return AdConstants.ApkPaths.APK_DIR + apkName + ".temp";
    }

    /**
     * The context passed on the first call is the only one used; later arguments are ignored.
     */
    public static AdDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDownloader.class) {
                if (instance == null) {
                    instance = new AdDownloader(context);
                }
            }
        }
        return instance;
    }

    public AdDownloader setReportId(String reportId) {
        this.reportId = reportId;
        return this;
    }

    public AdDownloader setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AdDownloader setNotifyId(int notifyId) {
        this.notifyId = notifyId;
        return this;
    }

    public AdDownloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdDownloader setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    /**
     * Leaves context, notificationManager and handler null; reset is the only method that checks
     * two of them for null.
     */
    public AdDownloader(){}

    public AdDownloader(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining an
        // Activity.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The main looper moves notification, Toast and listener work onto the UI thread, since
        // the callbacks arrive on an executor thread.
        handler = new Handler(this.context.getMainLooper(), messageCallback);
    }

    private String appName;
    private int notifyId;
    private String url;

    private void showStartNotification() {
        try {
            // Creates the builder and views that later progress messages mutate; any exception in
            // this method is printed and swallowed.
            notificationBuilder = new NotificationCompat.Builder(context);
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ys_ad_download_notification);
            if (icon != null) {
                remoteViews.setImageViewBitmap(R.id.down_notification_icon, icon);
            } else {
                remoteViews.setImageViewResource(R.id.down_notification_icon, R.mipmap.ys_ic_launcher);
            }
            remoteViews.setTextViewText(R.id.down_name, "开始下载" + appName + ".apk");
            remoteViews.setTextViewText(R.id.down_progress_text, "");
            remoteViews.setTextViewText(R.id.down_progress_state, "正在下载");
            remoteViews.setViewVisibility(R.id.down_cancel, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.down_finish_text, View.GONE);
            remoteViews.setViewVisibility(R.id.down_progress_state, View.VISIBLE);
            // Starts at 0 of 100; MSG_PROGRESS later replaces the maximum with totalSize in bytes.
            remoteViews.setProgressBar(R.id.down_progress, 100, 0, false);
            Intent buttonIntent = new Intent(cancelAction);
            PendingIntent intent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.down_cancel, intent);

            // Only on releases whose version string starts with "2". onStart clears idle before
            // posting MSG_START, so here the content intent normally carries cancelAction and
            // tapping the notification body sends the cancel broadcast.
            if (Build.VERSION.RELEASE.startsWith("2")) {
                Intent contentIntent = new Intent();
                if (!idle) {
                    contentIntent = new Intent(cancelAction);
                }
                PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, 0, contentIntent, 0);

                notificationBuilder.setContentIntent(contentPendingIntent);
            }
            Notification notification = notificationBuilder
                    .setContent(remoteViews)
                    .setSmallIcon(R.mipmap.ys_ic_launcher_small)
                    .setTicker("开始下载")
                    .setAutoCancel(true).build();
            notificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RemoteViews remoteViews;

    private void showFinishNotification() {
        // Replaces the progress notification under the same id with a full bar, a hidden cancel
        // button, and a tap that broadcasts installAction.
        notificationManager.cancel(notifyId);
        notificationBuilder = new NotificationCompat.Builder(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.ys_ad_download_notification);
        remoteViews.setTextViewText(R.id.down_name, appName);
        remoteViews.setProgressBar(R.id.down_progress, 100, 100, false);
        remoteViews.setTextViewText(R.id.down_progress_state, "下载完成");
        remoteViews.setViewVisibility(R.id.down_cancel, View.GONE);
        remoteViews.setViewVisibility(R.id.down_finish_text, View.VISIBLE);

        if (icon != null) {
            remoteViews.setImageViewBitmap(R.id.down_notification_icon, icon);
        } else {
            remoteViews.setImageViewResource(R.id.down_notification_icon, R.mipmap.ys_ic_launcher);
        }

        Intent intent = new Intent(installAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.mipmap.ys_ic_launcher_small);
        Notification notify = notificationBuilder.build();

        notificationManager.notify(notifyId, notify);
    }

    private DownloadTask downloadTask;

    public void start() {
        // Each call builds a new task from the current url and apkName; a task started earlier is
        // not cancelled here.
        downloadTask = new DownloadTask(url, apkName);
        downloadTask.setListener(this);
        ExecutorUtils.executeCached(downloadTask);
    }

    @Override
    public void onStart() {
        // Set before posting so isDownloading and getReportId already report an active download
        // when MSG_START is handled.
        idle = false;
        handler.sendEmptyMessage(MSG_START);
    }

    public boolean isDownloading() {
        return !idle;
    }

    @Override
    public void onCancel() {
        notificationManager.cancel(notifyId);
        File file = new File(getApkPath());
        if (file.exists()) {
            file.delete();
        }
        // Cleared before MSG_CANCEL is handled, so paths computed in that handler no longer
        // contain the old name.
        apkName = "";
        progress = 0;
        idle = true;
        handler.sendEmptyMessage(MSG_CANCEL);
    }

    @Override
    public void onFinish() {
        // DownloadTask calls onProgress(size, size) right after this, so a MSG_PROGRESS is queued
        // behind MSG_INSTALL.
        idle = true;
        handler.sendEmptyMessage(MSG_INSTALL);
        progress = 0;
    }

    @Override
    public void onFail() {
        // Removes the notification and any .apk with the current name; the .temp file is left in
        // place.
        notificationManager.cancel(notifyId);
        File file = new File(getApkPath());
        if (file.exists()) {
            file.delete();
        }
        idle = true;
        handler.sendEmptyMessage(MSG_FAILED);
        progress = 0;
    }

    @Override
    public void onProgress(int totalSize, int progress) {
        // Only the latest values are kept, so when several MSG_PROGRESS messages are queued they
        // all show the numbers current when each is handled.
        this.progress = progress;
        this.totalSize = totalSize;
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void reset() {
        // Both files are deleted before apkName is cleared, because their paths depend on it; the
        // running task stops at its next read through the cancelled flag.
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
        }
        File file = new File(getApkPath());
        if (file.exists()) {
            file.delete();
        }
        file = new File(getTempPath());
        if (file.exists()) {
            file.delete();
        }
        if (downloadTask != null)
            downloadTask.cancel();
        apkName = "";
        progress = 0;
        idle = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CANCEL);
        }
    }

    public void installApk() {
        notificationManager.cancel(notifyId);
        // Installs whatever file the current apkName points to.
        AppUtils.installApk(context, getApkPath());
    }

    /**
     * Example: 512 of 2048 gives 25.0, formatted "25". Example: 3000 of 2048 gives 146.48,
     * formatted "146", then clamped to "100". A zero total returns "0", and if parsing throws, the
     * formatted string is returned unchanged.
     */
    public String getPercent(int progress, int totalSize) {
        String percent = "0";
        if (totalSize == 0) {
            return percent;
        }
        try {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(0);
            percent = nf.format((float) progress / (float) totalSize * 100);
            if (Integer.parseInt(percent) > 100) {
                percent = "100";
            }
        } catch (Exception e) {

        }
        return percent;
    }

    public String getReportId() {
        String result = null;
        // Returns null while idle, so only an active download exposes its report id.
        if (!idle) {
            result = reportId;
        }
        return result;
    }

    public void cancelNotification() {
        notificationManager.cancel(notifyId);
    }

    private final int MSG_PROGRESS = 1;
    private final int MSG_INSTALL = 2;
    private final int MSG_FAILED = 3;
    private final int MSG_CANCEL = 4;
    private final int MSG_START = 5;
    /**
     * Broadcast actions sent by the cancel button, by the body tap on "2.x" releases, and by
     * tapping the finished notification.
     */
    public final String cancelAction = "com.download.download_canncle";
    public final String installAction = "com.download.download_install";

    /**
     * Instance field initializers run before the constructor body, so this callback is already set
     * when the constructor hands it to the Handler; returning true marks each message as handled.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START: {
                    showStartNotification();
                    EventTracker.track(context, "应用下载-" + appName);
                    Log.d("info", "mOnStatusChangedListener-> " + statusListener + ", notifyId :" + notifyId);
                    if (statusListener != null) {
                        statusListener.onStatusChanged(notifyId, STATE_STARTED, "", "");
                    }
                    break;
                }
                case MSG_PROGRESS:
                    try {
                        remoteViews.setTextViewText(R.id.down_name, "正在下载" + appName + ".apk");
                        // Max and value are both raw byte counts, so the bar fills proportionally
                        // without computing a percentage.
                        remoteViews.setProgressBar(R.id.down_progress, totalSize, progress, false);

                        // Converts bytes to megabytes: 5,242,880 bytes becomes 5.00, shown as
                        // "5.00MB".
                        float current = (float) progress / 1024 / 1024;
                        float total = (float) totalSize / 1024 / 1024;

                        String curr = String.format("%.2f", current) + "MB";
                        String tot = String.format("%.2f", total) + "MB";
                        remoteViews.setTextViewText(R.id.down_progress_text, curr + "/" + tot);

                        // Rebuilt from the same builder so the mutated remoteViews replace the
                        // notification under the same id.
                        notificationManager.notify(notifyId, notificationBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_INSTALL: {
                    // The installer is launched straight away as well as being offered via the
                    // notification tap; apkName is cleared last because the getApkPath calls above
                    // still need it.
                    showFinishNotification();
                    Log.d("info", "install : " + getApkPath());
                    AppUtils.installApk(context, getApkPath());
                    if (statusListener != null) {
                        statusListener.onStatusChanged(notifyId, STATE_FINISHED, getApkPath(), reportId);
                    }
                    apkName = "";
                    break;
                }
                case MSG_CANCEL: {
                    // Reached from onCancel or reset; listeners get STATE_FAILED with empty path
                    // and report id.
                    Toast.makeText(context, "文件取消下载", Toast.LENGTH_SHORT).show();
                    LogUtils.log("dlog", "xxxxxxxxx: " + getApkPath());
                    if (statusListener != null) {
                        statusListener.onStatusChanged(notifyId, STATE_FAILED, "", "");
                    }
                    apkName = "";
                    break;
                }
                case MSG_FAILED:
                    Toast.makeText(context, "文件下载失败!", Toast.LENGTH_SHORT).show();
                    if (statusListener != null) {
                        statusListener.onStatusChanged(notifyId, STATE_FAILED, "", "");
                    }
                    apkName = "";
                    break;
            }
            return true;
        }
    };
}
