/*
 * Drives the login screens end to end under Robolectric against the test server that the Flow
 * helpers start. It covers SMS-code login for a new phone followed by the set-password and
 * nickname screens, password login, third-party logins, the device's last-login marker, the
 * send-code button's rules and password recovery. Every test starts from fresh(), so the server is
 * back at its seed and no user row is left in the app. Each step types and taps through the UI,
 * then waits on a condition such as a screen finishing, a toast's text or a server table, because
 * replies arrive asynchronously.
 */
package com.km.video.account;

import android.app.Activity;
import android.content.Intent;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.FindPasswordActivity;
import com.km.video.activity.KmWebShowActivity;
import com.km.video.activity.SetNickNameActivity;
import com.km.video.activity.UpdatePhoneActivity;
import com.km.video.activity.SetPasswordActivity;
import com.km.video.helper.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.km.video.account.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Needed because the app's user table outlives a test; a login left by an earlier test
        // would make user() non-null and break the null checks.
        fresh();
    }

    /** A new phone logs in by SMS code from the Me tab, sets password and nickname; the Me tab shows it. */
    @Test
    public void newPhoneBySmsCodeThenPasswordAndNickname() throws Exception {
        // The controller is kept, not just the activity, so backTo can pause and resume this same
        // home screen after the login screens close.
        ActivityController<MainActivity> home = home();
        Activity main = home.get();
        meTab(main);
        // tapRow first idles past the half-second tap throttle, then taps the login row.
        tapRow(main, R.id.own_login_tv);
        Activity login = next(LoginActivity.class);
                // Opened from the Me tab, the login screen acts as code login, so
                // login_find_password_tv sends a code here; in password mode the same view opens
                // find-password instead.
                type(login, R.id.login_account_et, "13912345678");
        click(login, R.id.login_find_password_tv);
        // smsCode waits up to 5 s for the server's "login:<phone>" entry and returns it; in this
        // mode the password field takes the code.
        String code = smsCode("login", "13912345678");
        assertTrue(waitFor(() -> !login.findViewById(R.id.login_find_password_tv).isEnabled()));
        type(login, R.id.login_password_et, code);
        click(login, R.id.login_btn);
        assertTrue(waitFor(login::isFinishing));

        // A phone new to the server is sent on to set a password; next() asserts the started
        // screen's class.
        Activity setPassword = next(SetPasswordActivity.class);
        // The two fields are the password and its repeat; both hold the same five characters, so
        // the toast comes from the length alone.
        type(setPassword, R.id.update_code_et, "abc12");
        type(setPassword, R.id.update_number_et, "abc12");
        click(setPassword, R.id.update_phone_ok_btn);
        assertEquals(setPassword.getString(R.string.password_length_error), toast());
        // Six characters pass the length check, so the differing repeat now gives the mismatch
        // toast; toast() reads it at once without waiting.
        type(setPassword, R.id.update_code_et, "abc123");
        type(setPassword, R.id.update_number_et, "abc124");
        click(setPassword, R.id.update_phone_ok_btn);
        assertEquals(setPassword.getString(R.string.password_same_error), toast());
        type(setPassword, R.id.update_code_et, "abc123");
        type(setPassword, R.id.update_number_et, "abc123");
        click(setPassword, R.id.update_phone_ok_btn);
        // Matching six-character entries are accepted and the screen closes, and the nickname
        // screen follows.
        assertTrue(waitFor(setPassword::isFinishing));

        Activity nickname = next(SetNickNameActivity.class);
        type(nickname, R.id.nickname_name_et, "新朋友");
        click(nickname, R.id.nickname_finish_btn);
        assertTrue(waitFor(nickname::isFinishing));
        // After the nickname is saved no further screen is started.
        assertNull(AppRunner.nextStarted());

        // main is the same instance as home.get(), so after the resume screenText(main) reads the
        // refreshed Me tab.
        backTo(home);
        assertTrue(AppRunner.screenText(main).contains("新朋友"));
    }

    /**
     * Launches the login screen directly with EXTRA_TYPE, skipping the Me tab; the type decides
     * what login_find_password_tv does.
     */
    private Activity loginScreen(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_TYPE, type);
        return open(intent);
    }

    /** The agreement opens; a wrong password shows the server's notice and stays logged out; the right one logs in. */
    @Test
    public void loginByPassword() throws Exception {
        Activity login = loginScreen(LoginActivity.TYPE_PASSWORD);
        click(login, R.id.login_agreement_tv);
        // Only the started intent is checked: the web screen is not launched, just its class and
        // its web_url extra compared.
        Intent page = AppRunner.nextStarted();
        assertEquals(KmWebShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://agreement.example/html/protocol.html", page.getStringExtra("web_url"));

        // The wrong password is refused by the server; the toast is its notice, no user row is
        // saved and the screen stays open for another try.
        passwordLogin(login, "13800000001", "badpass");
        assertTrue(toastIs("密码错误"));
        assertNull(user());
        assertTrue(!login.isFinishing());

        // The seed password closes the screen with the seed nickname and type "phone"; unlike the
        // new phone, no set-password or nickname screen follows.
        passwordLogin(login, "13800000001", "123456");
        assertTrue(waitFor(login::isFinishing));
        assertEquals("小明", user().nickname);
        assertEquals("phone", user().type);
        assertNull(AppRunner.nextStarted());
    }

    /** Weibo logs nobody in; QQ login of a new account goes to set nickname; then WeChat (an account without phone) asks for a phone. */
    @Test
    public void thirdPartyLogins() throws Exception {
        Activity login = loginScreen(LoginActivity.TYPE_PASSWORD);
        // Weibo signs in with the client but has no server login
        click(login, R.id.login_sina_tv);
        // Weibo gives no server reply to wait on, so the test idles 300 ms and then checks that
        // nothing changed.
        AppRunner.idleUntil(() -> false, 300);
        assertNull(user());
        assertTrue(!login.isFinishing());
        // QQ login of an account new to the server stores type "qq" with a generated nickname
        // starting "用户" and opens the nickname screen.
        click(login, R.id.login_qq_tv);
        assertTrue(waitFor(login::isFinishing));
        assertEquals("qq", user().type);
        assertTrue(user().nickname.startsWith("用户"));
        Activity nickname = next(SetNickNameActivity.class);
        // The seed user's nickname is taken, so the server refuses it, the nickname_exist_tv hint
        // shows and the screen stays for a second name.
        type(nickname, R.id.nickname_name_et, "小明");
        click(nickname, R.id.nickname_finish_btn);
        assertTrue(toastIs("昵称已存在"));
        assertEquals(android.view.View.VISIBLE, nickname.findViewById(R.id.nickname_exist_tv).getVisibility());
        type(nickname, R.id.nickname_name_et, "企鹅");
        click(nickname, R.id.nickname_finish_btn);
        assertTrue(waitFor(nickname::isFinishing));
        assertEquals("企鹅", user().nickname);

        // A new login screen over the QQ session; the WeChat login switches accounts, and since
        // that account has no phone the phone screen opens showing unbind_phone.
        Activity again = loginScreen(LoginActivity.TYPE_PASSWORD);
        click(again, R.id.login_wechat_tv);
        assertTrue(waitFor(again::isFinishing));
        assertEquals("阿花", user().nickname);
        Activity phone = next(UpdatePhoneActivity.class);
        assertTrue(AppRunner.screenText(phone).contains(phone.getString(R.string.unbind_phone)));
    }

    /** A logged-out start asks the server for the device's last login, which the login screen marks. */
    @Test
    public void loggedOutStartMarksTheLastLogin() throws Exception {
        // The WeChat login makes the server record this device with its type in acct_devices; the
        // wait scans the table's JSON text.
        click(loginScreen(LoginActivity.TYPE_PASSWORD), R.id.login_wechat_tv);
        assertTrue(waitFor(() -> com.km.server.KmServer.table("acct_devices").toString().contains("wechat")));
        // the app is installed anew: nobody is logged in and no last login is kept on the phone
        com.km.video.db2.UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).deleteUserInfo(user().id);
        AppPrefs.setLastLoginType(RuntimeEnvironment.getApplication(), "");
        AppRunner.launch(AppRunner.launcherIntent());
        assertTrue(waitFor(() -> "wechat".equals(AppPrefs.getLastLoginType(RuntimeEnvironment.getApplication()))));
        // Only the WeChat recent marker is VISIBLE; the QQ marker is INVISIBLE, so it still keeps
        // its space.
        Activity login = loginScreen(LoginActivity.TYPE_PASSWORD);
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.login_wechat_recent_tv).getVisibility());
        assertEquals(android.view.View.INVISIBLE, login.findViewById(R.id.login_qq_recent_tv).getVisibility());
    }

    /** The code button needs 11 digits, the server rejects a malformed number, a sent code disables it for 60 s, a wrong code shows the notice. */
    @Test
    public void smsCodeRules() throws Exception {
        Activity login = loginScreen(LoginActivity.TYPE_CODE);
        android.view.View send = login.findViewById(R.id.login_find_password_tv);
        // Seven digits keep the send button disabled; the screen enables it by length alone.
        type(login, R.id.login_account_et, "1391234");
        assertTrue(!send.isEnabled());
        // the screen only counts 11 digits; the server checks the number itself
        type(login, R.id.login_account_et, "23912345678");
        click(login, R.id.login_find_password_tv);
        // The server's refusal starts no countdown, so the button stays enabled.
        assertTrue(toastIs("手机号格式不正确"));
        assertTrue(send.isEnabled());
        type(login, R.id.login_account_et, "13912345678");
        click(login, R.id.login_find_password_tv);
        smsCode("login", "13912345678");
        // A real send starts the countdown: the button is disabled and shows its 60-second label.
        assertTrue(waitFor(() -> !send.isEnabled()));
        assertEquals("60秒后重发", ((android.widget.TextView) send).getText().toString());
        // idleFor moves the main looper's clock 61 s, one past the countdown, so the button
        // returns with the resend label without real waiting.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("重新发送", ((android.widget.TextView) send).getText().toString());

        // The fixed code differs from the one the server stored, so login fails with the
        // wrong-code notice and no user is saved.
        type(login, R.id.login_password_et, "000000");
        click(login, R.id.login_btn);
        assertTrue(toastIs("验证码错误"));
        assertNull(user());
    }

    /** Find password by code changes it; the new password logs in. */
    @Test
    public void findPassword() throws Exception {
        Activity login = loginScreen(LoginActivity.TYPE_PASSWORD);
        // In password mode the same view opens the find-password screen.
        click(login, R.id.login_find_password_tv);
        Activity find = next(FindPasswordActivity.class);
        // update_code_et holds the phone here; submitting raises a warning dialog that must be
        // confirmed before the server reply.
        type(find, R.id.update_code_et, "13900000000");
        click(find, R.id.update_phone_ok_btn);
        confirmDialog();
        // An unregistered phone gets the server's not-registered notice and the screen stays for
        // another number.
        assertTrue(toastIs("该手机号未注册"));

        type(find, R.id.update_code_et, "13800000001");
        click(find, R.id.update_phone_ok_btn);
        confirmDialog();
        // newPassword reads the "find" code, sets the new password, waits for the screen to close
        // and checks the success toast.
        newPassword("find", "13800000001", "newpass1", "密码找回成功");

        // The first login screen is still open underneath, so the new password is entered there.
        passwordLogin(login, "13800000001", "newpass1");
        assertTrue(waitFor(login::isFinishing));
        assertEquals("小明", user().nickname);
    }
}
