/*
 * Caches device, app and screen details in static fields that StatisticsSender copies onto each
 * event; until init runs, all but os and terminal are null.
 */
package com.km.video.statistics;

import android.content.Context;

import com.km.video.utils.ScreenUtils;

/**
 * 设备相关信息
 */
public class DeviceInfo {

    public static String os = "android";
    public static String terminal = "app";
    public static String imei = null;
    public static String version = null;
    public static String channel = null;
    public static String ratio = null;
    
    public static void init(Context context) {
        os = "android";
        terminal = "app";
        imei = com.km.video.utils.DeviceInfo.getDeviceId2(context);
        version = com.km.video.utils.DeviceInfo.getAppVersionName(context);
        channel = com.km.video.utils.DeviceInfo.getChannel(context);
        // Width then height, e.g. "1080x1920".
        ratio = ScreenUtils.getScreenWidth(context) + "x" + ScreenUtils.getScreenHeight(context);
    }
}
