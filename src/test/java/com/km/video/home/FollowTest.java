package com.km.video.home;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18: the Follow tab: recommended accounts, follow one / all, the followed feed. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void followOneThenFollowedFeed() throws Exception {
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "为你推荐3位优质作者") && HomeRunner.shows(main, "14 视频 · 1200 粉丝"), 8000));
        assertTrue(HomeRunner.shows(main, "添加关注"));

        HomeRunner.tap(main.findViewById(R.id.ys_fav_pgc_follow));
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "已关注"), 8000));
        assertEquals(1, KmServer.table("browse_follows").size());

        HomeRunner.click(main, "关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "搞笑视频 第1集") && !HomeRunner.shows(main, "添加关注"), 8000));
        assertTrue(HomeRunner.shows(main, "笑点研究所"));
        assertFalse(HomeRunner.shows(main, "影视视频 第1集"));
    }

    @Test
    public void followAllOpensOnFollowedFeed() throws Exception {
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "一键关注") && HomeRunner.shows(main, "笑点研究所"), 8000));
        HomeRunner.click(main, "一键关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "立即查看"), 8000));
        assertEquals(3, KmServer.table("browse_follows").size());

        // the next start opens the Follow tab on the followed feed
        MainActivity again = HomeRunner.startMain();
        HomeRunner.click(again, "关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(again, "搞笑视频 第1集") && HomeRunner.shows(again, "音乐现场"), 8000));
    }
}
