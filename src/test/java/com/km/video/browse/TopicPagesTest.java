package com.km.video.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.SpecialTopicDetailActivity;
import com.km.video.activity.TopicActivity;
import com.km.video.helper.Navigator;
import com.km.server.Json;
import com.km.server.KmServer;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** A topic page, handed another topic while it is open, shows that topic. */
    @Test
    public void topicPageTakesANewTopic() throws Exception {
        Navigator.openTopicOrPersonalPage(Pages.app(), "t_movie", "topic", "");
        Intent first = AppRunner.nextStarted();
        org.robolectric.android.controller.ActivityController<TopicActivity> page = Robolectric.buildActivity(TopicActivity.class, first).setup();
        Pages.shows(page.get(), "电影话题");
        page.newIntent(new Intent(first).putExtra("id", "t_comedy"));
        Pages.shows(page.get(), "33人关注");
    }

    /** A special-detail page, handed another special after its first page, shows that special's header. */
    @Test
    public void specialDetailTakesANewSpecial() throws Exception {
        Navigator.openTopicOrPersonalPage(Pages.app(), "sd_sci", "special_detail", "");
        Intent first = AppRunner.nextStarted();
        org.robolectric.android.controller.ActivityController<SpecialTopicDetailActivity> page = Robolectric.buildActivity(SpecialTopicDetailActivity.class, first).setup();
        Pages.shows(page.get(), "科幻专题", Pages.title("流浪地球幕后"));
        page.newIntent(new Intent(first).putExtra("id", "sd_fun"));
        TextView title = (TextView) page.get().findViewById(R.id.special_topic_comm_title_txt);
        assertTrue(AppRunner.idleUntil(() -> "欢乐专题".equals(title.getText().toString()), 8000));
    }

    /** A topic's tag row that takes several lines opens at the first tap on its arrow and closes at the second. */
    @Test
    public void topicTagRowOpensAtTheFirstTap() throws Exception {
        com.google.gson.JsonArray tags = Json.find(KmServer.table("browse_topics"), "id", "t_movie").getAsJsonArray("linkTopic");
        for (int i = 0; i < 20; i++) {
            tags.add(new com.google.gson.JsonParser().parse("{\"id\":" + (20 + i) + ",\"topic\":\"标签" + i + "\"}"));
        }
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "t_movie", "topic", ""));
        View arrow = topic.findViewById(R.id.header_arrow);
        assertTrue(AppRunner.idleUntil(arrow::isShown, 8000));
        View row = topic.findViewById(R.id.header_tag);
        AppRunner.frames(topic.getWindow().getDecorView(), 100);
        int closed = row.getHeight();
        AppRunner.tap(arrow);
        AppRunner.frames(topic.getWindow().getDecorView(), 100);
        assertTrue(row.getHeight() > closed);
        AppRunner.idleUntil(() -> false, 600); // the click throttle lets one click through per half second
        AppRunner.tap(arrow);
        AppRunner.frames(topic.getWindow().getDecorView(), 100);
        assertEquals(closed, row.getHeight());
    }

    /** A pull whose reload fails stops its refresh, on the topic page and on the special-detail page. */
    @Test
    public void failedPullStopsTheRefresh() throws Exception {
        for (Object[] kind : new Object[][]{{"t_movie", "topic", R.id.topic_listview}, {"sd_sci", "special_detail", R.id.special_topic_listview}}) {
            Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, (String) kind[0], (String) kind[1], ""));
            Pages.shows(page, Pages.title("流浪地球幕后"));
            com.km.video.widget.XListView list = (com.km.video.widget.XListView) page.findViewById((Integer) kind[2]);
            KmServer.FAILING.add("/app/");
            Pages.pullDown(page, list);
            assertTrue(list.isRefreshing());
            assertTrue((String) kind[1], AppRunner.idleUntil(() -> !list.isRefreshing(), 5000));
            KmServer.FAILING.clear();
        }
    }

    /** A slow swipe to the right that starts on the topic's list closes the page, as a quick one does. */
    @Test
    public void slowSwipeRightClosesThePage() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "t_movie", "topic", ""));
        Pages.shows(topic, Pages.title("流浪地球幕后"));
        View window = topic.getWindow().getDecorView();
        View list = topic.findViewById(R.id.topic_listview);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float y = at[1] + list.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        int x = 10;
        for (int i = 0; x < window.getWidth() / 2; i++, x += 4) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 16, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.frames(window, 500); // the page slides out as it is drawn
        assertTrue(topic.isFinishing());
    }

    /** A topic opens with the server's header and videos; its hot sort reloads them most-played first; follow and unfollow reach the server and the button. */
    @Test
    public void topicPageShowsItsVideosAndFollows() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "t_movie", "topic", ""));
        Pages.shows(topic, "电影话题", "520人关注", "12", Pages.title("流浪地球幕后"));
        View strip = topic.findViewById(R.id.topic_tab_view);
        TextView sort = (TextView) strip.findViewById(R.id.comm_sort_tab_right_title);
        assertEquals(topic.getString(R.string.comm_time_sort), sort.getText().toString());
        AppRunner.idleUntil(() -> false, 600); // the click throttle lets one click through per half second
        AppRunner.tap(sort);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRunner.tap(popup.getContentView().findViewById(R.id.tv_hot_sort));
        assertTrue(!popup.isShowing() && sort.getText().toString().equals(topic.getString(R.string.comm_hot_sort)));
        View loading = topic.findViewById(R.id.topic_commloading);
        assertTrue(AppRunner.idleUntil(() -> loading.getVisibility() == View.GONE, 8000));
        assertTrue(AppRunner.idleUntil(() -> "西虹市首富名场面".equals(firstTitle(topic, R.id.topic_listview)), 8000));
        Pages.toggleFollow(topic, R.id.topic_comm_title_follow, "topic", "t_movie", true);
        Pages.toggleFollow(topic, R.id.topic_comm_title_follow, "topic", "t_movie", false);
    }

    /** A special-detail topic opens with its header; following shows on reopening, as the server keeps it. */
    @Test
    public void specialDetailShowsItsHeaderAndKeepsTheFollow() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "sd_sci", "special_detail", ""));
        Pages.shows(page, "科幻专题", "主演：多位导演", Pages.title("流浪地球幕后"));
        Pages.toggleFollow(page, R.id.special_topic_comm_title_follow, "special_detail", "sd_sci", true);
        Activity again = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "sd_sci", "special_detail", ""));
        Pages.shows(again, page.getString(R.string.followed));
    }

    /** A tag of the special detail's filter popup reloads the list with the server's videos of that kind; the time sort then puts the newest of them first. */
    @Test
    public void specialDetailFiltersByTheTagOfItsPopup() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "sd_sci", "special_detail", ""));
        Pages.shows(page, Pages.title("流浪地球幕后"));
        View strip = page.findViewById(R.id.special_topic_tab_view);
        AppRunner.idleUntil(() -> false, 600);
        AppRunner.tap(strip.findViewById(R.id.comm_sort_tab_left_icon));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRunner.tap(AppRunner.findText(popup.getContentView(), "动作"));
        Pages.shows(page, Pages.title("飞驰人生高能片段"));
        assertEquals("动作", ((TextView) strip.findViewById(R.id.comm_sort_tab_left_title)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.special_topic_listview);
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        AppRunner.idleUntil(() -> false, 600);
        AppRunner.tap(strip.findViewById(R.id.comm_sort_tab_right_title));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRunner.tap(popup.getContentView().findViewById(R.id.tv_time_sort));
        assertTrue(AppRunner.idleUntil(() -> "港片黄金年代".equals(firstTitle(page, R.id.special_topic_listview)), 8000));
    }

    /** The title of a list's first video row. */
    private static String firstTitle(Activity page, int listId) {
        ListView list = (ListView) page.findViewById(listId);
        return list.getAdapter().getCount() > list.getHeaderViewsCount()
                ? ((com.km.video.entity.MainEntity) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle() : null;
    }

    /** Share on the topic and special-detail pages opens the panel; a platform tap reaches the share service and reports success. */
    @Test
    public void topicAndSpecialDetailShareToAPlatform() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "t_movie", "topic", ""));
        Pages.shows(topic, "电影话题");
        shareTo(topic, R.id.topic_comm_title_share, 0, "WEIXIN", "http://video.example/share/t_movie", "电影话题");
        Activity detail = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "sd_sci", "special_detail", ""));
        Pages.shows(detail, "科幻专题");
        shareTo(detail, R.id.special_topic_comm_title_share, 2, "QQ", "http://video.example/share/sd_sci", "科幻专题");
    }

    /** Taps a page's share button, then the platform at the index of the panel; the share service gets the page's link and title. */
    static void shareTo(Activity page, int shareId, int index, String platform, String link, String title) {
        int before = ShareAction.delivered.size();
        ShadowToast.reset();
        String sent = Arrays.asList(Pages.share(page, shareId, index)).toString();
        assertTrue(AppRunner.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(before + 1, ShareAction.delivered.size());
        assertTrue(sent, sent.startsWith("[" + platform + ",") && sent.contains(link) && sent.contains(title));
    }

    @Test
    public void unknownTopicShowsTheErrorView() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "nope", "topic", ""));
        com.km.video.widget.CommErrorView error = (com.km.video.widget.CommErrorView) topic.findViewById(R.id.topic_commerror);
        AppRunner.idleUntil(() -> error.getVisibility() == android.view.View.VISIBLE, 8000);
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
    }
}
