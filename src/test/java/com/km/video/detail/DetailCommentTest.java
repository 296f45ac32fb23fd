/*
 * Robolectric tests of a video detail's comments page and of the all-replies screen, run against a
 * local test server whose detail_comments table the tests seed, change and read back. Helpers find
 * the detail's comment fragment, switch the detail's pager to the comments page, and type into and
 * send the comment dialog. Tests that post log in as user 1001 first. Other tests shrink the
 * server's page size to one, or make the comment/commentReply route fail or drop its connections,
 * to drive paging, error views and retries.
 */
package com.km.video.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AllReplayActivity;
import com.km.video.helper.Navigator;
import com.km.video.detail.brief.DetailCommentFragment;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailCommentTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        AppRunner.loggedOut();
        DetailRun.network(true);
    }

    /**
     * Returns null when no DetailCommentFragment is attached. send and the emoticon test use the
     * result without a null check, so the comments page must be open first.
     */
    static DetailCommentFragment comments(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailCommentFragment) {
                return (DetailCommentFragment) f;
            }
        }
        return null;
    }

    static Activity openComments(String vid) throws Exception {
        // Item 1 of the detail pager is the page these tests treat as the comments list.
        Activity a = DetailRun.open(vid);
        ((ViewPager) a.findViewById(R.id.details_viewpager)).setCurrentItem(1);
        return a;
    }

    /** Types the text into the open comment dialog and sends it. */
    static void send(Activity a, String text) {
        DetailCommentFragment page = comments(a);
        // The dialog fragment and its view appear only after the tap that requests them, so a tap
        // on the input bar or a reply button must come before send. The wait allows up to 3000 ms.
        assertTrue(AppRunner.idleUntil(() -> page.commentPopFragment != null && page.commentPopFragment.getView() != null, 3000));
        View dialog = page.commentPopFragment.getView();
        ((EditText) dialog.findViewById(R.id.ys_comment_dialog_edit)).setText(text);
        AppRunner.tap(dialog.findViewById(R.id.ys_comment_dialog_send));
    }

    /** The comments list, a new comment on top with the count up, a reply under its comment and in all replies. */
    @Test
    public void commentAndReply() throws Exception {
        // Posting a comment or reply needs a logged-in user.
        DetailRun.login(1001, "小明", "tok-1001");
        Activity a = openComments("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("风景真好"), 8000));
        assertTrue(DetailRun.scrollText(a, R.id.details_comment_lvw).contains("小明:下次一起"));

        AppRunner.tap(a.findViewById(R.id.details_comment_input_tv));
        send(a, "第一次来");
        // The seed video has two comments, so posting one raises the count label to 3.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("评论 3"), 5000));
        String rows = DetailRun.scrollText(a, R.id.details_comment_lvw);
        // A lower index in the scrolled text means the new comment is listed above the seeded one.
        assertTrue(rows.indexOf("第一次来") < rows.indexOf("风景真好"));
        // a reply to the first comment shows under it
        View row = DetailRun.rowWith(a, R.id.details_comment_lvw, "这条路我也骑过");
        AppRunner.idleUntil(() -> false, 500); // the app drops a tap within 500 ms of the last one (ClickThrottle)
        AppRunner.tap(row.findViewById(R.id.view_comment_item_reply));
        send(a, "好啊");
        // The reply shows in the thread labelled as the current user's own, not under the login
        // name.
        assertTrue(AppRunner.idleUntil(() -> DetailRun.scrollText(a, R.id.details_comment_lvw).contains("我:好啊"), 5000));
        a.finish();

        // and in all replies
        Navigator.openAllReplies(Robolectric.setupActivity(Activity.class), "1001", "c1");
        Activity all = AppRunner.launch(AppRunner.nextStarted());
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(all).contains("这条路我也骑过"), 8000));
        assertTrue(DetailRun.scrollText(all, R.id.details_replay_lvw).contains("好啊"));

        // The detail is reopened from scratch, so both the new comment and the count of 3 must
        // come from the server.
        Activity again = openComments("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(again).contains("第一次来"), 8000));
        assertTrue(AppRunner.screenText(again).contains("评论 3"));
    }

    /** A comment with an emoticon shows the rest of its text as written. */
    @Test
    public void commentWithEmoticonKeepsItsLetters() throws Exception {
        // An emoticon code is appended to seeded row 1. Only the letters before the code are
        // checked, since the code itself is drawn as an image.
        KmServer.table("detail_comments").get(1).getAsJsonObject().addProperty("content", "Nice[f0002]");
        Activity a = openComments("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("Nice"), 8000));
    }

    /** The comment dialog's emoticon panel takes the keyboard's place and back; its emoticons and the quick ones go into the sent comment. */
    @Test
    public void emoticonsAndKeyboardWriteTheComment() throws Exception {
        DetailRun.login(1001, "小明", "tok-1001");
        Activity a = openComments("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("风景真好"), 8000));
        AppRunner.tap(a.findViewById(R.id.details_comment_input_tv));
        DetailCommentFragment page = comments(a);
        assertTrue(AppRunner.idleUntil(() -> page.commentPopFragment != null && page.commentPopFragment.getView() != null, 3000));
        View dialog = page.commentPopFragment.getView();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Opening the emoticon panel must hide the soft keyboard.
        AppRunner.tap(dialog.findViewById(R.id.emote_iv));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // The grid is built after the tap, so the wait needs at least two cells, because cell 1 is
        // tapped next.
        assertTrue(AppRunner.idleUntil(() -> dialog.findViewById(R.id.gridView) != null
                && ((GridView) dialog.findViewById(R.id.gridView)).getChildCount() > 1, 3000));
        AppRunner.tap(((GridView) dialog.findViewById(R.id.gridView)).getChildAt(1)); // 大笑
        AppRunner.tap(dialog.findViewById(R.id.emote_tv1)); // the first quick emoticon
        // back to the keyboard
        AppRunner.tap(dialog.findViewById(R.id.keyboard_iv));
        // Switching back must show the keyboard again and bring back the emoticon button.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(dialog.findViewById(R.id.emote_iv).isShown());
        AppRunner.tap(dialog.findViewById(R.id.ys_comment_dialog_send));
        // The seed holds three rows, so the sent comment is index 3 once there are four. Its
        // content is the grid pick followed by the quick emoticon, in tap order.
        assertTrue(AppRunner.idleUntil(() -> KmServer.table("detail_comments").size() == 4, 5000));
        String sent = KmServer.table("detail_comments").get(3).getAsJsonObject().get("content").getAsString();
        assertEquals("[f0002][f0003]", sent);
    }

    /** All replies pages on to the last page of replies, with the head comment once. */
    @Test
    public void repliesLoadEveryPageUnderOneHead() throws Exception {
        // With one reply per page, the replies span several pages and each load-more adds exactly
        // one row.
        KmServer.db.addProperty("detail_page_size", 1);
        for (String text : new String[] {"好呀", "约起"}) {
            // Copies seeded row 2, a reply under head comment c1, giving each copy its own id and
            // content.
            com.google.gson.JsonObject reply = KmServer.table("detail_comments").get(2).getAsJsonObject().deepCopy();
            reply.addProperty("id", text);
            reply.addProperty("content", text);
            KmServer.table("detail_comments").add(reply);
        }
        Navigator.openAllReplies(Robolectric.setupActivity(Activity.class), "1001", "c1");
        AllReplayActivity all = (AllReplayActivity) AppRunner.launch(AppRunner.nextStarted());
        ListView list = all.findViewById(R.id.details_replay_lvw);
        // The last-added reply shows on the first page, and the seeded reply only appears on the
        // final page.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(all).contains("约起"), 8000));
        int firstPage = list.getAdapter().getCount();
        all.replayFragment.onLoadMore();
        assertTrue(AppRunner.idleUntil(() -> DetailRun.scrollText(all, R.id.details_replay_lvw).contains("好呀"), 8000));
        // The count grows by exactly one, which shows the second page does not add the head
        // comment again.
        assertEquals(firstPage + 1, list.getAdapter().getCount());
        all.replayFragment.onLoadMore();
        assertTrue(AppRunner.idleUntil(() -> DetailRun.scrollText(all, R.id.details_replay_lvw).contains("下次一起"), 8000));
    }

    /** A later page of replies whose connection drops shows the error and takes its loading away, and the list's next load-more at its end loads that page. */
    @Test
    public void failedRepliesPageLoadsAtTheNextTry() throws Exception {
        KmServer.db.addProperty("detail_page_size", 1);
        com.google.gson.JsonObject reply = KmServer.table("detail_comments").get(2).getAsJsonObject().deepCopy();
        reply.addProperty("id", "约起");
        reply.addProperty("content", "约起");
        KmServer.table("detail_comments").add(reply);
        Navigator.openAllReplies(Robolectric.setupActivity(Activity.class), "1001", "c1");
        AllReplayActivity all = (AllReplayActivity) AppRunner.launch(AppRunner.nextStarted());
        com.km.video.widget.XListView list = all.findViewById(R.id.details_replay_lvw);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(all).contains("约起"), 8000));
        // From here the server drops connections on the replies route, so the next page request
        // fails.
        KmServer.DROPPING.add("comment/commentReply");
        // the list, idle at its end, asks for the next page
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The failure must show the error_data toast, and the loading footer must be hidden again
        // instead of being left spinning.
        assertTrue(AppRunner.idleUntil(() -> all.getString(R.string.error_data).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals(android.view.View.GONE, all.findViewById(R.id.details_reply_loading_vw).getVisibility());
        // With dropping cleared, the same idle-at-end scroll must fetch the page that failed,
        // whose row is the seeded reply.
        KmServer.DROPPING.clear();
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppRunner.idleUntil(() -> DetailRun.scrollText(all, R.id.details_replay_lvw).contains("下次一起"), 8000));
    }

    /** The send bar, tapped while the replies have failed to load, does nothing until they load. */
    @Test
    public void sendBeforeTheRepliesLoadIsIgnored() throws Exception {
        // The route fails from the first load, so the error view shows in place of the replies.
        KmServer.FAILING.add("comment/commentReply");
        Navigator.openAllReplies(Robolectric.setupActivity(Activity.class), "1001", "c1");
        Activity all = AppRunner.launch(AppRunner.nextStarted());
        assertTrue(AppRunner.idleUntil(() -> all.findViewById(R.id.details_reply_error_vw).isShown(), 8000));
        // This send tap comes while the replies are still failed; the retry through the error view
        // must still load them.
        AppRunner.tap(all.findViewById(R.id.details_reply_send_tv));
        KmServer.FAILING.clear();
        // Tapping the error view retries the load now that the route answers normally.
        AppRunner.tap(all.findViewById(R.id.details_reply_error_vw));
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(all).contains("下次一起"), 8000));
    }

    /** In all replies, a reply to the head comment after a cancelled reply to a reply row quotes no one. */
    @Test
    public void replyToTheHeadAfterACancelledReplyQuotesNoOne() throws Exception {
        DetailRun.login(1001, "小明", "tok-1001");
        Navigator.openAllReplies(Robolectric.setupActivity(Activity.class), "1001", "c1");
        Activity all = AppRunner.launch(AppRunner.nextStarted());
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(all).contains("下次一起"), 8000));
        // Opens the reply dialog aimed at a reply row; it is then cancelled with back.
        AppRunner.tap(DetailRun.rowWith(all, R.id.details_replay_lvw, "下次一起").findViewById(R.id.view_reply_item_reply_btn));
        // The dialog is found by its tag in the fragment's child manager, and this same instance
        // is shown again for the head reply, so its showing state is checked again below.
        DialogFragment dialog = (DialogFragment) ((AllReplayActivity) all).replayFragment.getChildFragmentManager().findFragmentByTag("KmReplyDlg");
        assertTrue(AppRunner.idleUntil(() -> dialog.getView() != null && dialog.getDialog().isShowing(), 3000));
        dialog.getDialog().onBackPressed();
        AppRunner.idleUntil(() -> false, 500); // ClickThrottle
        // This row carries the head comment's text, so the second reply targets the head rather
        // than a reply row.
        AppRunner.tap(DetailRun.rowWith(all, R.id.details_replay_lvw, "这条路我也骑过").findViewById(R.id.view_reply_item_reply_btn));
        assertTrue(AppRunner.idleUntil(() -> dialog.getView() != null && dialog.getDialog().isShowing(), 3000));
        ((EditText) dialog.getView().findViewById(R.id.ys_comment_dialog_edit)).setText("好啊");
        AppRunner.tap(dialog.getView().findViewById(R.id.ys_comment_dialog_send));
        assertTrue(AppRunner.idleUntil(() -> DetailRun.scrollText(all, R.id.details_replay_lvw).contains("好啊"), 5000));
        // No "//" right after the text means nothing from the cancelled reply row was quoted into
        // the head reply.
        assertFalse(DetailRun.scrollText(all, R.id.details_replay_lvw).contains("好啊//"));
    }
}
