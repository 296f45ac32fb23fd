// Stand-in for Xiaomi MiPush's PushMessageReceiver (push service): the base of the app's receiver. MiPushClient delivers the
// registration result and pass-through messages to it as a broadcast; it hands each to the matching method.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String KEY_MESSAGE = "message";

    /** Sends the message to the receiver the app's manifest registers for it; only holders of the app's MIPUSH_RECEIVE permission get it. */
    static void deliver(Context context, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(KEY_MESSAGE, message);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        } else if (message instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
