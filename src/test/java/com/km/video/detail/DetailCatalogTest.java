package com.km.video.detail;

import android.app.Activity;

import com.km.video.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The one catalogue: a video of any list opens here with its creator as every other screen shows him. */
@RunWith(RobolectricTestRunner.class)
public class DetailCatalogTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        AppRunner.loggedOut();
        DetailRun.network(true);
    }

    static boolean shows(Activity a, String... texts) {
        String screen = AppRunner.screenText(a);
        for (String t : texts) {
            if (!screen.contains(t)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void videosOfEveryListOpenWithTheirCreatorsFollowState() throws Exception {
        DetailRun.login(1001, "小明", "tok-1001"); // the seed's user 1001 follows 光影记
        // a home feed's video: its creator's fans, videos and the user's follow (toutiao/isfollow)
        Activity feed = DetailRun.open("v15");
        assertTrue(AppRunner.idleUntil(() -> shows(feed, "影视视频 第1集", "光影记", "1200人关注", "视频: 11", "已关注"), 8000));
        feed.finish();
        // a play record's, a topic page's and an uploaded one
        Activity record = DetailRun.open("mv1");
        assertTrue(AppRunner.idleUntil(() -> shows(record, "城市夜景延时摄影", "厨房日记", "+ 关注"), 8000));
        record.finish();
        Activity topic = DetailRun.open("bv1");
        assertTrue(AppRunner.idleUntil(() -> shows(topic, "流浪地球幕后", "老王说电影", "1200人关注"), 8000));
        topic.finish();
        Activity own = DetailRun.open("v301");
        assertTrue(AppRunner.idleUntil(() -> shows(own, "洱海日出"), 8000));
    }
}
