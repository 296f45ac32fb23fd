package com.km.video;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.km.video.activity.MainActivity;
import com.km.video.helper.AppPrefs;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        AppPrefs.setAlreadyToGuide(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void splashAdIsShownWhenTheServerHasOne() throws Exception {
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        View skip = splash.findViewById(R.id.ad_splash_jumpad);
        ImageView image = (ImageView) splash.findViewById(R.id.ad_splash_logo);
        assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertFalse(splash.isFinishing());
        assertNull(AppRunner.nextStarted());
        // the impression pixel of the creative reached the server
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("ad_tracking").has("impr-101"), 5000));
        // after the ad's time the app goes on to the home screen
        assertTrue(AppRunner.idleUntil(splash::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void noSplashAdGoesStraightOn() throws Exception {
        KmServer.obj("start_ad").add("adList", new com.google.gson.JsonArray());
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        assertTrue(AppRunner.idleUntil(splash::isFinishing, 10000));
        assertEquals(View.GONE, splash.findViewById(R.id.ad_splash_jumpad).getVisibility());
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
