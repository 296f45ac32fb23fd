// Stand-in for Xiaomi MiPush's MiPushClient (push service): keeps the registration and bound accounts locally; no push is ever delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {
    private static String appId;
    private static final Set<String> accounts = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context, String pushAppId, String appKey) {
        appId = pushAppId;
        Logger.log("registerPush " + pushAppId);
    }

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        if (accounts.add(userAccount)) Logger.log("setUserAccount " + userAccount + " for " + appId);
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        if (accounts.remove(userAccount)) Logger.log("unsetUserAccount " + userAccount);
    }
}
