/*
 * Checks what watching a video records for a logged-in user. Opening video 1003 must add it to the
 * user's plays in the server's me_plays table and write an entry to detail_speed. After that, two
 * minutes of play must raise the tree's watched count on the server and turn on the coin flag in
 * AppPrefs.
 */
package com.km.video.detail;

import android.os.Looper;

import com.km.video.AppRunner;
import com.km.video.helper.AppPrefs;
import com.km.server.KmServer;
import com.km.server.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailWatchTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        AppRunner.loggedOut();
        DetailRun.network(true);
    }

    /** Playing records the play and the open time; two minutes of watching report the watch time for coins. */
    @Test
    public void playRecordOpenTimeAndWatchCoins() throws Exception {
        DetailRun.login(1002, "阿花", "tok-1002");
        // Shortens the user's tree to 120 seconds so the test needs only two minutes of simulated
        // play.
        Users.byId("1002").getAsJsonObject("tree").addProperty("need_seconds", 120); // the tree ripens after two minutes
        DetailRun.open("1003");
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 8000));
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("me_plays").toString().contains("\"1002\":[\"1003\"]")
                && KmServer.db.get("detail_speed").toString().contains("1003"), 5000));
        // The coin flag must start off, so turning on later is caused by the watching.
        assertTrue(!AppPrefs.isKdsCoinRed());
        // Advances the main looper 121 seconds in one-second steps, one second past the tree's
        // 120, so the reported watch time reaches the threshold.
        for (int i = 0; i < 121; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(AppRunner.idleUntil(() -> Users.byId("1002").getAsJsonObject("tree").get("watched").getAsInt() > 0 && AppPrefs.isKdsCoinRed(), 5000));
    }
}
