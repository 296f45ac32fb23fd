package com.km.video.browse;

import android.app.Activity;
import android.widget.ListView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.SpecialShortActivity;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpecialPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** J8: each special type opens its page with the server's list for that id. */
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
}
