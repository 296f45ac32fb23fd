// Stand-in for Umeng analytics' MobclickAgent (analytics service): times sessions and pages locally and logs them; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static UMAnalyticsConfig config;
    private static EScenarioType scenarioType;
    private static boolean activityDurationTrack = true;
    private static long sessionStart;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    /**
     * Only keeps the config so that its channel can head each log line, and the app key goes
     * unused; Umeng's own call sets up its SDK with that key.
     */
    public static void startWithConfigure(UMAnalyticsConfig umAnalyticsConfig) {
        config = umAnalyticsConfig;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    /** 关闭后页面只按 onPageStart/onPageEnd 统计，不再按 Activity 统计 */
    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static synchronized void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
        if (activityDurationTrack) onPageStart(context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        if (activityDurationTrack) onPageEnd(context.getClass().getSimpleName());
        if (sessionStart > 0) {
            log("session " + (SystemClock.elapsedRealtime() - sessionStart) + "ms");
            sessionStart = 0;
        }
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            log("page " + page + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    private static void log(String message) {
        Log.d(TAG, (config != null ? config.channel : "") + " " + scenarioType + " " + message);
    }
}
