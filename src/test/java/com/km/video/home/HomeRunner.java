package com.km.video.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;
import com.km.video.widget.XListView;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starts the app the way a returning user does (launcher, no start ad) up to the home screen. */
class HomeRunner {

    /** The server from its seed and nobody logged in on the device (the app's user table outlives a test). */
    static void fresh() throws Exception {
        AppRunner.startServer();
        AppRunner.loggedOut();
    }

    /** A returning user who chose the plain list for the recommend channel (Settings: list mode). */
    static MainActivity startMain() throws Exception {
        return startMain("1");
    }

    static MainActivity startMain(String listMode) throws Exception {
        AppPrefs.setAlreadyToInterest(RuntimeEnvironment.getApplication(), true);
        return startMain(listMode, () -> true);
    }

    /** Starts the app through the launcher; the splash is left once it has finished and loaded is true. */
    static MainActivity startMain(String listMode, java.util.function.BooleanSupplier loaded) throws Exception {
        AppPrefs.setSelectManuallyMode(listMode);
        AppPrefs.setAlreadyToGuide(RuntimeEnvironment.getApplication(), true);
        KmServer.obj("start_ad").add("adList", new com.google.gson.JsonArray());
        Activity splash = AppRunner.launch(AppRunner.launcherIntent());
        assertTrue(AppRunner.idleUntil(() -> splash.isFinishing() && loaded.getAsBoolean(), 10000));
        Intent main = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return (MainActivity) AppRunner.launch(main);
    }

    /** A feed row's title as its holder shows it (StringUtils.normalizePunctuation, whose patterns are hidden). */
    static String title(String text) {
        return com.km.video.utils.StringUtils.normalizePunctuation(text).trim();
    }

    static boolean shows(Activity a, String text) {
        return AppRunner.screenText(a).contains(text);
    }

    /** Clicks the visible view showing the text (or its nearest clickable parent). */
    static void click(Activity a, String text) {
        View v = AppRunner.findText(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** A user's tap: apart from the last one by more than the app's double-tap guard (ClickThrottle). */
    static void tap(View v) {
        AppRunner.idleUntil(() -> false, 500);
        AppRunner.tap(v);
    }

    /** The list of the channel page the pager shows (the page the pager made primary). */
    static XListView visibleList(MainActivity main) {
        for (Fragment f : main.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return (XListView) f.getView().findViewById(R.id.main_list_listview);
            }
        }
        return null;
    }

    /** The user flings the list to its end: the last row is shown and the scroll comes to rest. */
    static void scrollToEnd(XListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRunner.idleUntil(() -> true, 100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Rows of the list's own adapter (without header and footer). */
    static int rows(XListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * A user who logged in on an earlier run: the app keeps his row and token; the server knows the token (the
     * one user store: acct_users and the sessions in acct_tokens).
     */
    static void loggedIn(String token, String nickname) {
        JsonObject user = KmServer.obj("acct_new_user").deepCopy(); // what the server keeps of every new user
        user.addProperty("id", 2001);
        user.addProperty("nickname", "小明");
        user.addProperty("brief", "爱看电影");
        user.addProperty("fans", 12);
        KmServer.table("acct_users").add(user);
        JsonObject session = new JsonObject();
        session.addProperty("uid", "2001");
        session.addProperty("type", "phone");
        KmServer.obj("acct_tokens").add(token, session);
        UserInfoEntity local = new UserInfoEntity();
        local.id = 2001;
        local.nickname = nickname;
        local.token = token;
        local.type = "phone";
        AppPrefs.setToken(RuntimeEnvironment.getApplication(), token);
        UserSessionHelper.saveUserInfo(local);
    }
}
