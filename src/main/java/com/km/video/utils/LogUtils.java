/*
 * Sends debug, info, error and verbose messages to the Android log only while isDebug is true;
 * short aliases delegate to the long names, and calls without a tag use the default one.
 */
package com.km.video.utils;

import android.util.Log;

import com.km.video.BuildConfig;

/**
 * 日志工具类，只在调试开关打开时输出
 */
public class LogUtils {

    /**
     * Default tag for the single-argument log and debug calls.
     */
    private static final String TAG = "KmVideo";

    /**
     * 调试开关（AdLogger、StatAgent 都读这个值）
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }
}
