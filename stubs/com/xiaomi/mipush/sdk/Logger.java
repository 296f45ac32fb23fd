// Stand-in for Xiaomi MiPush's Logger (push service): routes the push client's log lines to the app's logger.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static synchronized void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (logger != null) logger.setTag("MiPush");
    }

    static synchronized void log(String content) {
        if (logger != null) logger.log(content);
    }
}
