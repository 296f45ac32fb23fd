// Stand-in for the in-house TJ statistics SDK's EventTracker (analytics service): counts events and times sessions locally; nothing is sent.
package com.sdk.statistics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final Map<String, Integer> counts = new HashMap<>();
    private static long resumedAt;

    public static synchronized void onEvent(Context context, String event) {
        Integer count = counts.get(event);
        counts.put(event, count == null ? 1 : count + 1);
        Log.d(TAG, event + " x" + counts.get(event));
    }

    /** 与 onEvent 同样计数 */
    public static void track(Context context, String event) {
        onEvent(context, event);
    }

    public static synchronized void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Context context) {
        if (resumedAt > 0) {
            Log.d(TAG, context.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - resumedAt) + "ms");
            resumedAt = 0;
        }
    }
}
