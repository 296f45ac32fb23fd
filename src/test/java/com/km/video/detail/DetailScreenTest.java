/*
 * Checks playback on the detail screen. One test covers playing video 1001 and switching its
 * definition through the player's popup list, with the label and the play address checked after
 * each step. The other covers the publisher bar, which slides in once the controls are hidden
 * during play, and its follow button, whose state is checked in the button text and in the
 * server's me_follows table. DetailRun.playing reads the address last given to the player's video
 * view.
 */
package com.km.video.detail;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        AppRunner.loggedOut();
        DetailRun.network(true);
    }

    /** The video plays in the stand-in player and another definition switches the play link. */
    @Test
    public void playsAndSwitchesDefinition() throws Exception {
        Activity a = DetailRun.open("1001");
        // The player must be prepared before the definition label and address are read.
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 8000));
        TextView definition = (TextView) DetailRun.player().findViewById(R.id.controller_defination);
        assertEquals("高清", definition.getText().toString());
        // The starting address ends in the 1001 video's high-definition file; the switch below
        // must change it to the hd file.
        assertTrue(DetailRun.playing().contains("/1001/heigh.mp4"));

        // the controls show on a tap on the playing video
        AppRunner.tap(DetailRun.player());
        assertTrue(AppRunner.idleUntil(definition::isShown, 2000));
        AppRunner.tap(definition);
        // The definition list opens as a PopupWindow, found through the application shadow's
        // latest popup rather than the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.player_defination_listview);
        // Waits until all three definitions are laid out as rows; index 2 is the third, whose
        // label is checked next.
        assertTrue(AppRunner.idleUntil(() -> list.getChildCount() == 3, 2000));
        View hd = list.getChildAt(2);
        assertEquals("超清", ((TextView) hd.findViewById(R.id.ys_player_defination_item)).getText().toString());
        AppRunner.tap(hd.findViewById(R.id.ys_player_defination_item));
        // Label and address are checked right after the tap with no idling, so the switch must
        // happen in the click itself; preparing again may take longer.
        assertEquals("超清", definition.getText().toString());
        assertTrue(DetailRun.playing().contains("/1001/hd.mp4"));
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 5000));
    }

    /** With the controls hidden again during play, the creator's bar slides in and its button follows and unfollows him. */
    @Test
    public void publisherBarFollowsTheCreator() throws Exception {
        // Logged in first, so the follow below is stored under user 1001.
        DetailRun.login(1001, "小明", "tok-1001");
        Activity a = DetailRun.open("1001");
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 8000));
        View bar = DetailRun.player().findViewById(R.id.player_pub_account_layout);
        TextView follow = (TextView) bar.findViewById(R.id.player_pubaccount_follow);
        assertTrue(AppRunner.idleUntil(() -> "关注".equals(follow.getText().toString()), 5000));
        // While the controls have never been shown, the bar stays hidden.
        assertFalse(bar.isShown());
        // a tap shows the controls, a tap on the video away from them hides them and the bar slides in
        AppRunner.tap(DetailRun.player());
        View title = DetailRun.player().findViewById(R.id.controller_small_title);
        assertTrue(AppRunner.idleUntil(title::isShown, 2000));
        // The title lies on the video away from the bottom controls; tapping it hides them, and
        // the bar must then show.
        AppRunner.tap(title);
        assertTrue(AppRunner.idleUntil(bar::isShown, 2000));
        assertFalse(DetailRun.player().findViewById(R.id.controller_bottom).isShown());
        assertEquals("骑行日记", ((TextView) bar.findViewById(R.id.player_pubaccount_title)).getText().toString());
        assertTrue(DetailRun.player().isPrepared2());

        AppRunner.tap(follow);
        assertTrue(AppRunner.idleUntil(() -> "已关注".equals(follow.getText().toString()), 5000));
        // The follow reaches the server as an entry with id a1 and type pub_account in user 1001's
        // follow list, and unfollowing removes it again.
        assertTrue(KmServer.obj("me_follows").get("1001").toString().contains("{\"id\":\"a1\",\"type\":\"pub_account\"}"));
        AppRunner.tap(follow);
        assertTrue(AppRunner.idleUntil(() -> "关注".equals(follow.getText().toString()), 5000));
        assertFalse(KmServer.obj("me_follows").get("1001").toString().contains("\"a1\""));
    }
}
