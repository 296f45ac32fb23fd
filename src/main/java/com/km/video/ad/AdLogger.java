package com.km.video.ad;

import android.util.Log;

import com.km.video.utils.LogUtils;

/**
 * 日志控制类
 */

public class AdLogger {
    /**
     * logWarn 日志输出 在LogUtils.isDebug == true的时候输出
     */
    public static void logWarn(String tag, String msg) {
        // Both methods behave the same: warnings are written only while LogUtils.isDebug is true.
        if (LogUtils.isDebug) {
            Log.w(tag, msg);
        }
    }

    /**
     * logWarnDebug 日志输出 在LogUtils.isDebug == true 的时候输出
     */
    public static void logWarnDebug(String tag, String msg) {
        if (LogUtils.isDebug) {
            Log.w(tag, msg);
        }
    }
}
