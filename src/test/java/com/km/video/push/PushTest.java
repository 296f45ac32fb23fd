/*
 * Tests the push path end to end. At start the app registers with the push client and reports its
 * reg id to the test server; messages sent to that id become system notifications, and tapping one
 * opens its link in the web screen. Each test first waits for that single registration through
 * reportedRegId(), message() builds the JSON payload, and notifications are counted through the
 * shadow notification manager kept from setUp.
 */
package com.km.video.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.KmWebShowActivity;
import com.km.video.helper.AppPrefs;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The reg id the app reported to the server when it registered with the push service at start. */
    private String reportedRegId() {
        // Exactly one registration row is expected, so a second report at start would make this
        // wait time out.
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_push_regs").size() == 1, 5000));
        return KmServer.table("sharead_push_regs").get(0).getAsJsonObject().get("regid").getAsString();
    }

    private static String message(String link, int ignore, String title) {
        // Only the link, the ignore flag and the title vary; type and subtitle are fixed, and the
        // subtitle becomes the notification's text.
        return "{\"type\":\"1\",\"onClick\":\"" + link + "\",\"ignore\":" + ignore + ",\"title\":\"" + title + "\",\"subtitle\":\"今日热门\"}";
    }

    @Test
    public void pushedMessageShowsAndTappingItOpensItsLink() throws Exception {
        String regId = reportedRegId();
        assertEquals("xiaomi", KmServer.table("sharead_push_regs").get(0).getAsJsonObject().get("account").getAsString());
        String link = "http://app.example/html/event.html";
        assertTrue(MiPushClient.sendMessage(app, regId, message(link, 0, "新片上线")));
        assertTrue(AppRunner.idleUntil(() -> notifications.size() == 1, 2000));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("新片上线", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今日热门", n.extras.getString(Notification.EXTRA_TEXT));

        n.contentIntent.send();
        Intent opened = AppRunner.nextStarted();
        assertEquals(KmWebShowActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = AppRunner.launch(opened);
        WebView web = (WebView) page.findViewById(R.id.web_show_webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void switchedOffPushDropsOnlyInterceptableMessages() throws Exception {
        String regId = reportedRegId();
        // A reg id other than the reported one is not delivered, so sendMessage returns false.
        assertFalse(MiPushClient.sendMessage(app, regId + "x", message("http://app.example/a.html", 0, "a")));
        AppPrefs.setKmPush(true);
        // With the push preference set true, the five messages below must produce exactly 2
        // notifications: d and e are shown, while b with ignore 1, the non-JSON text and c with
        // its empty link are dropped.
        MiPushClient.sendMessage(app, regId, message("http://app.example/b.html", 1, "b"));
        MiPushClient.sendMessage(app, regId, "not json");
        MiPushClient.sendMessage(app, regId, message("", 0, "c"));
        // ignore outside 0/1 counts as 0: shown
        MiPushClient.sendMessage(app, regId, message("http://app.example/d.html", 2, "d"));
        MiPushClient.sendMessage(app, regId, message("http://app.example/e.html", 0, "e"));
        assertTrue(AppRunner.idleUntil(() -> notifications.size() == 2, 2000));
        // Idles a further 200 ms on a condition that never holds, so a late third notification
        // would be caught by the next assert.
        AppRunner.idleUntil(() -> false, 200);
        assertEquals(2, notifications.size());
        AppPrefs.setKmPush(false);
        // Once the preference is false, the same ignore 1 message is shown and the count reaches
        // 3.
        MiPushClient.sendMessage(app, regId, message("http://app.example/b.html", 1, "b"));
        assertTrue(AppRunner.idleUntil(() -> notifications.size() == 3, 2000));
    }
}
