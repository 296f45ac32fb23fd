/*
 * Exercises the settings screen opened from the Me tab: cache size and clearing, the push, Wi-Fi
 * auto-play and Wi-Fi definition preferences, the update check against the server's version
 * record, and the About screen. The settings rows sit behind a click throttle that lets one click
 * through every 500 ms. Each tap after the screen opens is therefore preceded by
 * MeApp.waitThrottle(), or the throttle would swallow it.
 */
package com.km.video.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.AboutUsActivity;
import com.km.video.helper.AppPrefs;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** Settings from the Me tab show the cache size; clearing empties the cache. */
    @Test
    public void clearCacheEmptiesIt() throws Exception {
        // A 3 MiB file (3 × 1024 × 1024 = 3,145,728 bytes) in the cache directory gives the size
        // text a known value; the regex accepts anything from 3.00M to 3.99M.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        Activity settings = MeApp.open(MeApp.meTab(), R.id.own_setting_rl);
        TextView size = settings.findViewById(R.id.setting_clear_cache_tv);
        assertTrue(size.getText().toString(), AppRunner.idleUntil(() -> size.getText().toString().matches("3\\.\\d\\dM"), 5000));
        // The tap in MeApp.open came less than 500 ms earlier, so this wait lets the clear-cache
        // tap through the throttle.
        MeApp.waitThrottle();
        AppRunner.tap(settings.findViewById(R.id.setting_clear_cache_rl));
        assertTrue(AppRunner.idleUntil(() -> "0.0M".equals(size.getText().toString()), 5000));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    /** Push switch, Wi-Fi definition and Wi-Fi auto-play are kept in the app's preferences. */
    @Test
    public void switchesAndDefinitionSaved() throws Exception {
        Activity settings = MeApp.open(MeApp.meTab(), R.id.own_setting_rl);
        // The starting values are read rather than assumed, so the test checks only that each
        // switch flips its preference, whatever the defaults are.
        boolean push = AppPrefs.isKmPush(), auto = AppPrefs.isWifiAutoPlay(settings);
        MeApp.waitThrottle();
        AppRunner.tap(settings.findViewById(R.id.setting_notification_switch_btn));
        assertNotEquals(push, AppPrefs.isKmPush());
        MeApp.waitThrottle();
        AppRunner.tap(settings.findViewById(R.id.setting_wifi_auto_switch_btn));
        assertNotEquals(auto, AppPrefs.isWifiAutoPlay(settings));
        MeApp.waitThrottle();
        AppRunner.tap(settings.findViewById(R.id.setting_wifi_definition_rl));
        // The tap goes to the parent of the label, the row holding the super definition text; that
        // choice must store 3, and the settings row must then read 超清.
        AppRunner.tap(((android.view.View) MeApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.super_definition)).getParent()));
        assertEquals(3, AppPrefs.getPlayWifiDefinition(settings));
        MeApp.shows(settings, "超清");
    }

    /** The update check: no newer version says so; a version above 273 offers the update, whose button starts the download; About shows the version. */
    @Test
    public void updateCheckAndAbout() throws Exception {
        Activity settings = MeApp.open(MeApp.meTab(), R.id.own_setting_rl);
        MeApp.waitThrottle();
        AppRunner.tap(settings.findViewById(R.id.setting_version_rl));
        // With the server's version record as seeded, the check finds nothing newer and only
        // toasts.
        assertTrue(AppRunner.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Version code 274 is above the app's own 273, shown as V2.7.3 in About, so the next check
        // offers an update named 2.7.4 and sets the update red-dot preference.
        KmServer.obj("me_version").addProperty("version_code", 274);
        KmServer.obj("me_version").addProperty("version_name", "2.7.4");
        MeApp.waitThrottle();
        AppRunner.tap(settings.findViewById(R.id.setting_version_rl));
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.screenText(settings).length() > 0);
        assertTrue(((TextView) update.findViewById(R.id.update_version)).getText().toString().contains("2.7.4"));
        assertTrue(AppPrefs.isMyVersionUpdateRed(settings));
        // The storage permissions are granted before the dialog's OK is tapped, so that tap gets
        // as far as starting the download and closing the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.tap(update.findViewById(R.id.update_ok));
        assertTrue(ShadowToast.showedToast("开始下载新版本"));
        assertFalse(update.isShowing());

        MeApp.waitThrottle();
        Activity about = MeApp.open(settings, R.id.setting_about_rl);
        assertEquals(AboutUsActivity.class, about.getClass());
        MeApp.shows(about, "V2.7.3");
        MeApp.shows(about, "关于我们");
    }
}
