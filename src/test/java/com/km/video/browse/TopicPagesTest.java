package com.km.video.browse;

import android.app.Activity;

import com.km.video.AppRunner;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void topicPageShowsTheServersTopic() throws Exception {
        Activity topic = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "t_movie", "topic", ""));
        Pages.shows(topic, "电影话题", "流浪地球幕后");
        System.out.println(AppRunner.screenText(topic));
    }
}
