package com.km.video.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AddFollowActivity;
import com.km.video.activity.DiscoveryActivity;
import com.km.video.activity.FollowAndFanActivity;
import com.km.video.eventbus.FollowEvent;
import com.km.server.KmServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        MeApp.login();
    }

    private static String follows() {
        return KmServer.obj("me_follows").get("1001").toString();
    }

    /** The follow button of the row that shows the name. */
    private static View button(Activity a, String name, int buttonId) {
        View text = MeApp.find(a.getWindow().getDecorView(), name);
        return ((View) text.getParent().getParent()).findViewById(buttonId);
    }

    /** My follows from the Me tab; unfollowing and following again are saved on the server and counted. */
    @Test
    public void myFollowsUnfollowAndFollow() throws Exception {
        Activity mine = MeApp.open(MeApp.meTab(), R.id.own_follows_tv);
        MeApp.shows(mine, "老电影修复");
        MeApp.shows(mine, "共关注 2 个");
        AppRunner.tap(button(mine, "光影记", R.id.follow_btn));
        MeApp.shows(mine, "共关注 1 个");
        assertFalse(follows().contains("\"201\""));
        AppRunner.tap(button(mine, "光影记", R.id.follow_btn));
        MeApp.shows(mine, "共关注 2 个");
        assertTrue(follows().contains("\"201\""));
    }

    /** A follow made elsewhere refreshes my follows; offline, the list empties under the no-network state. */
    @Test
    public void followRefreshOfflineEmptiesTheList() throws Exception {
        Activity mine = MeApp.open(MeApp.meTab(), R.id.own_follows_tv);
        MeApp.shows(mine, "光影记");
        shadowOf((ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new FollowEvent("201", 1, true));
        AppRunner.frames(mine.getWindow().getDecorView(), 300);
        assertFalse(AppRunner.screenText(mine).contains("光影记"));
    }

    /** A followed account that the server sends without a type shows in my follows, and a tap on it opens nothing. */
    @Test
    public void followWithoutATypeTapsWithoutACrash() throws Exception {
        com.google.gson.JsonObject account = new com.google.gson.JsonObject();
        account.addProperty("id", "x9");
        account.addProperty("name", "无类型号");
        KmServer.table("me_accounts").add(account);
        com.google.gson.JsonObject follow = new com.google.gson.JsonObject();
        follow.addProperty("id", "x9");
        follow.addProperty("type", "");
        KmServer.list("me_follows", "1001").add(follow);
        Activity mine = MeApp.open(MeApp.meTab(), R.id.own_follows_tv);
        MeApp.shows(mine, "无类型号");
        while (AppRunner.nextStarted() != null) {
        }
        AppRunner.tap(button(mine, "无类型号", R.id.my_follow_item_container));
        assertEquals(null, AppRunner.nextStarted());
    }

    /** "add follow" from my follows lists accounts by category; following one adds it to my follows. */
    @Test
    public void addFollowFromDiscovery() throws Exception {
        Activity mine = MeApp.open(MeApp.meTab(), R.id.own_follows_tv);
        MeApp.shows(mine, "光影记");
        Activity add = MeApp.open(mine, R.id.comm_title_right);
        assertEquals(AddFollowActivity.class, add.getClass());
        MeApp.shows(add, "美食");
        ListView cates = add.findViewById(R.id.discovery_cate_list);
        AppRunner.tap(MeApp.find(cates, "美食"));
        MeApp.shows(add, "厨房日记");
        MeApp.shows(add, "9 视频 · 3400 粉丝");
        AppRunner.tap(button(add, "厨房日记", R.id.add_follow_btn));
        assertTrue(AppRunner.idleUntil(() -> follows().contains("\"202\""), 5000));
        MeApp.shows(add, "已关注");
    }

    /** The screens nothing starts: follow-and-fans lists my follows, discovery lists the accounts. */
    @Test
    public void followAndFanAndDiscovery() throws Exception {
        Activity fans = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), FollowAndFanActivity.class));
                MeApp.shows(fans, "光影记");
        Activity discovery = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class));
        MeApp.shows(discovery, "光影记");
        MeApp.shows(discovery, "地铁里的钢琴师");
    }

    /** With no category on the server, discovery shows an empty list. */
    @Test
    public void discoveryWithoutCategories() throws Exception {
        KmServer.db.add("creators", new JsonArray());
        KmServer.db.add("me_accounts", new JsonArray());
        Activity discovery = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class));
        ListView follows = discovery.findViewById(R.id.discovery_follow_list);
        assertTrue(AppRunner.idleUntil(() -> follows.getAdapter() != null, 5000));
        assertEquals(0, follows.getAdapter().getCount());
    }

    /** With nothing to follow on the server, "add follow" says there is no content. */
    @Test
    public void addFollowWithNothingToFollow() throws Exception {
        KmServer.db.add("creators", new JsonArray());
        KmServer.db.add("me_accounts", new JsonArray());
        Activity add = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AddFollowActivity.class));
        MeApp.shows(add, "当前无内容");
    }
}
