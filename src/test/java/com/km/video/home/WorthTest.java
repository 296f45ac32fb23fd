/*
 * Robolectric tests of the Worth tab ("精选") run against the in-process KmServer, each starting
 * from HomeRunner.fresh(). A test may first edit the server's "worth_pages" data, then starts
 * MainActivity, taps by visible text and waits with AppRunner.idleUntil for the expected text. The
 * edits are made before startMain, so they are in place when the tab fetches its page. Started
 * screens are checked through the intents that AppRunner.nextStarted returns, and the "more"
 * screen is then actually launched from its intent.
 */
package com.km.video.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AlbumDetailActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.WorthMoreActivity;
import com.km.video.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Worth tab, its sections and a section's "more" list. */
@RunWith(RobolectricTestRunner.class)
public class WorthTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    /** The worth tab's banner, holding two pictures, turns to the next one by itself while its tab is shown again. */
    @Test
    public void worthBannerTurnsWhileShown() throws Exception {
        // The banner's "focus" list for page w1 is edited in place, so the banner gets a second
        // picture.
        com.google.gson.JsonArray focus = KmServer.obj("worth_pages").getAsJsonObject("w1").getAsJsonArray("focus");
        // deepCopy keeps the retitling below from also changing the first item, which would make
        // both pictures alike.
        com.google.gson.JsonObject second = focus.get(0).getAsJsonObject().deepCopy();
        second.addProperty("title", "本周佳片：佳片03");
        focus.add(second);
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "精选");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "本周佳片：佳片01"), 8000));
        com.km.video.widget.BannerView banner = (com.km.video.widget.BannerView) main.findViewById(R.id.main_grid_banner_vw);
        // Two other tab titles are tapped before anything is measured, so the banner is checked
        // after its tab has been left and shown again.
        HomeRunner.click(main, "剧集");
        HomeRunner.click(main, "电影");
        // Lets 600 ms of frames pass so the banner settles before its starting index is read.
        AppRunner.frames(main.getWindow().getDecorView(), 600);
        int first = banner.getCurrent();
        // With two pictures, any automatic turn changes the index, so waiting up to 6000 ms for a
        // different value is enough to prove the banner turned.
        assertTrue(AppRunner.idleUntil(() -> banner.getCurrent() != first, 6000));
    }

    @Test
    public void worthTabShowsSectionsAndMoreList() throws Exception {
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "精选");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "本周佳片：佳片01") && HomeRunner.shows(main, "最近更新"), 8000));
        HomeRunner.tap(main.findViewById(R.id.main_worth_focus_item_logo));
        // The focus picture's tap must start a screen carrying id "a1".
        assertEquals("a1", AppRunner.nextStarted().getStringExtra("id"));
        ((RecyclerView) main.findViewById(R.id.main_worth_recyclerview)).scrollBy(0, 300);
        // Scrolling the recycler 300 px brings the "高分佳片" section into view.
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "高分佳片"), 3000));
        assertTrue(HomeRunner.shows(main, "第1部高分电影的解说合集"));

        HomeRunner.click(main, "佳片01");
        Intent album = AppRunner.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());

        HomeRunner.click(main, "查看更多");
        Intent more = AppRunner.nextStarted();
        assertEquals(WorthMoreActivity.class.getName(), more.getComponent().getClassName());
        Activity moreScreen = AppRunner.launch(more);
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(moreScreen, "佳片01"), 8000));
        XListView list = (XListView) moreScreen.findViewById(R.id.worth_more_listview);
        // The more list's first page holds 10 rows; after scrolling to its end, a second load
        // brings it to 12.
        assertEquals(10, HomeRunner.rows(list));
        HomeRunner.scrollToEnd(list);
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.rows(list) == 12, 8000));
    }

    @Test
    public void newestItemWithoutStyleIsUnsupported() throws Exception {
        // Drops "style" from the first "newest" entry of w1; the test then expects a tap on "佳片02"
        // to give the unsupported-action toast.
        KmServer.obj("worth_pages").getAsJsonObject("w1").getAsJsonObject("newest").getAsJsonArray("list").get(0).getAsJsonObject().remove("style");
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "精选");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "最近更新"), 8000));
        HomeRunner.click(main, "佳片02");
        assertEquals("最新模块点击不支持此行为", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabWithNothingShowsNoContent() throws Exception {
        // An empty "sections" array for page w2 is what the "剧集" tab is expected to render as the
        // no-content state.
        KmServer.obj("worth_pages").getAsJsonObject("w2").add("sections", new com.google.gson.JsonArray());
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "精选");
        // The tab titles arrive with the loaded page, so the test waits for "剧集" before tapping
        // it.
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "剧集"), 8000));
        HomeRunner.click(main, "剧集");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "当前无内容"), 8000));
    }
}
