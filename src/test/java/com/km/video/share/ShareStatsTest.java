package com.km.video.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AboutUsActivity;
import com.km.video.analytics.EventTracker;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.ShareHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.statistics.store.DbConstants;
import com.km.video.statistics.store.StatisticsDatabase;
import com.km.server.KmServer;
import com.umeng.socialize.ShareAction;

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
        AppRunner.startServer();
        synchronized (ShareAction.delivered) {
            ShareAction.delivered.clear();
        }
    }

    /** The share panel with a video's share entries, each item doing what the detail screen's shareVideo does. */
    private SharePopupWindow panel(Activity activity, String vid, String title, String link) {
        SharePopupWindow popup = new SharePopupWindow(activity);
        popup.showPanel(SharePopupWindow.MODE_LIST, false);
        popup.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent entity) {
                entity.imageUrl = vid;
                entity.content = title;
                entity.targetUrl = link;
                ShareHelper.share(activity, entity);
            }

            @Override
            public void onCollectClick(ShareContent entity) {
                entity.targetUrl = link;
                ShareHelper.toSharePlatform(entity);
                com.km.video.utils.ClipboardUtil.copyToClipboard(activity, entity.targetUrl);
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        return popup;
    }

    private void clickItem(SharePopupWindow popup, int index) {
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.pop_share_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.getChildAt(index).performClick();
    }

    @Test
    public void shareToEachPlatformReachesItAndTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "http://videosite.example/v/1001.html";
        // panel order: WeChat, Moments, QQ, QZone, Weibo, copy link, system
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "SINA", null, "MORE"};
        for (int i = 0; i < platforms.length; i++) {
            clickItem(panel(activity, "1001", "猫咪弹琴", link), i);
        }
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_forwards").size() == 6, 8000));
        assertEquals(6, ShareAction.delivered.size());
        int d = 0;
        for (String platform : platforms) {
            if (platform == null) {
                continue;
            }
            String[] sent = ShareAction.delivered.get(d++);
            assertEquals(platform, sent[0]);
            String all = String.join("|", java.util.Arrays.asList(sent).toString());
            assertTrue(all, all.contains("猫咪弹琴") && all.contains(link));
            assertTrue(KmServer.table("sharead_forwards").toString().contains(platform + "_1001_猫咪弹琴"));
        }
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link + "?platform=app_copy", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppRunner.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    @Test
    public void eventsReachTheCollectorOnceOverTheThresholdAndLeaveTheStore() throws Exception {
        AppPrefs.setAliyunPointNum(2);
        StatisticsDatabase store = StatisticsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // events that earlier tests recorded stay in the app's store
        store.deleteAll(DbConstants.Table.TABLE_NAME);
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
        screen.pause();
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_batches").size() == 1, 5000));
        assertEquals(3, KmServer.table("sharead_events").size());
        String events = KmServer.table("sharead_events").toString();
        assertTrue(events, events.contains("\"vid\":\"v2\"") && events.contains("\"acttype\":\"play\"") && events.contains("\"os\":\"android\""));
        assertTrue(AppRunner.idleUntil(() -> store.count(DbConstants.Table.TABLE_NAME) == 0, 5000));
    }
}
