/*
 * Checks the Follow tab. A logged-out user sees three recommended creators, follows one by its
 * button, and on reopening the tab gets that creator's feed. The creator's icon in the header
 * strip then carries a red dot until it opens his page. A logged-in user can follow all three at
 * once, and on the next start the tab opens straight to the followed feed. The server's tables are
 * used to confirm the follows and the opened page.
 */
package com.km.video.home;

import android.content.Intent;
import android.view.View;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;
import com.km.video.activity.PersonalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Follow tab: recommended creators, follow one / all, the followed feed. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    @Test
    public void followOneThenFollowedFeed() throws Exception {
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "关注");
        // Waits for both the recommendation header and a creator's video and fan counts before
        // checking the first creator and his follow button.
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "为你推荐3位优质作者") && HomeRunner.shows(main, "11 视频 · 1200 粉丝"), 8000));
        assertTrue(HomeRunner.shows(main, "光影记") && HomeRunner.shows(main, "添加关注"));
        // Taps the first follow button in the view tree; HomeRunner.tap waits half a second first
        // so the app's double-tap guard doesn't drop it.
        HomeRunner.tap(main.findViewById(R.id.ys_fav_pgc_follow));
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "已关注"), 8000));

        HomeRunner.click(main, "关注");
        // Clicking the tab again must replace the recommendations with the followed creator's
        // videos, with no follow button left.
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "影视视频 第1集") && !HomeRunner.shows(main, "添加关注"), 8000));
        // A video from another channel must not appear in the followed feed.
        assertFalse(HomeRunner.shows(main, "搞笑视频 第1集"));

        // his icon in the header strip: a red dot until his page is opened from it
        View account = main.findViewById(R.id.fav_content_header_listview).findViewById(R.id.rl_fav_container);
        View dot = account.findViewById(R.id.fav_content_header_red);
        assertTrue(dot.isShown());
        HomeRunner.tap(account);
        Intent page = AppRunner.nextStarted();
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
        // The page must be opened for creator 201, and the dot must hide at once.
        assertEquals("201", page.getStringExtra("id"));
        assertFalse(dot.isShown());
        // Opening the page from the strip must record one entry in the server's home_watched
        // table.
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("home_watched").size() == 1, 5000));
    }

    @Test
    public void followAllThenNextStartOpensFollowedFeed() throws Exception {
        // Logged in as user 2001 so the bulk follow is stored under that id.
        HomeRunner.loggedIn("t-2001", "小明");
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "一键关注") && HomeRunner.shows(main, "光影记"), 8000));
        HomeRunner.click(main, "一键关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "立即查看"), 8000));
        assertTrue(HomeRunner.shows(main, "已成功关注3位优质作者"));
        // The server must hold exactly three follows for user 2001, one per recommended creator.
        assertEquals(3, KmServer.obj("me_follows").getAsJsonArray("2001").size());

        // A second start through the launcher stands for the user's next launch of the app.
        MainActivity again = HomeRunner.startMain();
        HomeRunner.click(again, "关注");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(again, "影视视频 第1集") && HomeRunner.shows(again, "厨房日记"), 8000));
    }
}
