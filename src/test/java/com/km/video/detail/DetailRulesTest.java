/*
 * Checks the detail screen's rules. It covers an unknown video id, the prompt before playing on
 * mobile data, and the login and non-empty text that commenting needs. It also covers comment
 * paging that stops after the last page, and back presses that close the reply page before the
 * screen. Each test opens the screen through DetailRun and waits with AppRunner.idleUntil until
 * the screen text, views or KmServer tables show the expected result.
 */
package com.km.video.detail;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LoginActivity;
import com.km.video.eventbus.FinishEvent;
import com.km.server.KmServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

    /**
     * Every test starts from the server's seed with nobody logged in and on Wi-Fi; a test that
     * needs mobile data switches it before it opens the screen.
     */
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        AppRunner.loggedOut();
        DetailRun.network(true);
    }

    @Test
    public void unknownVideoShowsTheNoticeAndTheErrorView() throws Exception {
        // The id 9999 is expected to be absent from the server's seed.
        Activity a = DetailRun.open("9999");
        // The not-found notice must arrive as a toast, and then the error layout must become
        // visible, in that order of waiting.
        assertTrue(AppRunner.idleUntil(() -> "视频不存在或已下线".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.details_error_lay).getVisibility() == View.VISIBLE, 3000));
        // the player has no address to play either
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("视频加载失败，请重试"), 3000));
    }

    @Test
    public void mobileDataAsksBeforePlaying() throws Exception {
        // Set before open so the screen sees mobile data from the start, not Wi-Fi.
        DetailRun.network(false);
        Activity a = DetailRun.open("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("正在使用移动网络，继续播放将消耗流量"), 8000));
        // While the warning is shown the player must not be prepared, so playback waits for the
        // user.
        assertFalse(DetailRun.player().isPrepared2());
        // Tapping the button in the player's status layer confirms the warning, after which the
        // player is expected to prepare within five seconds.
        AppRunner.tap(DetailRun.player().findViewById(R.id.player_status_interript_btn));
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 5000));
    }

    @Test
    public void commentingNeedsLoginAndText() throws Exception {
        Activity a = DetailCommentTest.openComments("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("风景真好"), 8000));
        // Tapped while logged out, the input must start LoginActivity and leave commentPopFragment
        // null.
        AppRunner.tap(a.findViewById(R.id.details_comment_input_tv));
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        assertNull(DetailCommentTest.comments(a).commentPopFragment);

        // Writes the token and user straight into the app's session, as a finished login would,
        // without going through the login screen.
        DetailRun.login(1001, "小明", "tok-1001");
        AppRunner.idleUntil(() -> false, 1100); // the input ignores taps in quick succession
        AppRunner.tap(a.findViewById(R.id.details_comment_input_tv));
        // Sending empty text must add nothing: the comment table still holds exactly three rows,
        // and the input pop stays added.
        DetailCommentTest.send(a, "");
        AppRunner.idleUntil(() -> false, 300);
        assertEquals(3, KmServer.table("detail_comments").size());
        assertTrue(DetailCommentTest.comments(a).commentPopFragment.isAdded());
    }

    @Test
    public void commentPagesStopAtTheLast() throws Exception {
        // Twelve comments on video 1002 with times 1525300001 to 1525300012, enough that the list
        // needs a second page.
        for (int i = 1; i <= 12; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", "p" + i);
            c.addProperty("vid", "1002");
            c.addProperty("pid", "0");
            c.addProperty("uid", "1002");
            c.addProperty("content", "第" + i + "条");
            c.addProperty("time", 1525300000 + i);
            c.addProperty("likes", 0);
            KmServer.table("detail_comments").add(c);
        }
        Activity a = DetailCommentTest.openComments("1002");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("第12条"), 8000));
        ListView list = (ListView) a.findViewById(R.id.details_comment_lvw);
        // a fling to the end loads the second and last page; a further fling loads nothing
        for (int fling = 0; fling < 3; fling++) {
            list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
            AppRunner.idleUntil(() -> false, 1500);
        }
        String rows = DetailRun.scrollText(a, R.id.details_comment_lvw);
        for (int i = 1; i <= 12; i++) {
            assertTrue(rows.contains("第" + i + "条\n"));
        }
        // A null fragment view counts as 0 and fails against 12; otherwise a repeated page would
        // push the count above 12.
        assertEquals(12, DetailCommentTest.comments(a).getView() == null ? 0 : countRows(list));
    }

    /**
     * A ListView with headers or footers reports them in its adapter's count; for example 12
     * comments plus one footer give 13 - 0 - 1 = 12.
     */
    private static int countRows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static class Finished {
        final List<FinishEvent> events = new ArrayList<>();

        @Subscribe
        public void on(FinishEvent e) {
            events.add(e);
        }
    }

    @Test
    public void backClosesTheReplyPageThenTheScreen() throws Exception {
        Finished listener = new Finished();
        List<FinishEvent> finished = listener.events;
        EventBus.getDefault().register(listener);
        Activity a = DetailCommentTest.openComments("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("风景真好"), 8000));
        // Scrolls the comment list until a row contains the reply text, then taps the reply's
        // content in that row's first reply slot to open the reply page.
        View row = DetailRun.rowWith(a, R.id.details_comment_lvw, "下次一起");
        AppRunner.tap(row.findViewById(R.id.ys_comment_replay1).findViewById(R.id.view_comment_reply_item_usename_content));
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.details_replay_lvw) != null
                && a.findViewById(R.id.details_replay_lvw).isShown(), 5000));
        // The first back press must only remove the reply list, leaving the activity running.
        a.onBackPressed();
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.details_replay_lvw) == null, 3000));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Across both presses exactly one FinishEvent must have been posted.
        assertEquals(1, finished.size());
        // The default bus is process-wide, so the listener is removed to keep later tests from
        // adding to this list.
        EventBus.getDefault().unregister(listener);
    }
}
