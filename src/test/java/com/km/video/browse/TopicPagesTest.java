package com.km.video.browse;

import android.app.Activity;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** J9: a topic opens with the server's header and videos; follow and unfollow reach the server and the button. */
    @Test
    public void topicPageShowsItsVideosAndFollows() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "t_movie", "topic", ""));
        Pages.shows(topic, "电影话题", "520人关注", "12", Pages.title("流浪地球幕后"));
        Pages.toggleFollow(topic, R.id.topic_comm_title_follow, "topic", "t_movie", true);
        Pages.toggleFollow(topic, R.id.topic_comm_title_follow, "topic", "t_movie", false);
    }

    /** J10: a special-detail topic opens with its header; following shows on reopening, as the server keeps it. */
    @Test
    public void specialDetailShowsItsHeaderAndKeepsTheFollow() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "sd_sci", "special_detail", ""));
        Pages.shows(page, "科幻专题", "主演：多位导演", Pages.title("流浪地球幕后"));
        Pages.toggleFollow(page, R.id.special_topic_comm_title_follow, "special_detail", "sd_sci", true);
        Activity again = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "sd_sci", "special_detail", ""));
        Pages.shows(again, page.getString(R.string.followed));
    }

    @Test
    public void unknownTopicShowsTheErrorView() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "nope", "topic", ""));
        com.km.video.widget.CommErrorView error = (com.km.video.widget.CommErrorView) topic.findViewById(R.id.topic_commerror);
        AppRunner.idleUntil(() -> error.getVisibility() == android.view.View.VISIBLE, 8000);
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
    }
}
