/*
 * Covers the wallet flows reached from the Me tab: balance and detail, a withdrawal to a newly
 * bound card, a withdrawal the server refuses, the logged-out redirect to login, and the creator
 * level screen. Most tests log in through MeApp.login() and read or change the user's server
 * record through MeApp.user(). That lets the asserts compare the screen with the stored balance in
 * cents. Screens started for a result are launched by hand from the intent peeked on the starter,
 * and their result is handed back with returnResult().
 */
package com.km.video.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MyGradeActivity;
import com.km.video.activity.WithdrawResultActivity;
import com.km.video.helper.Navigator;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The result code and intent come from the finished screen's shadow, and the request
        // intent is the one the starter last launched for a result. Reading it consumes that
        // record, so earlier steps must only peek at it.
        ShadowActivity shadow = shadowOf(from);
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The wallet from the Me tab shows the server's coin balance; its detail lists the records. */
    @Test
    public void walletAndMoneyDetail() throws Exception {
        MeApp.login();
        Activity wallet = MeApp.open(MeApp.meTab(), R.id.own_wallet_tv);
        MeApp.shows(wallet, "320");
        Activity detail = MeApp.open(wallet, R.id.wallet_detail_tv);
        MeApp.shows(detail, "任务奖励：设置昵称");
        MeApp.shows(detail, "提现");
    }

    /** A withdrawal to a newly added card lowers the balance, shows the result and is listed in the detail. */
    @Test
    public void withdrawToNewCard() throws Exception {
        MeApp.login();
        Activity wallet = MeApp.open(MeApp.meTab(), R.id.own_wallet_tv);
        Activity withdraw = MeApp.open(wallet, R.id.wallet_get_money_tv);
        // The seeded balance is 50.00, and with no card bound the withdrawal is stopped on the
        // client with the empty-card toast.
        MeApp.shows(withdraw, "可提现金额：50.00元");
        AppRunner.tap(withdraw.findViewById(R.id.withdraw_tv));
        assertEquals(withdraw.getString(R.string.bank_card_empty_error), ShadowToast.getTextOfLatestToast());

        AppRunner.tap(withdraw.findViewById(R.id.withdraw_bank_card_rl));
        // Peeking leaves the request recorded, so returnResult() can consume it once the card is
        // added.
        Activity addCard = AppRunner.launch(shadowOf(withdraw).peekNextStartedActivityForResult().intent);
        MeApp.shows(addCard, "王小明");
        AppRunner.tap(addCard.findViewById(R.id.add_bank_bank_tv));
        Activity banks = AppRunner.launch(shadowOf(addCard).peekNextStartedActivityForResult().intent);
        MeApp.shows(banks, "招商银行");
        // The bank is chosen by tapping the parent row of its label, which sets the list screen's
        // result before it is handed back to the add-card screen.
        AppRunner.tap(((android.view.View) MeApp.find(banks.getWindow().getDecorView(), "招商银行").getParent()));
        returnResult(banks, addCard);
        ((EditText) addCard.findViewById(R.id.add_bank_card_et)).setText("6225880212345678");
        AppRunner.tap(addCard.findViewById(R.id.add_bank_confirm_tv));
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRunner.idleUntil(addCard::isFinishing, 5000));
        assertEquals("招商银行", MeApp.user().getAsJsonObject("card").get("bank").getAsString());
        returnResult(addCard, withdraw);
        MeApp.shows(withdraw, "招商银行6225880212345678");

        EditText amount = withdraw.findViewById(R.id.withdraw_cash_et);
        AppRunner.tap(withdraw.findViewById(R.id.withdraw_all_tv));
        assertEquals("50.00", amount.getText().toString());
        // 80 exceeds the 50.00 available, so the field is reset to the maximum and still reads
        // 50.00.
        amount.setText("80");
        assertEquals("50.00", amount.getText().toString());
        amount.setText("20");
        AppRunner.tap(withdraw.findViewById(R.id.withdraw_tv));
        assertTrue(AppRunner.idleUntil(withdraw::isFinishing, 5000));
        Activity result = MeApp.next();
        assertEquals(WithdrawResultActivity.class, result.getClass());
        MeApp.shows(result, "¥ 20.0");
        // The balance drops from 5000 cents (50.00) by 2000 cents (20) to 3000.
        assertEquals(3000, MeApp.user().get("money_cents").getAsInt());

        Navigator.openMoneyDetail(wallet);
        // The detail entry names the bank and the card's last four digits, 5678 of
        // 6225880212345678.
        MeApp.shows(MeApp.next(), "提现到招商银行(尾号5678)");
    }

    /** The server refuses more than the withdrawable money and a card that is not bound. */
    @Test
    public void withdrawRefusedOverBalance() throws Exception {
        MeApp.login();
        JsonObject card = new JsonObject();
        card.addProperty("bank", "招商银行");
        card.addProperty("card", "6225880212345678");
        MeApp.user().add("card", card);
        MeApp.user().addProperty("money_cents", 1000);
        Activity withdraw = MeApp.open(MeApp.open(MeApp.meTab(), R.id.own_wallet_tv), R.id.wallet_get_money_tv);
        MeApp.shows(withdraw, "可提现金额：10.00元");
        // The server balance is cut to 500 cents after the screen has shown 10.00. The client
        // therefore accepts 8, but the server compares 800 cents with 500, refuses it and leaves
        // the balance unchanged.
        MeApp.user().addProperty("money_cents", 500);
        ((EditText) withdraw.findViewById(R.id.withdraw_cash_et)).setText("8");
        AppRunner.tap(withdraw.findViewById(R.id.withdraw_tv));
        assertTrue(AppRunner.idleUntil(() -> "提现金额超过可提现金额".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(500, MeApp.user().get("money_cents").getAsInt());
    }

    /** Logged out, the wallet opens the login screen instead. */
    @Test
    public void loggedOutWalletOpensLogin() throws Exception {
        // No login happens in this test, and deleting the stored user row leaves the app without a
        // session, so the wallet entry must start the login screen for a result.
        com.km.video.db2.UserInfoDao.getInstance(null).deleteUserInfo(1001);
        Activity main = MeApp.meTab();
        Navigator.openWallet(main);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The creator level from the Me tab shows the level, progress and privileges. */
    @Test
    public void myGrade() throws Exception {
        MeApp.login();
        Navigator.openMyGrade(MeApp.meTab());
        Activity grade = MeApp.next();
        assertEquals(MyGradeActivity.class, grade.getClass());
        MeApp.shows(grade, "LV.2");
        MeApp.shows(grade, "再发布 4 个视频");
    }
}
