// Stand-in for the com.analytics common StatAgent (vendor analytics service): counts events locally; nothing is sent.
package com.analytics.common;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatAgent {
    private static final Map<String, Integer> counts = new HashMap<>();

    public static synchronized void onEvent(Context context, String event) {
        Integer count = counts.get(event);
        counts.put(event, count == null ? 1 : count + 1);
        Log.d("StatAgent", event + " x" + counts.get(event));
    }
}
