package com.km.video.account;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.km.server.Json;
import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.UserInfoActivity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.km.video.account.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        fresh();
        home = home();
        loginSeedUser(home.get());
    }

    /** A login records the device and fetches the red dots, which the Me tab shows. */
    @Test
    public void loginRecordsDeviceAndShowsRedDots() throws Exception {
        assertTrue(waitFor(() -> KmServer.table("acct_devices").size() == 1));
        JsonObject device = KmServer.table("acct_devices").get(0).getAsJsonObject();
        assertEquals("1001", Json.str(device, "uid"));
        assertEquals("phone", Json.str(device, "type"));
        assertTrue(waitFor(() -> AppPrefs.isMyMessageRed(RuntimeEnvironment.getApplication())));
        MainActivity main = backTo(home);
        meTab(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.own_message_dot_view).getVisibility());
        assertTrue(AppRunner.screenText(main).contains("小明"));
    }

    /** A stale token (205 from doUser/info) logs the app out; the Me tab then offers the login again. */
    @Test
    public void staleTokenLogsOut() throws Exception {
        KmServer.obj("acct_tokens").entrySet().clear();
        UserSessionHelper.refreshUserInfo(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> user() == null));
        MainActivity main = backTo(home);
        meTab(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.own_unlogin_ll).getVisibility());
    }

    /** Switching account from the profile logs the other account in and keeps only it. */
    @Test
    public void switchAccount() throws Exception {
        Activity info = open(new android.content.Intent(home.get(), UserInfoActivity.class));
        tapRow(info, R.id.user_change_tv);
        Activity login = next(LoginActivity.class);
        click(login, R.id.login_wechat_tv);
        assertTrue(waitFor(login::isFinishing));
        assertEquals("阿花", user().nickname);
        assertEquals("wechat", user().type);
        assertNotNull(AppPrefs.getToken(login));
        // the first account's row is gone: without the new one nobody is logged in
        com.km.video.db2.UserInfoDao.getInstance(login).deleteUserInfo(1002);
        assertEquals(null, user());
    }
}
