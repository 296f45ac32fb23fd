/*
 * Checks the app's first two starts. runLauncher asserts that the manifest launcher is
 * SplashActivity, runs it until it finishes and returns the screen it opened. The first start goes
 * to GuideActivity and records the guide flag. The second start in the same test sees that flag
 * and goes to MainActivity.
 */
package com.km.video;

import android.app.Activity;
import android.content.Intent;

import com.km.video.activity.GuideActivity;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.MainActivity;
import com.km.video.activity.SplashActivity;
import com.km.video.helper.AppPrefs;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    private Intent runLauncher() throws Exception {
        Intent launcher = AppRunner.launcherIntent();
        // Fails early if the manifest's launcher screen changes.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = AppRunner.launch(launcher);
        assertTrue(AppRunner.idleUntil(splash::isFinishing, 10000));
        return AppRunner.nextStarted();
    }

    @Test
    public void firstStartOpensGuideThenMain() throws Exception {
        assertNotNull(KmApplicationLike.mContext);
        // The application's static setup has already run under Robolectric before the test body.
        assertEquals("2.7.3", KmApplicationLike.sVersionName);
        // An empty ad list keeps the splash from waiting on an ad.
        KmServer.obj("start_ad").add("adList", new com.google.gson.JsonArray());

        Intent next = runLauncher();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPrefs.isAlreadyToGuide(RuntimeEnvironment.getApplication()));
        // the settings of config/index are kept where the statistics and the home tabs read them
        assertTrue(AppRunner.idleUntil(() -> "0".equals(AppPrefs.getSwitchDisplayMode()), 5000));
        assertEquals(50, AppPrefs.getAliyunPointNum());
        assertTrue(AppPrefs.isHttps());

        // The flag saved by the first run now sends the splash to the home screen.
        next = runLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
