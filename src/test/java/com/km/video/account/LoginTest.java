package com.km.video.account;

import android.app.Activity;
import android.content.Intent;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.SetNickNameActivity;
import com.km.video.activity.SetPasswordActivity;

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
        fresh();
    }

    /** J22 + J23: a new phone logs in by SMS code from the Me tab, sets password and nickname; the Me tab shows it. */
    @Test
    public void newPhoneBySmsCodeThenPasswordAndNickname() throws Exception {
        ActivityController<MainActivity> home = home();
        Activity main = home.get();
        meTab(main);
        click(main, R.id.own_login_tv);
        Activity login = next(LoginActivity.class);
        System.out.println(AppRunner.screenText(login));
        type(login, R.id.login_account_et, "13912345678");
        click(login, R.id.login_find_password_tv);
        String code = smsCode("login", "13912345678");
        assertTrue(waitFor(() -> !login.findViewById(R.id.login_find_password_tv).isEnabled()));
        type(login, R.id.login_password_et, code);
        click(login, R.id.login_btn);
        assertTrue(waitFor(login::isFinishing));

        Activity setPassword = next(SetPasswordActivity.class);
        System.out.println(AppRunner.screenText(setPassword));
        type(setPassword, R.id.update_code_et, "abc123");
        type(setPassword, R.id.update_number_et, "abc123");
        click(setPassword, R.id.update_phone_ok_btn);
        assertTrue(waitFor(setPassword::isFinishing));

        Activity nickname = next(SetNickNameActivity.class);
        System.out.println(AppRunner.screenText(nickname));
        type(nickname, R.id.nickname_name_et, "新朋友");
        click(nickname, R.id.nickname_finish_btn);
        assertTrue(waitFor(nickname::isFinishing));
        assertNull(AppRunner.nextStarted());

        backTo(home);
        System.out.println(AppRunner.screenText(main));
        assertTrue(AppRunner.screenText(main).contains("新朋友"));
    }
}
