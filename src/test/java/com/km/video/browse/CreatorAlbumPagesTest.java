package com.km.video.browse;

import android.app.Activity;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreatorAlbumPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** J11: a creator's page shows the header, video and album tabs, and follows. */
    @Test
    public void creatorPageShowsHeaderTabsAndFollows() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "p1", "pub_account", ""));
        Pages.shows(page, "老王说电影", "1200人关注", "简介：每天三分钟看完一部好电影", "共18个", "电影幕后合集");
        Pages.toggleFollow(page, R.id.personal_follow_tv, "pub_account", "p1", true);
    }

    /** Urge: once a day per creator; the second tap the same day sends nothing. */
    @Test
    public void urgeGoesOutOnceADay() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "p1", "pub_account", ""));
        Pages.shows(page, "老王说电影");
        AppRunner.idleUntil(() -> false, 600); // past the click throttle (a click of the test before may be recent)
        AppRunner.tap(page.findViewById(R.id.personal_urge_tv));
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("browse_urges").size() == 1, 8000));
        assertTrue(AppRunner.idleUntil(() -> "催更成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        AppRunner.idleUntil(() -> false, 600); // past the click throttle
        AppRunner.tap(page.findViewById(R.id.personal_urge_tv));
        assertEquals(page.getString(R.string.urged), ShadowToast.getTextOfLatestToast());
        assertEquals(1, KmServer.table("browse_urges").size());
    }

    /** J12: an album opens with its header and tabs; following it changes the server's count and the button. */
    @Test
    public void albumPageShowsHeaderTabsAndFollows() throws Exception {
        Activity page = Pages.open(c -> Navigator.openAlbumDetail(c, "电影幕后合集", "a1"));
        Pages.shows(page, "电影幕后合集", "老王说电影", "简介", "视频", "相关", "12万");
        Pages.toggleFollow(page, R.id.comm_title_follow, "album", "a1", true);
    }
}
