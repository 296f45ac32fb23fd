/*
 * Checks the ad slots against the test server's creatives: a pause banner, feed ads built from
 * home-feed rows, a slot with no creative, the post-roll after a detail video and the splash
 * screen. ShareAdRun supplies the host layout, the slot descriptions, loaded-image checks and the
 * server's tracking counters. Each test waits for the ad to load before tapping it, follows the
 * tap to the screen the app starts, and reads click, start and download counts back from the
 * server.
 */
package com.km.video.share;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.km.video.AdManager;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AdDetailsPlayerActivity;
import com.km.video.activity.DetailsPlayerActivity;
import com.km.video.activity.KmWebShowActivity;
import com.km.video.activity.MainActivity;
import com.km.video.ad.constants.AdConstants;
import com.km.video.callback.AdListener;
import com.km.video.entity.MainEntity;
import com.km.video.helper.AdItemAdapter;
import com.km.video.helper.AppPrefs;
import com.km.video.player.PlayerView;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.Md5Utils;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import android.net.ConnectivityManager;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** A feed row of the given ad style with one slot entry, as the home feed gets it, turned into its ad view. */
    private View feedAd(RelativeLayout box, String style, String sort) {
        // The row JSON has the home feed's shape, with the style and a single custom slot entry
        // whose sort selects the creative, so the adapter takes the same path as it does for feed
        // rows.
        MainEntity row = new Gson().fromJson("{\"style\":\"" + style + "\",\"ad\":{\"page\":\"recommend\",\"position\":\"play_list\",\"adList\":"
                + "[{\"name\":\"km\",\"type\":\"custom\",\"sort\":\"" + sort + "\"}]}}", MainEntity.class);
        // Position 0 with a null convertView makes the adapter build a new view; attaching it to
        // the box lets it be laid out and its image load.
        View ad = new AdItemAdapter(box.getContext()).getView(0, null, row);
        box.addView(ad);
        assertTrue(AppRunner.idleUntil(() -> ShareAdRun.loadedImage(ad) != null, 8000));
        return ad;
    }

    @Test
    public void pauseAdOpensItsLandingPage() throws Exception {
        RelativeLayout box = ShareAdRun.host();
        new AdManager(box.getContext()).loadBanner(box, ShareAdRun.slot("player", "pause", "custom", "201"));
        assertTrue(AppRunner.idleUntil(() -> ShareAdRun.loadedImage(box) != null, 8000));
        // The landing page address arrives in the web_url extra, and the server must count one
        // click report for the creative.
        AppRunner.tap(box.findViewById(R.id.ad_spot_logo));
        Intent next = AppRunner.nextStarted();
        assertEquals(KmWebShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/activity/pause.html", next.getStringExtra("web_url"));
        assertTrue(AppRunner.idleUntil(() -> ShareAdRun.tracked("click-201") == 1, 5000));
        // the close button takes the ad away
        AppRunner.tap(box.findViewById(R.id.ad_spot_close));
        assertNull(box.findViewById(R.id.ad_spot_logo));
    }

    @Test
    public void listVideoAdOpensTheAdPlayer() throws Exception {
        RelativeLayout box = ShareAdRun.host();
        View ad = feedAd(box, "ad_video_list", "204");
        assertTrue(AppRunner.screenText((Activity) box.getContext()).contains("新车上市"));
        AppRunner.tap(((ViewGroup) ad).getChildAt(0));
        Intent next = AppRunner.nextStarted();
        assertEquals(AdDetailsPlayerActivity.class.getName(), next.getComponent().getClassName());
        Activity player = AppRunner.launch(next);
        String text = AppRunner.screenText(player);
        assertTrue(text, text.contains("新车上市") && text.contains("试驾有礼") && text.contains("查看详情"));
        AppRunner.tap(player.findViewById(R.id.ad_details_action));
        next = AppRunner.nextStarted();
        assertEquals(KmWebShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/activity/car.html", next.getStringExtra("web_url"));
    }

    @Test
    public void downloadAdFetchesTheApkOnWifiOnlyWithProgress() throws Exception {
        RelativeLayout box = ShareAdRun.host();
        View ad = feedAd(box, "ad_image_large", "203");
        // on mobile data the download is refused
        AppRunner.tap(((ViewGroup) ad).getChildAt(0));
        // The host starts on a mobile network, so the first tap only raises the refusal toast.
        assertEquals("G网络不支持下载", ShadowToast.getTextOfLatestToast());
        ShareAdRun.network(ConnectivityManager.TYPE_WIFI);
        AppRunner.tap(((ViewGroup) ad).getChildAt(0));
        // The APK is stored in the ad APK directory under the MD5 of its URL, so the test can
        // locate the file without asking the app.
        File apk = new File(AdConstants.ApkPaths.APK_DIR + Md5Utils.md5("http://downloads.example/apk/game.apk") + ".apk");
        // The wait ends once the file reaches 262,144 bytes (256 × 1024); the server must then
        // count exactly one download of game.apk, and a notification must have been posted.
        assertTrue(AppRunner.idleUntil(() -> apk.length() == 262144, 10000));
        assertEquals(1, KmServer.obj("sharead_apk_downloads").get("game.apk").getAsInt());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aSlotTheServerHasNoCreativeForFails() throws Exception {
        RelativeLayout box = ShareAdRun.host();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        boolean[] failed = {false};
        // the player's post-roll container
        android.view.LayoutInflater.from(box.getContext()).inflate(R.layout.ys_ad_video, box);
        // Sort 999 has no creative on the server, so the load must end in onFailed and no image
        // may appear.
        new AdManager(box.getContext()).loadPopup(box.findViewById(R.id.ad_video_container), ShareAdRun.slot("player", "behind", "custom", "999"), new AdListener() {
            @Override
            public void onFailed() {
                failed[0] = true;
            }
        }, false);
        assertTrue(AppRunner.idleUntil(() -> failed[0], 5000));
        assertNull(ShareAdRun.loadedImage(box));
    }

    /** The post-roll from the server's player config shows when the detail's video completes, plays, and its tap opens its landing page. */
    @Test
    public void postRollPlaysWhenTheVideoCompletesAndOpensItsLandingPage() throws Exception {
        // The post-roll slot goes into the server's player config before the detail opens, so the
        // detail's player gets it with its config.
        KmServer.obj("sharead_player_ads").add("behind_ad", new Gson().toJsonTree(ShareAdRun.slot("player", "behind", "custom", "202")));
        Activity detail = ShareAdRun.openDetail("1001");
        PlayerView player = VideoPlayerHelper.getInstance().getPlayer();
        assertTrue(AppRunner.idleUntil(player::isPrepared2, 8000));
        // Advancing the main looper 31 seconds lets the detail's video reach its end, which is
        // when the post-roll is expected to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        View box = player.findViewById(R.id.ad_video_container);
        assertTrue(AppRunner.idleUntil(() -> box.findViewById(R.id.ad_video_player) != null, 5000));
        ShareAdRun.surface(box);
        TextView countdown = (TextView) box.findViewById(R.id.ad_video_countdown);
        // the seconds left of the ad video count down
        assertTrue(AppRunner.idleUntil(() -> countdown.getText().toString().matches("[1-4]"), 5000));
        assertTrue(box.isShown());
        // The countdown digit and 跳过 appear on consecutive lines of the screen text, and the
        // server must count one start report for the creative.
        assertTrue(AppRunner.screenText(detail).contains(countdown.getText() + "\n跳过\n"));
        assertEquals(1, ShareAdRun.tracked("start-202"));
        AppRunner.tap(box.findViewById(R.id.ad_video_player));
        Intent next = AppRunner.nextStarted();
        assertEquals(KmWebShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/activity/behind.html", next.getStringExtra("web_url"));
        assertTrue(AppRunner.idleUntil(() -> ShareAdRun.tracked("click-202") == 1, 5000));
        // skipping takes the post-roll away and shows the completion screen
        AppRunner.tap(box.findViewById(R.id.ad_video_jump));
        // After the skip, the completion screen's share view must show and the post-roll container
        // must be hidden.
        assertTrue(AppRunner.idleUntil(() -> player.findViewById(R.id.player_complete_share).isShown(), 2000));
        assertFalse(box.isShown());
    }

    /** Skip on the splash ad goes on to the home screen at once, before the ad's time is up. */
    @Test
    public void splashSkipGoesOnAtOnce() throws Exception {
        // The flag is set before launch so the launcher screen goes on to the splash ad that the
        // waits below expect.
        AppPrefs.setAlreadyToGuide(RuntimeEnvironment.getApplication(), true);
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        ImageView image = (ImageView) splash.findViewById(R.id.ad_splash_logo);
        assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 8000));
        assertFalse(splash.isFinishing());
        AppRunner.tap(splash.findViewById(R.id.ad_splash_jumpad));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashPromotionOpensTheVideoDetail() throws Exception {
        AppPrefs.setAlreadyToGuide(RuntimeEnvironment.getApplication(), true);
        // The start_ad adList is replaced with one entry of type detail, so tapping the splash
        // image must lead to a video detail rather than a web page.
        KmServer.obj("start_ad").add("adList", new com.google.gson.JsonParser().parse("[{\"name\":\"km\",\"type\":\"detail\",\"sort\":\"205\"}]"));
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        ImageView image = (ImageView) splash.findViewById(R.id.ad_splash_logo);
        assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 8000));
        // The click goes to the image's parent; the detail must open for id 1001 while the splash
        // finishes.
        AppRunner.tap(((View) image.getParent()));
        Intent next = AppRunner.nextStarted();
        assertEquals(DetailsPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("detail_id"));
        assertTrue(splash.isFinishing());
    }
}
