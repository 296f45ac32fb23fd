/*
 * Routes click broadcasts to the AdDownloader singleton. An intent whose action equals its
 * cancelAction marks it idle and resets its state, one equal to installAction asks it to install
 * the APK, and any other action is ignored.
 */
package com.km.video.ad.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 点击取消的时候
        if (AdDownloader.getInstance(context).cancelAction.equals(intent.getAction())) {
            Log.d("info", "点击了取消");
            AdDownloader.getInstance(context).setIdle(true);
            // 重置状态
            AdDownloader.getInstance(context).reset();
        } else if (AdDownloader.getInstance(context).installAction.equals(intent.getAction())) {
            // 安装
            Log.d("info", "点击了安装 ");
            AdDownloader.getInstance(context).installApk();
        }
    }
}
