package com.km.video.detail;

import android.app.Activity;

import com.km.video.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void openShowsTheVideo() throws Exception {
        Activity a = DetailRun.open("1001");
        boolean ok = AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("山间小路骑行记"), 8000);
        System.out.println("SCREEN:\n" + AppRunner.screenText(a));
        assertTrue(ok);
    }
}
