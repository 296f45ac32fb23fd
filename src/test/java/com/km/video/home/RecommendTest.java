package com.km.video.home;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.DetailsPlayerActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.SearchActivity;
import com.km.video.utils.OrientationUtils;
import com.km.video.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's Recommend tab, its channels and feeds. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    @Test
    public void feedPagesSwitchesChannelAndOpensDetail() throws Exception {
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")), 8000));
        XListView list = HomeRunner.visibleList(main);
        assertEquals(10, HomeRunner.rows(list));

        HomeRunner.scrollToEnd(list);
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.rows(list) == 20, 8000));
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("影视视频 第6集")), 3000));

        HomeRunner.click(main, "影视");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("影视视频 第1集")), 8000));
        assertFalse(HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")));

        HomeRunner.click(main, "1");
        Intent detail = AppRunner.nextStarted();
        assertEquals(DetailsPlayerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v15", detail.getStringExtra("detail_id"));

        // the search bar above the channels
        HomeRunner.tap(main.findViewById(R.id.main_search_top_rlyt));
        assertEquals(SearchActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    /** Pulled down, the feed's header shows its spinner and hint; let go, the feed refreshes with newer items. */
    @Test
    public void pullDownRefreshesWithNewerItems() throws Exception {
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")), 8000));
        // a finger drags 300 px down, a move each frame, and lets go
        pull(main, 20, MotionEvent.ACTION_UP, () -> {
            assertTrue(HomeRunner.shows(main, "松开刷新"));
            View spinner = HomeRunner.visibleList(main).findViewById(R.id.listview_header_loading);
            assertTrue(spinner.isShown() && spinner.getGlobalVisibleRect(new android.graphics.Rect()));
        });
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第11集")), 8000));
        assertFalse(HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")));
    }

    /** After a full first page the feed shows its load-more row at its end. */
    @Test
    public void fullFirstPageShowsTheLoadMoreRow() throws Exception {
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")), 8000));
        View footer = HomeRunner.visibleList(main).findViewById(R.id.xlistview_footer_progressbar);
        assertTrue(footer.getVisibility() == View.VISIBLE && footer.getLayoutParams().height != 0);
    }

    /** A pull that the system cancels (another window takes the touch) folds the header away again. */
    @Test
    public void cancelledPullFoldsTheHeader() throws Exception {
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")), 8000));
        View spinner = HomeRunner.visibleList(main).findViewById(R.id.listview_header_loading);
        // a finger drags 150 px down, then the system cancels the gesture
        pull(main, 10, MotionEvent.ACTION_CANCEL, () -> assertTrue(spinner.getGlobalVisibleRect(new android.graphics.Rect())));
        AppRunner.frames(main.getWindow().getDecorView(), 600);
        assertFalse(spinner.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** "not interested" on a feed row lists the app's reasons; the chosen one is sent and the row goes. */
    @Test
    public void notInterestedSendsTheChosenReason() throws Exception {
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")), 8000));
        HomeRunner.tap(HomeRunner.visibleList(main).findViewById(R.id.ys_item_headline_more));
        HomeRunner.tap(AppRunner.findText(popup(), "不感兴趣"));
        View reasons = popup();
        assertTrue(AppRunner.findText(reasons, "看过了") != null && AppRunner.findText(reasons, "不喜欢这类视频") != null);
        HomeRunner.tap(AppRunner.findText(reasons, "内容质量差"));
        HomeRunner.tap(reasons.findViewById(R.id.fav_tips_commit));
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("detail_feedback").size() == 1, 5000));
        JsonObject sent = KmServer.table("detail_feedback").get(0).getAsJsonObject();
        assertEquals("nofav v1 2 内容质量差", sent.get("type").getAsString() + " " + sent.get("vid").getAsString() + " "
                + sent.get("ids").getAsString() + " " + sent.get("content").getAsString());
        assertFalse(HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void lastPageStopsPaging() throws Exception {
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "美食");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("美食视频 第1集")), 8000));
        XListView list = HomeRunner.visibleList(main);
        assertTrue(HomeRunner.shows(main, HomeRunner.title("美食视频 第1集")));
        assertEquals(5, HomeRunner.rows(list));
        HomeRunner.scrollToEnd(list);
        assertTrue(AppRunner.idleUntil(() -> "暂无数据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 8000));
        assertEquals(5, HomeRunner.rows(list));
    }

    @Test
    public void emptyChannelShowsNoContent() throws Exception {
        JsonArray videos = KmServer.table("videos");
        for (int i = videos.size() - 1; i >= 0; i--) {
            if ("ms".equals(com.km.server.Json.str(videos.get(i).getAsJsonObject(), "cate"))) {
                videos.remove(i);
            }
        }
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "美食");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "当前无内容"), 8000));
    }

    @Test
    public void failedFeedShowsErrorAndRetries() throws Exception {
        JsonArray channels = KmServer.table("home_categories");
        JsonElement ys = channels.remove(2);
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "影视");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "内容加载失败~"), 8000));

        channels.add(ys);
        HomeRunner.click(main, "点击屏幕重新加载");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("影视视频 第1集")), 8000));
        assertFalse(HomeRunner.shows(main, "内容加载失败~"));
    }

    @Test
    public void gridModePairsTheRecommendChannel() throws Exception {
        MainActivity main = HomeRunner.startMain("2");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "搞笑视频 第1集") && HomeRunner.shows(main, "搞笑视频 第2集"), 8000));
        XListView list = HomeRunner.visibleList(main);
        assertEquals(5, HomeRunner.rows(list));
    }

    /** Grid mode: once load-more has reached the end, a pull that brings the first page back lets load-more go on again. */
    @Test
    public void gridLoadMoreComesBackAfterARefresh() throws Exception {
        MainActivity main = HomeRunner.startMain("2");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "搞笑视频 第1集"), 8000));
        XListView list = HomeRunner.visibleList(main);
        int firstPage = HomeRunner.rows(list);
        String end = main.getString(R.string.no_data);
        for (int i = 0; i < 20 && !end.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idleAtTheEnd(main, list);
        }
        assertEquals(end, ShadowToast.getTextOfLatestToast());
        list.setSelection(0);
        AppRunner.frames(main.getWindow().getDecorView(), 100);
        pull(main, 20, MotionEvent.ACTION_UP, () -> { });
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.rows(list) == firstPage, 8000));
        idleAtTheEnd(main, list);
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.rows(list) > firstPage, 8000));
    }

    /** The list scrolled to its last row comes to rest there, as after a user's fling, and what it loads arrives. */
    private static void idleAtTheEnd(MainActivity main, XListView list) {
        list.setSelection(list.getCount() - 1);
        AppRunner.frames(main.getWindow().getDecorView(), 100);
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.idleUntil(() -> false, 1500);
    }

    /** Grid mode, auto-rotate on (the more menu's portrait panel): "not interested" masks the cell with the reason until undone. */
    @Test
    public void gridCellNotInterestedIsMaskedUntilUndone() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        OrientationUtils.setAutoRotateAllowed(true); // as a fresh start has it (an earlier test's detail screen may have left it off)
        MainActivity main = HomeRunner.startMain("2");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "搞笑视频 第1集"), 8000));
        XListView list = HomeRunner.visibleList(main);
        HomeRunner.tap(list.findViewById(R.id.main_grid_more_iv));
        HomeRunner.tap(AppRunner.findText(popup(), "不感兴趣"));
        View reasons = popup();
        HomeRunner.tap(AppRunner.findText(reasons, "看过了"));
        HomeRunner.tap(reasons.findViewById(R.id.fav_tips_commit));
        View mask = list.findViewById(R.id.main_grid_mask_ll);
        assertTrue(mask.isShown() && AppRunner.findText(mask, "看过了") != null);

        HomeRunner.tap(mask.findViewById(R.id.mian_grid_undo_tv));
        assertTrue(AppRunner.idleUntil(() -> !mask.isShown(), 5000));
        JsonArray sent = KmServer.table("detail_feedback");
        assertEquals("nofav cancel", sent.get(0).getAsJsonObject().get("type").getAsString() + " "
                + sent.get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void tappingRecommendAgainRefreshesWithNewerItems() throws Exception {
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")), 8000));
        HomeRunner.tap(main.findViewById(com.km.video.R.id.main_tab_rec));
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("搞笑视频 第11集")), 8000));
        assertFalse(HomeRunner.shows(main, HomeRunner.title("搞笑视频 第1集")));
    }

    /**
     * A finger on the feed: down, a 15 px move down each frame for the given moves (then the check runs), and the
     * last action. The touch puts the window in touch mode first (the list drops its selected row), as the system
     * does for a real touch.
     */
    private static void pull(MainActivity main, int moves, int lastAction, Runnable atFullPull) {
        AppRunner.pull(main.getWindow().getDecorView(), 160, 150, moves, lastAction, atFullPull);
    }
}
