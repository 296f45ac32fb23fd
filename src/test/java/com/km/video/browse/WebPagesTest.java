package com.km.video.browse;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AlbumDetailActivity;
import com.km.video.activity.MainActivity;
import com.km.video.ad.helper.AdHelper;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** The in-app web page loads its URL, exposes the openApp bridge, and back goes back in its history before closing. */
    @Test
    public void webPageLoadsBridgesAndGoesBackBeforeClosing() throws Exception {
        Activity page = Pages.open(c -> Navigator.openWebPage(c, "http://web.example/news/hn1.html"));
        WebView web = (WebView) page.findViewById(R.id.web_show_webview);
        assertEquals("http://web.example/news/hn1.html", shadowOf(web).getLastLoadedUrl());
        Pages.shows(page, page.getString(R.string.web_back), page.getString(R.string.web_close));

        Bridge.call(web, "toAblumDetailActivity", "a1", "电影幕后合集");
        Intent album = AppRunner.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("a1", album.getStringExtra("id"));

        // a link inside the page loads in the same view (Robolectric's WebView keeps no history: record the loads)
        shadowOf(web).pushEntryToHistory("http://web.example/news/hn1.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web.example/news/hn2.html");
        assertEquals("http://web.example/news/hn2.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://web.example/news/hn2.html");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        assertEquals("http://web.example/news/hn1.html", web.getUrl());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    /** The app's static pages (help, agreement, privacy, rules, coins, firm help, upload rules, share, certification) load as plain pages. */
    @Test
    public void staticPagesLoadAsPlainPages() throws Exception {
        String[][] pages = {
                {"http://help.video-app.example/html/help.html", "常见问题"},
                {"http://app.example/html/protocol.html", "用户协议"},
                {"http://agreement.example/html/protocol.html", "用户协议"},
                {"http://app.example/html/private.html", "隐私政策"},
                {"http://video.example/html/levelrules.html", "等级规则"},
                {"http://video.example/html/authrules.html", "认证规则"},
                {"http://wallet.example/html/coin.html", "金币说明"},
                {"http://wallet.example/html/firmHelp.html", "企业提现帮助"},
                {"http://video.example/html/specification.html", "上传规范"},
                {"http://app.example/html/share.html", "分享给好友"},
                {"http://video.example/html/ugc/approve/certificationInstructions.html", "认证说明"},
        };
        for (String[] p : pages) {
            Activity page = Pages.open(c -> Navigator.openWebPage(c, p[0]));
            String url = shadowOf((WebView) page.findViewById(R.id.web_show_webview)).getLastLoadedUrl();
            // what the page's WebView fetches (Robolectric's WebView loads nothing itself)
            try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                assertEquals(url, 200, r.code());
                assertTrue(url, r.header("Content-Type").startsWith("text/html"));
                assertTrue(url, r.body().string().contains("<h3>" + p[1] + "</h3>"));
            }
        }
    }

    /** The splash ad's landing page goes on to the home screen when it closes. */
    @Test
    public void splashLandingPageGoesHomeOnClose() throws Exception {
        // opened from the splash: the home screen is not running (an earlier test may have left the flag set)
        com.km.video.activity.KmApplicationLike.sMianActive = false;
        Activity page = Pages.open(c -> AdHelper.openWebSplashActivity(c, "http://web.example/news/hn1.html"));
        AppRunner.tap(page.findViewById(R.id.comm_title_close));
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void webPageWithoutAddressShowsTheErrorView() throws Exception {
        Activity page = Pages.open(c -> Navigator.openZoomWebPage(c, ""));
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.web_show_error).getVisibility());
        assertTrue(((WebView) page.findViewById(R.id.web_show_webview)).getSettings().supportZoom());
    }
}
