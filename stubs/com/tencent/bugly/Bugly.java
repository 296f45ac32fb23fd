// Stand-in for Tencent Bugly (crash report / upgrade / hotfix service): sends nothing and installs no crash handler.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    private static boolean developmentDevice;

    public static synchronized void init(Context context, String appId, boolean debug) {
        if (debug) {
            Log.d("Bugly", "init " + appId + (developmentDevice ? " (development device)" : ""));
        }
    }

    public static synchronized void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        developmentDevice = isDevelopmentDevice;
    }
}
