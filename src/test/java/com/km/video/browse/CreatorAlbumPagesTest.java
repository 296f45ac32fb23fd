package com.km.video.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AlbumDetailActivity;
import com.km.video.helper.Navigator;
import com.km.video.widget.stick.KmStickHeaderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatorAlbumPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** A creator's page shows the header, video and album tabs, follows, and opens an album from its tab. */
    @Test
    public void creatorPageShowsHeaderTabsAndFollows() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "p1", "pub_account", ""));
        Pages.shows(page, "老王说电影", "1200人关注", "简介：每天三分钟看完一部好电影", "共18个", "电影幕后合集");
        Pages.toggleFollow(page, R.id.personal_follow_tv, "pub_account", "p1", true);
        // the album tab lists the creator's albums; one opens its page
        AppRunner.tap((View) AppRunner.findText(page.findViewById(R.id.personal_tab_strip), "专辑").getParent());
        Pages.dragUp(page, 300);
        AppRunner.idleUntil(() -> false, 600); // the click throttle
        AppRunner.tap(AppRunner.findText(page.findViewById(R.id.personal_album_listview), "电影幕后合集"));
        Intent album = AppRunner.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("a1", album.getStringExtra("id"));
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

    /** Share on a creator's page opens the panel; WeChat gets the page's link and the share is reported done. */
    @Test
    public void creatorPageSharesToAPlatform() throws Exception {
        Activity page = Pages.open(c -> Navigator.openTopicOrPersonalPage(c, "p1", "pub_account", ""));
        Pages.shows(page, "老王说电影");
        String[] sent = Pages.share(page, R.id.personal_comm_title_share, 0);
        assertEquals("WEIXIN", sent[0]);
        assertTrue(sent[2], sent[2].startsWith("http://video.example/share/p1"));
        assertTrue(sent[3], sent[3].contains("老王说电影"));
        assertTrue(AppRunner.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    /** An album opens with its header and tabs; following it changes the server's count and the button. */
    @Test
    public void albumPageShowsHeaderTabsAndFollows() throws Exception {
        Activity page = Pages.open(c -> Navigator.openAlbumDetail(c, "电影幕后合集", "a1"));
        Pages.shows(page, "电影幕后合集", "老王说电影", "简介", "视频", "相关", "12万");
        Pages.toggleFollow(page, R.id.comm_title_follow, "album", "a1", true);
    }

    /** The album's tabs as a user taps them: the intro follows the author, a related album opens. */
    @Test
    public void albumTabsShowIntroVideosAndRelated() throws Exception {
        Activity page = Pages.open(c -> Navigator.openAlbumDetail(c, "电影幕后合集", "a1"));
        Pages.shows(page, "电影幕后合集", "选集", "默认排序");
        ListView videos = (ListView) page.findViewById(R.id.album_detail_video_listview);
        // page 1 of the album's 12 videos, newest first
        assertTrue(AppRunner.idleUntil(() -> videos.getAdapter().getCount() - videos.getHeaderViewsCount() - videos.getFooterViewsCount() == 10, 8000));
        // the anthology lists the album's segments: 全部 (selected), 1-10, 11-12
        AppRunner.idleUntil(() -> false, 600); // the click throttle
        AppRunner.tap(page.findViewById(R.id.comm_sort_tab_left_title));
        PopupWindow segments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(segments.isShowing());
        AppRunner.tap(AppRunner.findText(segments.getContentView(), "全部"));
        assertEquals("已选中当前项", ShadowToast.getTextOfLatestToast());
        assertFalse(segments.isShowing());
        // segment 11-12 asks for page 2: the list shows only the album's two oldest videos
        AppRunner.idleUntil(() -> false, 600); // the click throttle
        AppRunner.tap(page.findViewById(R.id.comm_sort_tab_left_title));
        AppRunner.tap(AppRunner.findText(segments.getContentView(), "11-12"));
        assertFalse(segments.isShowing());
        assertTrue(AppRunner.idleUntil(() -> videos.getAdapter().getCount() - videos.getHeaderViewsCount() - videos.getFooterViewsCount() == 2, 8000));
        Pages.shows(page, "11-12", Pages.title("疯狂的外星人解读"), Pages.title("流浪地球幕后"));

        View tabs = page.findViewById(R.id.album_detail_slid_tab);
        AppRunner.tap((View) AppRunner.findText(tabs, "简介").getParent()); // the tab (its label has a generated id)
        Pages.shows(page, "幕后故事一网打尽");
        Pages.dragUp(page, 300); // the header scrolls away, the tabs stick under the title bar
        assertEquals(((KmStickHeaderLayout) page.findViewById(R.id.album_detail_stick_view)).getMaxY(),
                page.findViewById(R.id.album_detail_stick_view).getScrollY());
        Pages.toggleFollow(page, R.id.album_detail_author_follow, "pub_account", "p1", true);

        AppRunner.tap((View) AppRunner.findText(tabs, "相关").getParent());
        AppRunner.idleUntil(() -> false, 600); // the click throttle
        AppRunner.tap(AppRunner.findText(page.findViewById(R.id.album_detail_related_listview), "小城日常"));
        Intent next = AppRunner.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a2", next.getStringExtra("id"));
    }

    /** Share on an album's page: the platform gets the album's link, the success is forwarded and the album's share count grows. */
    @Test
    public void albumPageSharesToAPlatformAndCountsIt() throws Exception {
        Activity page = Pages.open(c -> Navigator.openAlbumDetail(c, "电影幕后合集", "a1"));
        Pages.shows(page, "电影幕后合集", "12万");
        String[] sent = Pages.share(page, R.id.comm_title_share, 1);
        assertEquals("WEIXIN_CIRCLE", sent[0]);
        assertTrue(sent[2], sent[2].startsWith("http://video.example/share/a1"));
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("browse_shares").has("a1"), 8000));
        assertEquals(1, KmServer.obj("browse_shares").get("a1").getAsInt());
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("sharead_forwards").toString().contains("WEIXIN_CIRCLE_a1_电影幕后合集"), 8000));
        assertTrue(AppRunner.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }
}
