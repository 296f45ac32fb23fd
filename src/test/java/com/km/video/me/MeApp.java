package com.km.video.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helper of the Me area: the session as the app stores it after login, the Me tab, clicks and dialogs. */
class MeApp {
    static final String TOKEN = "tok-1001";

    /** Stores the user as LoginActivity does after a login: the token in prefs, the user row via UserSessionHelper. */
    static void login() {
        UserInfoEntity user = new UserInfoEntity();
        user.id = 1001;
        user.token = TOKEN;
        user.nickname = "小明";
        user.avatar = "http://img1.video.example/me/avatar1001.png";
        user.phone = "13800001001";
        user.type = UserSessionHelper.loginTypePhone;
        user.kds_coin = "0";
        AppPrefs.setToken(RuntimeEnvironment.getApplication(), TOKEN);
        UserSessionHelper.saveUserInfo(user);
    }

    /** The user's state on the server. */
    static com.google.gson.JsonObject user() {
        return com.km.server.Users.byId("1001");
    }

    /** The home screen with the Me tab selected. */
    static Activity meTab() throws Exception {
        Activity main = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRunner.tap(main.findViewById(R.id.main_tab_own));
        assertTrue(AppRunner.idleUntil(() -> main.findViewById(R.id.own_setting_rl) != null, 3000));
        return main;
    }

    /** Clicks the view of the screen and starts the screen the app asked for. */
    static Activity open(Activity from, int viewId) throws Exception {
        waitThrottle();
        AppRunner.tap(from.findViewById(viewId));
        return next();
    }

    static Activity next() throws Exception {
        Intent intent = AppRunner.nextStarted();
        assertNotNull("no screen started", intent);
        return AppRunner.launch(intent);
    }

    /** Waits until the screen shows the text. */
    static void shows(Activity activity, String text) {
        assertTrue("not shown: " + text + " in\n" + AppRunner.screenText(activity),
                AppRunner.idleUntil(() -> AppRunner.screenText(activity).contains(text), 5000));
    }

    /** ClickThrottle lets one click through every 500 ms. */
    static void waitThrottle() {
        long end = System.currentTimeMillis() + 520;
        AppRunner.idleUntil(() -> System.currentTimeMillis() > end, 1000);
    }

    /** Clicks the view with the text in the latest dialog. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in dialog", view);
        AppRunner.tap(view);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
