/*
 * Robolectric tests that drive the detail screen's share panel and the app's event tracker against
 * the local test server. Each test then checks what reached each side: the shares recorded in
 * ShareAction.delivered, the server's forward, batch and event tables, the clipboard, toasts and
 * started intents. Before each test, setUp starts the server and empties the shared delivered
 * list. The event tests first reset the statistics store and its upload threshold through
 * emptyStore. They then pause and resume the about screen to set off uploads.
 */
package com.km.video.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AboutUsActivity;
import com.km.video.analytics.EventTracker;
import com.km.video.helper.AppPrefs;
import com.km.video.statistics.store.DbConstants;
import com.km.video.statistics.store.StatisticsDatabase;
import com.km.server.KmServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareStatsTest {

    @Before
    public void setUp() throws Exception {
        // Starts the test server whose tables the assertions read.
        AppRunner.startServer();
        // delivered is static, so without this clear the size checks would also count shares from
        // earlier tests. The clear runs while holding that list's own monitor.
        synchronized (ShareAction.delivered) {
            ShareAction.delivered.clear();
        }
    }

    /** From the detail screen, a share to each platform of the panel reaches it and the server; copy link fills the clipboard. */
    @Test
    public void shareFromTheDetailScreenToEachPlatform() throws Exception {
        Activity detail = ShareAdRun.openDetail("1001");
        // The title must be on screen before sharing, because every delivered share and server
        // forward is later checked for containing it.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(detail).contains("山间小路骑行记"), 8000));
        // The base link every share must carry. The copy and system items append a ?platform=
        // suffix to it.
        String link = "http://web.example/v/1001.html";
        // panel order: WeChat, Moments, QQ, QZone, Weibo, copy link, system
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "SINA", null, "MORE"};
        // Index i in platforms is also the panel position given to tapPanel. A null entry marks
        // the copy-link item, which has no platform.
        for (int i = 0; i < platforms.length; i++) {
            // The share button is tapped again on each pass, so tapPanel reads the panel just
            // opened as the latest popup.
            AppRunner.tap(detail.findViewById(R.id.ys_detail_brief_share_container));
            ShareAdRun.tapPanel(i);
            if (platforms[i] == null) {
                ClipboardManager cm = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy item puts the link plus "?platform=app_copy" on the clipboard and
                // confirms it with a toast.
                assertEquals(link + "?platform=app_copy", cm.getPrimaryClip().getItemAt(0).getText().toString());
                assertEquals("视频地址复制成功", ShadowToast.getTextOfLatestToast());
            }
        }
        // Six forwards are expected: seven panel items minus copy link, which never reaches the
        // server. The wait covers posts that arrive after the taps.
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_forwards").size() == 6, 8000));
        assertEquals(6, ShareAction.delivered.size());
        // d walks delivered in panel order, skipping the null entry. So entry 0 is WEIXIN and
        // entry 5 is MORE.
        int d = 0;
        for (String platform : platforms) {
            if (platform != null) {
                // Arrays.asList(...).toString() gives text such as "[QQ, ...]". The startsWith
                // check includes the comma, so "WEIXIN" cannot match a "WEIXIN_CIRCLE" entry.
                String all = java.util.Arrays.asList(ShareAction.delivered.get(d++)).toString();
                assertTrue(all, all.startsWith("[" + platform + ",") && all.contains("山间小路骑行记") && all.contains(link));
                // The server keys each forward as platform, vid and title joined by underscores,
                // for example "QQ_1001_" followed by the title.
                assertTrue(KmServer.table("sharead_forwards").toString().contains(platform + "_1001_山间小路骑行记"));
            }
        }
        // the system share goes through the system's chooser with the title and the link
        android.content.Intent chooser = AppRunner.nextStarted();
        // The chooser wraps the real send intent in EXTRA_INTENT. Its EXTRA_TEXT is the title, a
        // newline, and the link with "?platform=system".
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertEquals("山间小路骑行记\n" + link + "?platform=system", text);
        // The success toast may appear later than the chooser, so it is polled for up to 2000 ms.
        assertTrue(AppRunner.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    /** A share to a platform whose client is not on the device is reported as such and reaches no one. */
    @Test
    public void shareToAPlatformNotInstalledIsReportedAsSuch() throws Exception {
        Activity detail = ShareAdRun.openDetail("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(detail).contains("山间小路骑行记"), 8000));
        // The installed flag outlives this test, so the finally block restores QQ even when an
        // assertion fails.
        UMShareAPI.get(detail).setInstalled(SHARE_MEDIA.QQ, false);
        try {
            AppRunner.tap(detail.findViewById(R.id.ys_detail_brief_share_container));
            // Index 2 is QQ in the panel order the first test lists.
            ShareAdRun.tapPanel(2);
            assertTrue(AppRunner.idleUntil(() -> "未监测到QQ应用".equals(ShadowToast.getTextOfLatestToast()), 2000));
        } finally {
            UMShareAPI.get(detail).setInstalled(SHARE_MEDIA.QQ, true);
        }
        // A condition that never holds turns idleUntil into a plain 300 ms idle. This gives any
        // late delivery or server post time to appear before checking that none did.
        AppRunner.idleUntil(() -> false, 300);
        assertTrue(ShareAction.delivered.isEmpty());
        assertEquals(0, KmServer.table("sharead_forwards").size());
    }

    @Test
    public void eventsReachTheCollectorOnceOverTheThresholdAndLeaveTheStore() throws Exception {
        // With a threshold of 2, two stored events are not enough to upload on pause; a third,
        // making 3 > 2, is.
        StatisticsDatabase store = emptyStore(2);
        // Pausing this screen is what triggers an upload attempt in these tests.
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        for (int i = 0; i < 2; i++) {
            EventTracker.clickEvent().setEvent("about").setPage("about").setVid("v" + i).send();
        }
        assertTrue(AppRunner.idleUntil(() -> store.count(DbConstants.Table.TABLE_NAME) == 2, 5000));
        // at the threshold nothing is sent
        screen.pause().resume();
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(0, KmServer.table("sharead_batches").size());
        EventTracker.playEvent().setEvent("about").setPage("about").setVid("v2").send();
        assertTrue(AppRunner.idleUntil(() -> store.count(DbConstants.Table.TABLE_NAME) == 3, 5000));
        // With three stored events, one pause sends one batch holding all three. The store then
        // empties.
        screen.pause();
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_batches").size() == 1, 5000));
        assertEquals(3, KmServer.table("sharead_events").size());
        String events = KmServer.table("sharead_events").toString();
        assertTrue(events, events.contains("\"vid\":\"v2\"") && events.contains("\"acttype\":\"play\"") && events.contains("\"os\":\"android\""));
        assertTrue(AppRunner.idleUntil(() -> store.count(DbConstants.Table.TABLE_NAME) == 0, 5000));
    }

    @Test
    public void eventsStayStoredWhileTheCollectorFails() throws Exception {
        // With a threshold of 0, a single stored event is already enough for a pause to try an
        // upload.
        StatisticsDatabase store = emptyStore(0);
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Putting the collector path in FAILING makes the server fail those uploads, as the stored
        // count afterwards shows.
        KmServer.FAILING.add("/data-collection/");
        EventTracker.clickEvent().setEvent("about").setPage("about").setVid("lost?").send();
        assertTrue(AppRunner.idleUntil(() -> store.count(DbConstants.Table.TABLE_NAME) == 1, 5000));
        screen.pause();
        // Idling 1500 ms lets the failed attempt finish. The event must still be in the store
        // afterwards.
        AppRunner.idleUntil(() -> false, 1500);
        assertEquals(1, store.count(DbConstants.Table.TABLE_NAME));
        // Once FAILING is cleared, a second pause retries. The same event then reaches the server
        // and leaves the store.
        KmServer.FAILING.clear();
        screen.resume().pause();
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_events").toString().contains("lost?"), 5000));
        assertTrue(AppRunner.idleUntil(() -> store.count(DbConstants.Table.TABLE_NAME) == 0, 5000));
    }
    /** The app's event store, emptied of the events that earlier tests recorded, with the upload threshold set. */
    private static StatisticsDatabase emptyStore(int threshold) {
        AppPrefs.setAliyunPointNum(threshold);
        StatisticsDatabase store = StatisticsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // getInstance returns a shared store that keeps rows across tests, so it is emptied here.
        store.deleteAll(DbConstants.Table.TABLE_NAME);
        return store;
    }
}
