/*
 * Robolectric tests of a video's detail brief, run against a local test server whose JSON objects
 * the tests change before opening the detail and read back afterwards. The brief must show the
 * server's counts and related videos. Its favourite and praise taps must persist on the server and
 * come back selected when the detail is reopened. Ad slots added to the server's detail ad config
 * must show as rows, count one impression, and open their landing page with one click counted.
 * Each test starts from a logged-out user with the network on.
 */
package com.km.video.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.KmWebShowActivity;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailBriefTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        // Logged out, the favourites are stored under a device owner key, which is the key
        // deviceFavs looks up.
        AppRunner.loggedOut();
        DetailRun.network(true);
    }

    /** The brief shows the server's video; favourite and praise toggle and persist on the server. */
    @Test
    public void briefFavouriteAndPraise() throws Exception {
        Activity a = DetailRun.open("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("山间小路骑行记"), 8000));
        String text = AppRunner.screenText(a);
        assertTrue(text.contains("评论 2"));
        assertTrue(text.contains("收藏 8"));
        // the related videos below the brief
        assertTrue(DetailRun.scrollText(a, R.id.details_brief_listview).contains("湖边日落延时摄影\n"));
        assertTrue(DetailRun.scrollText(a, R.id.details_brief_listview).contains("老街早餐铺\n"));
        ((android.widget.ListView) a.findViewById(R.id.details_brief_listview)).setSelection(0);
        // The list is scrolled back to its top first, so the title container is on screen for this
        // tap, which reveals the full description.
        AppRunner.tap(a.findViewById(R.id.details_brief_title_container));
        assertTrue(AppRunner.screenText(a).contains("周末沿着山间小路骑行一整天"));

        AppRunner.tap(a.findViewById(R.id.ys_detail_brief_fav_container));
        AppRunner.tap(a.findViewById(R.id.ys_detail_brief_praise_container));
        // The counts change on screen at once: favourites go from 8 to 9 and praise to 21, before
        // the server has confirmed anything.
        assertTrue(AppRunner.screenText(a).contains("收藏 9"));
        assertTrue(AppRunner.screenText(a).contains("赞 21"));
        // The server writes are asynchronous, so the test polls until the praise record mentions
        // 1001 and the device's favourites hold the quoted id.
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("detail_praises").toString().contains("1001")
                && deviceFavs().contains("\"1001\""), 5000));
        a.finish();

        // Reopening reads the state back from the server, so the collect and praise buttons must
        // start selected and the count must stay at 9.
        Activity again = DetailRun.open("1001");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(again).contains("收藏 9"), 8000));
        assertTrue(again.findViewById(R.id.ys_detail_bottom_collect).isSelected());
        assertTrue(again.findViewById(R.id.ys_detail_bottom_praise).isSelected());
        AppRunner.tap(again.findViewById(R.id.ys_detail_brief_fav_container));
        assertFalse(again.findViewById(R.id.ys_detail_bottom_collect).isSelected());
        // Removing the only favourite leaves the device's list as an empty JSON array.
        assertTrue(AppRunner.idleUntil(() -> deviceFavs().equals("[]"), 5000));
    }

    /**
     * The server's detail ad slots: a half ad as the detail's own and a large one leading the related videos show
     * their row in the brief, count its impression and open its landing page on a tap.
     */
    @Test
    public void briefAdRowsCountAndOpenTheirLandingPage() throws Exception {
        // The ad config is changed before the detail opens, so the detail fetches it. The "ad" key
        // holds the detail's own slot, here in the half-image style.
        KmServer.obj("sharead_detail_ads").add("ad", slot("ad_image_half", "206"));
        Activity half = DetailRun.open("1001");
        tapAd(half, "露营季全场八折", "206", "http://app.example/activity/camp.html");
        half.finish();

        // The half slot is removed first, so only the large slot under "relate_video" reaches the
        // second detail.
        KmServer.obj("sharead_detail_ads").remove("ad");
        KmServer.obj("sharead_detail_ads").add("relate_video", slot("ad_image_large", "207"));
        Activity large = DetailRun.open("1001");
        tapAd(large, "轻量车架 骑得更远", "207", "http://app.example/activity/bike.html");
        // the ad entry takes no related video's place
        String rows = DetailRun.scrollText(large, R.id.details_brief_listview);
        assertTrue(rows.contains("湖边日落延时摄影\n") && rows.contains("老街早餐铺\n"));
    }

    /** A detail ad slot of the style with one creative, as the server configures it. */
    private static JsonObject slot(String style, String sort) {
        // The style and sort are spliced into the JSON text unescaped, so they must contain no
        // quotes. The sort also names the tracking counters: sort 207 gives the keys impr-207 and
        // click-207.
        return new JsonParser().parse("{\"page\":\"detail\",\"position\":\"play_list\",\"style\":\"" + style
                + "\",\"adList\":[{\"name\":\"km\",\"type\":\"custom\",\"sort\":\"" + sort + "\"}]}").getAsJsonObject();
    }

    /**
     * Waits in turn for the video title, the ad's row and exactly one impression for the sort,
     * then taps the ad. The tap must start KmWebShowActivity with the landing URL in "web_url" and
     * raise the click count to exactly one.
     */
    private static void tapAd(Activity a, String text, String sort, String landing) {
        assertTrue(AppRunner.idleUntil(() -> AppRunner.screenText(a).contains("山间小路骑行记"), 8000));
        assertTrue(AppRunner.idleUntil(() -> DetailRun.rowWith(a, R.id.details_brief_listview, text) != null, 5000));
        View row = DetailRun.rowWith(a, R.id.details_brief_listview, text);
        assertTrue(AppRunner.idleUntil(() -> tracked("impr-" + sort) == 1, 5000));
        AppRunner.tap(row.findViewById(R.id.ad_view));
        Intent next = AppRunner.nextStarted();
        assertEquals(KmWebShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(landing, next.getStringExtra("web_url"));
        assertTrue(AppRunner.idleUntil(() -> tracked("click-" + sort) == 1, 5000));
    }

    private static int tracked(String key) {
        JsonObject counts = KmServer.obj("ad_tracking");
        // A key that was never written counts as zero, so the waits can poll before the first
        // impression or click arrives.
        return counts.has(key) ? counts.get(key).getAsInt() : 0;
    }

    /** The favourites of this (logged-out) device on the server. */
    private static String deviceFavs() {
        // The first owner key that starts with "device:" wins. If there is none, the result is an
        // empty string, which never equals the empty array that the unfavourite check waits for.
        for (String owner : KmServer.obj("me_favs").keySet()) {
            if (owner.startsWith("device:")) {
                return KmServer.obj("me_favs").get(owner).toString();
            }
        }
        return "";
    }
}
