// Stand-in for Xiaomi MiPush's MiPushClient (push service): keeps the registration (a reg id made once per app id and kept in
// the stand-in's prefs) and bound accounts locally, reports the reg id to the app's receiver, and stands in for Xiaomi's
// servers in sendMessage, which hands a pass-through message sent to this device's reg id to that receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static String appId;
    private static String regId;
    private static final Set<String> accounts = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context, String pushAppId, String appKey) {
        appId = pushAppId;
        Logger.log("registerPush " + pushAppId);
        Context app = context.getApplicationContext();
        if (TextUtils.isEmpty(pushAppId) || TextUtils.isEmpty(appKey)) {
            regId = null;
            PushMessageReceiver.deliver(app, new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.ERROR_INVALID_APP, Collections.<String>emptyList()));
            return;
        }
        SharedPreferences prefs = app.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        regId = prefs.getString("regid_" + pushAppId, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regid_" + pushAppId, regId).apply();
        }
        PushMessageReceiver.deliver(app, new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.SUCCESS, Collections.singletonList(regId)));
    }

    /** A message the push servers send to toRegId: delivered only when it is this device's registration. */
    public static synchronized boolean sendMessage(Context context, String toRegId, String content) {
        if (regId == null || !regId.equals(toRegId)) {
            return false;
        }
        PushMessageReceiver.deliver(context.getApplicationContext(), new MiPushMessage(content));
        return true;
    }

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        if (accounts.add(userAccount)) Logger.log("setUserAccount " + userAccount + " for " + appId);
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        if (accounts.remove(userAccount)) Logger.log("unsetUserAccount " + userAccount);
    }
}
