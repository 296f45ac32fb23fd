package com.km.video.detail;

import android.os.Looper;

import com.km.video.AppRunner;
import com.km.video.helper.AppPrefs;
import com.km.server.KmServer;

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
        DetailRun.network(true);
    }

    /** J17: playing records the play and the open time; two minutes of watching report the watch time for coins. */
    @Test
    public void playRecordOpenTimeAndWatchCoins() throws Exception {
        DetailRun.open("1003");
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 8000));
        assertTrue(AppRunner.idleUntil(() -> KmServer.db.get("detail_plays").toString().contains("\"vid\":\"1003\"")
                && KmServer.db.get("detail_speed").toString().contains("1003"), 5000));
        assertTrue(!AppPrefs.isKdsCoinRed());
        for (int i = 0; i < 121; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("detail_watch").size() > 0 && AppPrefs.isKdsCoinRed(), 5000));
    }
}
