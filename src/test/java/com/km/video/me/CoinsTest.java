/*
 * Robolectric tests of the KDS coin earning screen opened from the Me tab. Each test logs in,
 * opens the screen, taps a receive control once and checks both the shown total and the server's
 * user record. In the two tests the balance starts at 320: the tree adds 20 (320 + 20 = 340) and
 * the phone-binding task adds 30 (320 + 30 = 350).
 */
package com.km.video.me;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** The ripe money tree (Lottie) from the Me tab; receiving raises the coins once and the tree waits again. */
    @Test
    public void treeAwardReceivedOnce() throws Exception {
        MeApp.login();
        Activity earn = MeApp.open(MeApp.meTab(), R.id.own_make_kds_coins_rl);
        MeApp.shows(earn, "KDS币总数：320");
        MeApp.shows(earn, "可提现 50.00 元");
        MeApp.shows(earn, earn.getString(R.string.earn_kds_coin_ripe));
        LottieAnimationView tree = earn.findViewById(R.id.earn_kds_coin_tree_normal);
        // The tree must have a loaded Lottie composition within 3000 ms, so the ripe animation is
        // known to be ready before it is received.
        assertTrue(AppRunner.idleUntil(() -> tree.getComposition() != null, 3000));

        // MeApp.waitThrottle is called ahead of each receive tap in this file.
        MeApp.waitThrottle();
        AppRunner.tap(earn.findViewById(R.id.earn_kds_coin_receive_btn));
        MeApp.shows(earn, "KDS币总数：340");
        assertEquals(340, MeApp.user().get("coins").getAsInt());
        // The disabled button is what keeps the tree award from being received a second time.
        assertFalse(earn.findViewById(R.id.earn_kds_coin_receive_btn).isEnabled());
        MeApp.shows(earn, earn.getString(R.string.earn_kds_coin_waiting));
        assertTrue(KmServer.obj("me_money_log").toString().contains("金币树收获"));
    }

    /** A finished task's coins are received once; its button then shows it done. */
    @Test
    public void taskAwardReceivedOnce() throws Exception {
        MeApp.login();
        Activity earn = MeApp.open(MeApp.meTab(), R.id.own_make_kds_coins_rl);
        MeApp.shows(earn, "绑定手机");
        RecyclerView tasks = earn.findViewById(R.id.earn_kds_coin_task);
        View receive = MeApp.find(tasks, "领取");
        assertNotNull(receive);
        MeApp.waitThrottle();
        AppRunner.tap(receive);
        MeApp.shows(earn, "KDS币总数：350");
        // On the server, the task t_phone is marked "3" once its coins are received.
        assertEquals("3", MeApp.user().getAsJsonObject("tasks").get("t_phone").getAsString());
        // No "领取" button may remain in the task list, since the received task's button turns to
        // its done state.
        assertTrue(AppRunner.idleUntil(() -> MeApp.find(tasks, "领取") == null, 3000));
        assertEquals(350, MeApp.user().get("coins").getAsInt());
    }
}
