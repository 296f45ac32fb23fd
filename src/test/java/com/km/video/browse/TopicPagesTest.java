package com.km.video.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.TopicActivity;
import com.km.video.helper.Navigator;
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

    /** A topic opens with the server's header and videos; its sort popup reloads them; follow and unfollow reach the server and the button. */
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
        Pages.shows(topic, Pages.title("流浪地球幕后"));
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

    /** A tag of the special detail's filter popup reloads the list with the server's videos of that kind. */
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
