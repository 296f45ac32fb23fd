/*
 * Checks the Me tab against the server's state. Logged out, it offers login and the play history,
 * but no workbench. Logged in, the app must replace its stored nickname with the server's and show
 * the follow and fan counts. If the server no longer knows the token, the app must log out and
 * offer login again.
 */
package com.km.video.home;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.UserSessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Me tab shows the user's state from the server. */
@RunWith(RobolectricTestRunner.class)
public class OwnTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    @Test
    public void meTabLoggedOutOffersLogin() throws Exception {
        // Nobody is logged in, from setUp.
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "我的");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "登录 / 注册"), 3000));
        assertTrue(HomeRunner.shows(main, "播放记录"));
        // The workbench entry must be absent for a logged-out user.
        assertFalse(HomeRunner.shows(main, "工作台"));
        HomeRunner.click(main, "登录 / 注册");
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void meTabShowsServerUser() throws Exception {
        // The local nickname differs on purpose from the server's, so the wait below proves the
        // app refreshed the user from the server.
        HomeRunner.loggedIn("t-2001", "旧昵称");
        com.google.gson.JsonArray follows = new com.google.gson.JsonArray();
        JsonObject follow = new JsonObject();
        follow.addProperty("id", "201");
        follow.addProperty("type", "pub_account");
        follows.add(follow);
        // Gives user 2001 one followed account on the server, which the tab must show as a follow
        // count of 1.
        KmServer.obj("me_follows").add("2001", follows);
        MainActivity main = HomeRunner.startMain();
        assertTrue(AppRunner.idleUntil(() -> "小明".equals(UserSessionHelper.getUserInfo(RuntimeEnvironment.getApplication()).nickname), 8000));
        HomeRunner.click(main, "我的");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "小明"), 3000));
        String screen = AppRunner.screenText(main);
        assertTrue(screen.contains("关注 1"));
        // The fan count of 12 comes from the server row that HomeRunner.loggedIn writes.
        assertTrue(screen.contains("粉丝 12"));
        assertFalse(screen.contains("登录 / 注册"));
    }

    @Test
    public void expiredSessionShowsLoginEntry() throws Exception {
        HomeRunner.loggedIn("t-2001", "小明");
        // Removing the token from acct_tokens leaves the app with a session the server no longer
        // knows.
        KmServer.obj("acct_tokens").remove("t-2001");
        MainActivity main = HomeRunner.startMain();
        // The app must end its local login on its own once the server rejects the token.
        assertTrue(AppRunner.idleUntil(() -> !UserSessionHelper.isLoggedIn(RuntimeEnvironment.getApplication()), 8000));
        HomeRunner.click(main, "我的");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, "登录 / 注册"), 3000));
        assertFalse(HomeRunner.shows(main, "小明"));
    }
}
