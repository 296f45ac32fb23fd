/*
 * Checks the home screen. A cate extra in the launching intent must open that channel's list. An
 * enabled float ad must open its web page and then be removed. A first back press must only show
 * the exit toast, and a second must finish the activity.
 */
package com.km.video.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.activity.MainActivity;
import com.km.video.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen: channel deep-open by the cate extra, the float ad, the exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    @Test
    public void cateExtraOpensItsChannel() throws Exception {
        // Starts the app normally first, so the guide and list-mode prefs are set before
        // MainActivity is launched directly.
        HomeRunner.startMain();
        // what the splash promotion ad of type "tab" starts
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.km.video", "com.km.video.activity.MainActivity");
        Bundle bundle = new Bundle();
        bundle.putString("cate", "ms");
        intent.putExtras(bundle);
        MainActivity main = (MainActivity) AppRunner.launch(intent);
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("美食视频 第1集")), 8000));
        // The shown channel's list must hold five rows, counted without header and footer.
        assertEquals(5, HomeRunner.rows(HomeRunner.visibleList(main)));
    }

    @Test
    public void floatAdOpensItsPageAndBackTwiceExits() throws Exception {
        // Turns the float ad on in the server config before the app starts and reads it.
        KmServer.obj("config").getAsJsonObject("floatad").addProperty("is_use", "1");
        MainActivity main = HomeRunner.startMain("1",
                () -> SharedPrefsUtils.getObject(RuntimeEnvironment.getApplication(), "interest_list_key") != null);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // The ad is taken as the second child of the content frame, after the activity's own
        // layout.
        ImageView ad = (ImageView) content.getChildAt(1);
        // Waits until the click listener is set before tapping the ad.
        assertTrue(AppRunner.idleUntil(ad::hasOnClickListeners, 8000));
        AppRunner.tap(ad);
        Intent page = AppRunner.nextStarted();
        assertEquals("http://app.example/activity/float.html", page.getStringExtra("web_url"));
        // After the tap the ad must be detached from the window as well as opening its page.
        assertFalse(ad.isAttachedToWindow());

        // The first back press only shows the exit toast; the activity finishes only on the
        // second.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
