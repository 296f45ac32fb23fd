// Stand-in for the com.analytics collector StatAgent (vendor analytics service): keeps its settings locally; nothing is sent.
package com.analytics.collector;

import android.content.Context;
import android.util.Log;

public class StatAgent {
    private static String channel;
    private static int minThreshold;
    private static int maxThreshold;
    private static boolean logEnabled;

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void setChannel(Context context, String value) {
        channel = value;
        log("channel " + value);
    }

    public static void setMinThreshold(Context context, int value) {
        minThreshold = value;
        log("minThreshold " + value);
    }

    public static void setMaxThreshold(Context context, int value) {
        maxThreshold = value;
        log("maxThreshold " + value);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    private static void log(String message) {
        if (logEnabled) Log.d("StatAgent", message);
    }
}
