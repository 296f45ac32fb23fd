/*
 * Exercises the profile screen of the logged-in seed user: setUp resets server and app, logs the
 * seed user in from home, shows the Me tab and opens the profile screen that every test uses
 * through info. Edits go through the screen's dialogs, pickers and follow-up screens. Results are
 * checked against the server's acct_users row and the app's stored user, with waits because each
 * save is an asynchronous request. Covered are the text fields, birthday, avatar upload and its
 * size limit, a save refused after the tokens are cleared, password change by code, phone change,
 * and WeChat and QQ binding.
 */
package com.km.video.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.km.server.Json;
import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;
import com.km.video.activity.SetOldPhoneActivity;
import com.km.video.activity.UpdatePhoneActivity;
import com.km.video.activity.UserInfoActivity;
import com.km.video.widget.UserBriefDialog;
import com.km.video.widget.UserNicknameDialog;
import com.km.video.widget.UserSexDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.km.video.account.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set in setUp; JUnit creates a new instance per test, so each test gets its own profile
     * screen.
     */
    private Activity info;

    @Before
    public void setUp() throws Exception {
        fresh();
        ActivityController<MainActivity> home = home();
        // loginSeedUser waits for the login screen to close; backTo then resumes home so the Me
        // tab shows the logged-in rows before own_brief_tv is tapped.
        loginSeedUser(home.get());
        meTab(backTo(home));
        tapRow(home.get(), R.id.own_brief_tv);
        info = next(UserInfoActivity.class);
    }

    /**
     * The server's stored record for the given id, read from acct_users, so assertions see what
     * the server kept rather than the app's copy.
     */
    private static JsonObject serverUser(String id) {
        return Json.find(KmServer.table("acct_users"), "id", id);
    }

    /** Nickname, gender, birthday and brief are saved and shown again when the screen is opened anew. */
    @Test
    public void profileIsSavedAndShownAgain() throws Exception {
        // The nickname dialog's fields are reached directly as members, not by id; the save is
        // confirmed on the server row.
        tapRow(info, R.id.user_nickname_rl);
        UserNicknameDialog nick = (UserNicknameDialog) ShadowDialog.getLatestDialog();
        nick.nicknameInput.setText("大明");
        AppRunner.tap(nick.okButton);
        assertTrue(waitFor(() -> "大明".equals(Json.str(serverUser("1001"), "nickname"))));

        tapRow(info, R.id.user_sex_rl);
        // The choice saves at once; the label shows on screen, and the server's gender value "2"
        // is checked at the end.
        AppRunner.tap(((UserSexDialog) ShadowDialog.getLatestDialog()).womanLayout);
        assertTrue(waitFor(() -> AppRunner.screenText(info).contains("女")));

        tapRow(info, R.id.user_birthday_rl);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The birthday wheels are found by walking the dialog's view tree; collect returns them in
        // child order, taken here as year, month, day.
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Year 1995, month 3, day 20 appear as "1995-03-20", so month and day are zero-padded on
        // screen.
        wheels.get(0).setValue(1995);
        wheels.get(1).setValue(3);
        wheels.get(2).setValue(20);
        AppRunner.tap(picker.findViewById(R.id.tv_finish));
        assertTrue(waitFor(() -> AppRunner.screenText(info).contains("1995-03-20")));

        tapRow(info, R.id.user_brief_rl);
        UserBriefDialog brief = (UserBriefDialog) ShadowDialog.getLatestDialog();
        brief.briefEdit.setText("周末看片");
        AppRunner.tap(brief.okView);
        assertTrue(waitFor(() -> "周末看片".equals(Json.str(serverUser("1001"), "brief"))));

        // Finishing and relaunching shows the values come back from storage or the server, not the
        // old views; a filled brief appears as "已填写", not its text.
        info.finish();
        Activity again = open(new android.content.Intent(info, UserInfoActivity.class));
        String text = AppRunner.screenText(again);
        assertTrue(text, text.contains("大明") && text.contains("女") && text.contains("1995-03-20") && text.contains("已填写"));
        assertEquals("2", Json.str(serverUser("1001"), "gender"));
    }

    /** An avatar picked from the gallery is uploaded and its new address kept. */
    @Test
    public void avatarIsUploaded() throws Exception {
        // A 300 by 300 bitmap compresses small enough to pass the size check; the server names the
        // avatar after user 1001, and the app keeps the same address.
        pickAvatar(android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888), "photo.png");
        assertTrue(waitFor(() -> user().avatar.startsWith("http://img1.video.example/avatar/1001_")));
        assertEquals(user().avatar, Json.str(serverUser("1001"), "avatar"));
    }

    /** An avatar over 500 KB is refused with a toast, and the loading overlay does not stay up. */
    @Test
    public void tooLargeAvatarIsRefused() throws Exception {
        // A million random opaque pixels barely compress, so the PNG is well over 500 KB; the
        // fixed seed 1 makes the file the same each run.
        int[] noise = new int[1000 * 1000];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        pickAvatar(android.graphics.Bitmap.createBitmap(noise, 1000, 1000, android.graphics.Bitmap.Config.ARGB_8888), "large.png");
        // The refusal toast is read at once, with no wait, and the loading overlay must be down
        // afterwards.
        assertEquals("图片太大，请重新上传", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(com.km.video.widget.LoadingDialogHelper.isShowing());
    }

    /** A birthday the server refuses, here for a sign-in that ran out, takes the spinner away and shows the server's notice. */
    @Test
    public void refusedBirthdayLeavesNoSpinner() throws Exception {
        // Clearing acct_tokens ends the session on the server, so the next save is refused with
        // the expired-login notice.
        KmServer.obj("acct_tokens").entrySet().clear();
        tapRow(info, R.id.user_birthday_rl);
        // The picker's default date is submitted unchanged; only the refusal path matters.
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
        assertTrue(toastIs("登录已失效，请重新登录"));
        assertFalse(com.km.video.widget.LoadingDialogHelper.isShowing());
    }

    /** With storage granted and the camera not, taps the avatar row, picks "从相册选择" (the gallery) and hands back the bitmap as a PNG file. */
    private void pickAvatar(android.graphics.Bitmap bitmap, String name) throws Exception {
        // Only storage is granted; the gallery row is then tapped in the chooser.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(info, R.id.user_photo_rl);
        Dialog chooser = ShadowDialog.getLatestDialog();
        List<View> rows = new ArrayList<>();
        // findViewsWithText needs an ArrayList, which rows is, so the cast holds; the first match
        // is tapped.
        chooser.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) rows, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
        AppRunner.tap(rows.get(0));
        // The chooser starts ACTION_PICK for a result; the test checks the action and answers it
        // itself.
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());

        // The bitmap is written as PNG into the cache dir (PNG ignores the quality of 100) and
        // returned as a file Uri, as a gallery app would.
        java.io.File photo = new java.io.File(info.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
    }

    /**
     * Depth-first walk in child order; a NumberPicker is added without descending into it, so its
     * inner views are not scanned.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The password is changed by a code sent to the bound phone. */
    @Test
    public void passwordChangedBySmsCode() throws Exception {
        tapRow(info, R.id.user_password_rl);
        // Confirming the warning makes the server issue an "ep" code for the bound phone, which
        // newPassword reads and types.
        confirmDialog();
        newPassword("ep", "13800000001", "654321", "密码修改成功");
        // The server's stored password field must equal this fixed expected value after the
        // change.
        assertEquals("c3a5d5e3db1f84500ea96e43e1d80fe1", Json.str(serverUser("1001"), "password"));
    }

    /** The bound phone is retyped, a new one bound by code, and the new one is shown. */
    @Test
    public void phoneIsChanged() throws Exception {
        tapRow(info, R.id.user_phone_number_rl);
        Activity old = next(SetOldPhoneActivity.class);
        // The old-phone screen shows the bound number masked, with only the first three and last
        // four digits.
        assertTrue(AppRunner.screenText(old).contains("138****0001"));
        // A number other than the bound one is refused with old_phone_input_error and the screen
        // stays.
        type(old, R.id.update_code_et, "13800000009");
        click(old, R.id.update_phone_ok_btn);
        assertTrue(toastIs(old.getString(R.string.old_phone_input_error)));
        type(old, R.id.update_code_et, "13800000001");
        click(old, R.id.update_phone_ok_btn);
        Activity update = next(UpdatePhoneActivity.class);
        type(update, R.id.update_code_et, "13700000007");
        // Here update_code_et holds the new phone and the get-code view requests a "bind" code for
        // it, typed into update_number_et.
        click(update, R.id.update_phone_get_code_again_tv);
        type(update, R.id.update_number_et, smsCode("bind", "13700000007"));
        click(update, R.id.update_phone_ok_btn);
        assertTrue(waitFor(update::isFinishing));
        // The stored user now carries the new phone, and the reopened old-phone screen shows it
        // masked.
        assertEquals("13700000007", user().phone);

        tapRow(info, R.id.user_phone_number_rl);
        assertTrue(AppRunner.screenText(next(SetOldPhoneActivity.class)).contains("137****0007"));
    }

    /** WeChat is bound through the sign-in client and unbound again; a QQ held by another account asks first. */
    @Test
    public void wechatAndQqBinding() throws Exception {
        // the seed's account 1002 holds the test WeChat account: binding it asks first, and 1002 gives it up
        tapRow(info, R.id.user_wechat_rl);
        // The WeChat sign-in runs first, so the test waits until the confirm dialog is showing
        // before accepting it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        confirmDialog();
        assertTrue(waitFor(() -> "test_weixin".equals(user().wechat)));
        assertEquals("test_weixin", Json.str(serverUser("1001"), "wechat"));
        assertEquals("", Json.str(serverUser("1002"), "wechat"));

        // Tapping the bound WeChat row again asks to unbind; confirming empties the field in the
        // app and on the server.
        tapRow(info, R.id.user_wechat_rl);
        confirmDialog();
        assertTrue(waitFor(() -> "".equals(user().wechat)));
        assertEquals("", Json.str(serverUser("1001"), "wechat"));

        // No dialog is confirmed for QQ here; the bind is checked in the app, on the server and in
        // the row's bound label.
        tapRow(info, R.id.user_qq_rl);
        assertTrue(waitFor(() -> "test_qq".equals(user().qq)));
        assertEquals("test_qq", Json.str(serverUser("1001"), "qq"));
        assertTrue(AppRunner.screenText(info).contains("已绑定"));
    }
}
