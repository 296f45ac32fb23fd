package com.km.video.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.SpecialShortActivity;
import com.km.video.activity.SpecialLongActivity;
import com.km.video.activity.SpeedMovieActivity;
import com.km.video.helper.Navigator;
import com.km.video.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecialPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** Each special type opens its page with the server's list for that id. */
    @Test
    public void specialPagesOpenByTypeWithTheServersLists() throws Exception {
        Pages.shows(Pages.open(c -> Navigator.openSpecialByType(c, "s_long", "special_hot")), "热门长片", "最热", "科幻专题", "12个视频");
        Pages.shows(Pages.open(c -> Navigator.openSpecialByType(c, "s_short", "special_quick")), "快看短片", Pages.title("疯狂的外星人解读"));
        Pages.shows(Pages.open(c -> Navigator.openSpecialByType(c, "s_speed", "special_short")), "速看电影", "动作", "喜剧", Pages.title("经典台词合集"));
        Activity rank = Pages.open(c -> Navigator.openSpecialByType(c, "s_rank", "special_rank"));
        Pages.shows(rank, "人气排行", "总榜", "科幻", "共2条");
        Rows.show(rank, (ListView) rank.findViewById(R.id.listview), "科幻专题", "欢乐专题");
        Pages.shows(Pages.open(c -> Navigator.openSpecialByType(c, "s_new", "special_news")), "最新电影", "科幻专题", "上映");
    }

    /** The speed-movie page, handed another special while it is open, loads that special's tabs. */
    @Test
    public void speedMovieTakesANewSpecial() throws Exception {
        Navigator.openSpeedMovie(Pages.app(), "s_speed");
        Intent first = AppRunner.nextStarted();
        ActivityController<SpeedMovieActivity> page = Robolectric.buildActivity(SpeedMovieActivity.class, first).setup();
        Pages.shows(page.get(), "动作", "喜剧");
        page.newIntent(new Intent(first).putExtra("special_id", "s_rank"));
        Pages.shows(page.get(), "总榜", "科幻");
    }

    /** Share on a special page opens the panel; a platform tap reaches the share service and reports success. */
    @Test
    public void specialPageSharesToAPlatform() throws Exception {
        Activity special = Pages.open(c -> Navigator.openSpecialByType(c, "s_long", "special_hot"));
        Pages.shows(special, "热门长片");
        TopicPagesTest.shareTo(special, R.id.comm_title_share, 4, "SINA", "http://video.example/share/s_long", "热门长片");
    }

    /** The newest chart's menu lists its movies; tapping one brings its row to the top of the list. */
    @Test
    public void newestChartLocatesAMovieFromItsMenu() throws Exception {
        Activity chart = Pages.open(c -> Navigator.openSpecialByType(c, "s_new", "special_news"));
        Pages.shows(chart, "科幻专题");
        ListView list = (ListView) chart.findViewById(R.id.listview);
        AppRunner.tap(chart.findViewById(R.id.comm_title_right));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.idleUntil(() -> menu.isShowing() && AppRunner.findText(menu.getWindow().getDecorView(), "欢乐专题") != null, 5000));
        AppRunner.tap(AppRunner.findText(menu.getWindow().getDecorView(), "欢乐专题"));
        assertTrue(AppRunner.idleUntil(() -> !menu.isShowing() && list.getFirstVisiblePosition() > list.getHeaderViewsCount()
                && AppRunner.findText(list.getChildAt(0), "欢乐专题") != null, 5000));
    }

    /** Offline, a tap on the chart's selected tab starts its refresh, which stops again. */
    @Test
    public void chartRefreshOfflineStops() throws Exception {
        Activity rank = Pages.open(c -> Navigator.openSpecialByType(c, "s_rank", "special_rank"));
        Pages.shows(rank, "总榜", "共2条");
        XListView list = (XListView) rank.findViewById(R.id.listview);
        shadowOf((ConnectivityManager) rank.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View tab = AppRunner.findText(rank.getWindow().getDecorView(), "总榜");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        AppRunner.idleUntil(() -> false, 600); // the click throttle lets one click through per half second
        AppRunner.tap(tab);
        assertEquals("没有可用网络", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.idleUntil(() -> !list.isRefreshing(), 3000));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndStopsAtTheLast() throws Exception {
        SpecialShortActivity a = (SpecialShortActivity) Pages.open(c -> Navigator.openSpecialShort(c, "s_short"));
        ListView list = (ListView) a.findViewById(R.id.ys_listview);
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() > 10, 8000));
        int firstPage = list.getAdapter().getCount();
        a.onLoadMore();
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() == firstPage + 1, 8000));
        a.onLoadMore();
        assertEquals(a.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }
    /** Offline, a retry on the special page's error view shows the no-network state again instead of a lasting spinner. */
    @Test
    public void retryOfflineShowsNoNetworkAgain() throws Exception {
        shadowOf((ConnectivityManager) Pages.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity special = Pages.open(c -> Navigator.openSpecialByType(c, "s_long", "special_hot"));
        View error = special.findViewById(R.id.base_special_topic_commerror);
        assertTrue(AppRunner.idleUntil(error::isShown, 5000));
        AppRunner.tap(error);
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(View.GONE, special.findViewById(R.id.base_special_topic_commloading).getVisibility());
        assertTrue(error.isShown());
    }

    /** A pull on the speed-movie list or on the chart loads the first page again in place of the rows shown. */
    @Test
    public void pullRefreshReplacesTheRows() throws Exception {
        for (String[] special : new String[][]{{"s_speed", "special_short"}, {"s_rank", "special_rank"}}) {
            Activity page = Pages.open(c -> Navigator.openSpecialByType(c, special[0], special[1]));
            XListView list = (XListView) page.findViewById(R.id.listview);
            assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 8000));
            AppRunner.idleUntil(() -> false, 1000);
            int rows = list.getAdapter().getCount();
            Pages.pullDown(page, list);
            assertTrue(list.isRefreshing());
            assertTrue(AppRunner.idleUntil(() -> !list.isRefreshing(), 5000));
            AppRunner.idleUntil(() -> false, 1000);
            assertEquals(special[0], rows, list.getAdapter().getCount());
        }
    }

    /** The special page, handed a special while a tab of it is picked, shows that special's tabs anew, its first tab picked. */
    @Test
    public void specialTopicTakesANewIntentAfterATabPick() throws Exception {
        Navigator.openSpecialByType(Pages.app(), "s_long", "special_hot");
        Intent first = AppRunner.nextStarted();
        ActivityController<SpecialLongActivity> page = Robolectric.buildActivity(SpecialLongActivity.class, first).setup();
        Pages.shows(page.get(), "最热", "最新", "科幻专题");
        android.view.ViewGroup tabs = (android.view.ViewGroup) page.get().findViewById(R.id.tab_view);
        AppRunner.idleUntil(() -> false, 600); // the click throttle lets one click through per half second
        AppRunner.tap(tabs.getChildAt(1));
        assertTrue(AppRunner.idleUntil(() -> tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected(), 5000));
        AppRunner.idleUntil(() -> false, 1500);
        page.newIntent(new Intent(first));
        assertTrue(AppRunner.idleUntil(() -> tabs.getChildAt(0).isSelected(), 8000));
        assertEquals(2, tabs.getChildCount());
    }
}
