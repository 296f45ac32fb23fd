/*
 * Drives the launcher splash screen against KmServer's ad data. The image-ad test checks the ad
 * shows, the impression is tracked and the app moves on to MainActivity by itself. The HTML-ad
 * test checks the same auto-advance once the page reports it has loaded. The tap test checks that
 * tapping opens the ad's page in KmWebSplashActivity and stops the countdown. The last test checks
 * that an empty ad list skips straight to MainActivity. Each test resets the server data first.
 */
package com.km.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.km.video.activity.KmWebSplashActivity;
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
        // Marks the guide as seen so the splash goes on to MainActivity rather than the guide.
        AppPrefs.setAlreadyToGuide(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void splashAdIsShownWhenTheServerHasOne() throws Exception {
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        View skip = splash.findViewById(R.id.ad_splash_jumpad);
        ImageView image = (ImageView) splash.findViewById(R.id.ad_splash_logo);
        // Waits until the ad image has been loaded into the view.
        assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 10000));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertFalse(splash.isFinishing());
        // While the ad is showing, no other screen has been started yet.
        assertNull(AppRunner.nextStarted());
        // the impression pixel of the creative reached the server
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("ad_tracking").has("impr-101"), 5000));
        // after the ad's time the app goes on to the home screen
        assertTrue(AppRunner.idleUntil(splash::isFinishing, 10000));
        // nextStarted removes the intent it returns, so each started screen is seen once.
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void htmlSplashAdCountsDownAndGoesOn() throws Exception {
        // The first ads entry is edited in place before launch, so the app receives it as an HTML
        // ad.
        com.google.gson.JsonObject ad = KmServer.table("ads").get(0).getAsJsonObject();
        ad.addProperty("matype", "html");
        ad.addProperty("html", "<html><body><a href=\"http://app.example/activity/new.html\">新片上线</a></body></html>");
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        // Waits until a view with the web view id is present, since it is not there straight after
        // launch.
        assertTrue(AppRunner.idleUntil(() -> splash.findViewById(R.id.ad_webview) != null, 10000));
        WebView web = (WebView) splash.findViewById(R.id.ad_webview);
        // the page has loaded (Robolectric's WebView renders nothing: its progress is reported as the system's does)
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("ad_tracking").has("impr-101"), 5000));
        assertFalse(splash.isFinishing());
        // the ad's time runs out and the app goes on by itself
        assertTrue(AppRunner.idleUntil(splash::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void tappedSplashAdOpensItsPageAndLeavesNoSplash() throws Exception {
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        ImageView image = (ImageView) splash.findViewById(R.id.ad_splash_logo);
        assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 10000));
        AppRunner.tap(splash.findViewById(R.id.splash_ad_layout));
        // The splash finishes straight after the tap.
        assertTrue(splash.isFinishing());
        Intent page = AppRunner.nextStarted();
        assertEquals(KmWebSplashActivity.class.getName(), page.getComponent().getClassName());
        // The page address travels in the web_url extra.
        assertEquals("http://app.example/activity/new.html", page.getStringExtra("web_url"));
        // The click tracking entry for the creative reaches the server.
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("ad_tracking").has("click-101"), 5000));
        // the countdown was stopped: the splash opens nothing more
        AppRunner.idleUntil(() -> false, 2500);
        // After 2.5 seconds of running, nothing further has been queued.
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void noSplashAdGoesStraightOn() throws Exception {
        // Replaces the ad list with an empty array, so the server returns no ads.
        KmServer.obj("start_ad").add("adList", new com.google.gson.JsonArray());
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        assertTrue(AppRunner.idleUntil(splash::isFinishing, 10000));
        // The skip button stays hidden when there is no ad.
        assertEquals(View.GONE, splash.findViewById(R.id.ad_splash_jumpad).getVisibility());
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
