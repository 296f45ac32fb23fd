package com.km.video.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.entity.user.UserInfoEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps of the account screens, done the way a user does them. */
class Flow {

    /** The server from its seed and the app logged out (the app's user table outlives a test). */
    static void fresh() throws Exception {
        AppRunner.startServer();
        for (UserInfoEntity u; (u = user()) != null; ) {
            com.km.video.db2.UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).deleteUserInfo(u.id);
        }
    }

    /** The home screen, kept with its controller so that a test can return to it (pause, resume). */
    static ActivityController<MainActivity> home() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** Back on the home screen from the screens opened over it. */
    static MainActivity backTo(ActivityController<MainActivity> home) {
        return home.pause().resume().get();
    }

    /** The Me tab of the home screen, shown. */
    static void meTab(Activity main) {
        AppRunner.tap(main.findViewById(R.id.main_tab_own));
        assertTrue(waitFor(() -> main.findViewById(R.id.own_login_tv) != null));
    }

    static Activity open(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        return AppRunner.launch(intent);
    }

    /** The screen the app started next, launched; it must be of the given class. */
    static Activity next(Class<? extends Activity> cls) throws Exception {
        waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = AppRunner.nextStarted();
        assertNotNull("no screen was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return AppRunner.launch(intent);
    }

    /** A tap on a row of the profile or the Me tab; they ignore taps closer than half a second to the last one. */
    static void tapRow(Activity a, int id) {
        AppRunner.idleUntil(() -> false, 550);
        AppRunner.tap(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue("view is disabled", a.findViewById(id).isEnabled());
        AppRunner.tap(a.findViewById(id));
    }

    /** The code the server sent for the purpose and phone (it is also printed to the server log). */
    static String smsCode(String purpose, String phone) {
        assertTrue(AppRunner.idleUntil(() -> KmServer.obj("acct_codes").has(purpose + ":" + phone), 5000));
        return KmServer.obj("acct_codes").get(purpose + ":" + phone).getAsString();
    }

    static boolean waitFor(java.util.function.BooleanSupplier done) {
        return AppRunner.idleUntil(done, 8000);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toastIs(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static UserInfoEntity user() {
        return UserSessionHelper.getUserInfo(RuntimeEnvironment.getApplication());
    }

    /** Confirms the latest warning dialog. */
    static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        AppRunner.tap(d.findViewById(R.id.tv_warning_ok));
    }

    /** The new-password screen the app opened: the code sent for the purpose, the new password, the server's notice. */
    static void newPassword(String purpose, String phone, String password, String notice) throws Exception {
        Activity update = next(com.km.video.activity.UpdatePasswordActivity.class);
        type(update, R.id.update_code_et, smsCode(purpose, phone));
        type(update, R.id.update_number_et, password);
        click(update, R.id.update_phone_ok_btn);
        assertTrue(waitFor(update::isFinishing));
        assertTrue(toastIs(notice));
    }

    /** Password login on the login screen, which must then close. */
    static void passwordLogin(Activity login, String phone, String password) {
        type(login, R.id.login_account_et, phone);
        type(login, R.id.login_password_et, password);
        click(login, R.id.login_btn);
    }

    /** Logs the seed user in through the login screen (password mode). */
    static UserInfoEntity loginSeedUser(Activity from) throws Exception {
        Navigator.startLoginWithType(from, LoginActivity.TYPE_PASSWORD);
        Activity login = next(LoginActivity.class);
        passwordLogin(login, "13800000001", "123456");
        assertTrue(waitFor(login::isFinishing));
        return user();
    }
}
