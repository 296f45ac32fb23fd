/*
 * Lets the user withdraw part or all of their cash balance to a bound bank card. loadInfo fetches
 * the account holder, bank, card number, balance and account type, each Base64-encoded, and fills
 * the fields that the amount watcher and click handlers read. maxCash caps what can be typed,
 * bankName and bankCard gate the withdraw request, and accountType decides whether the help entry
 * shows. The withdraw request sends the card and amount Base64-encoded together with an MD5 of
 * amount plus card; on success it opens the result screen and finishes. A card picked on the
 * add-card screen returns through onActivityResult.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.wallet.BankEntity;
import com.km.video.entity.wallet.WithdrawCashEntity;
import com.km.video.helper.Navigator;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.Base64Codec;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.Md5Utils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

/**
 * @des 提现
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {
    private CommTitle titleBar;
    private EditText amountEdit;
    private TextView cashLeftText, withdrawAllText, bankCardText;
    private TextView withdrawButton, questionText;
    private RelativeLayout bankCardLayout;
    private String bankName;    // 银行
    private String bankCard;    // 银行卡号
    private String accountName; // 收款人姓名
    /**
     * Decimal string of the withdrawable balance; it starts at "0", so the amount watcher clamps
     * any input to 0 until loadInfo succeeds.
     */
    private String maxCash = "0";    // 最大数量
    /**
     * Decoded as "person" or "firm" to control the help entry and passed to the add-card screen;
     * it becomes empty if the server sends no type.
     */
    private String accountType = "person";
    /**
     * Starts true and is cleared when loadInfo finds both bank and card, or when a card comes back
     * in onActivityResult; it picks the statistic and the mode the add-card screen opens with.
     */
    private boolean bankCardMissing = true;  // 是否未绑定银行卡

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_withdraw_cash);

        initViews();
        bindListeners();
        loadInfo();

        StatisticReporter.recordWithdrawVisit(this);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.withdraw_title);
        titleBar.setTitle(getString(R.string.withdraw));
        titleBar.setFinishTxt(getString(R.string.firm_help));
        // The help entry stays hidden until loadInfo learns the account type is firm.
        titleBar.getmFinish().setVisibility(View.GONE);

        amountEdit = (EditText) findViewById(R.id.withdraw_cash_et);
        cashLeftText = (TextView) findViewById(R.id.withdraw_cash_left_tv);
        withdrawAllText = (TextView) findViewById(R.id.withdraw_all_tv);
        bankCardText = (TextView) findViewById(R.id.withdraw_bank_card_tv);
        withdrawButton = (TextView) findViewById(R.id.withdraw_tv);
        questionText = (TextView) findViewById(R.id.withdraw_question_tv);
        bankCardLayout = (RelativeLayout) findViewById(R.id.withdraw_bank_card_rl);
    }

    private void bindListeners() {
        titleBar.getBackBtn().setOnClickListener(this);
        titleBar.getmFinish().setOnClickListener(this);
        withdrawAllText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limits the amount to two decimal places: a leading dot is deleted, and a third
                // decimal digit is removed, so "12.345" becomes "12.34". Each deletion re-enters
                // this watcher, so a longer tail is trimmed one character per pass.
                String edit = s.toString();
                int posDot = edit.indexOf(".");
                if (posDot >= 0) {
                    if (posDot == 0) {
                        s.delete(0, posDot + 1);
                    } else if (edit.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
                edit = s.toString();

                if (!TextUtils.isEmpty(edit)) {
                    // Any amount above the balance is replaced by maxCash, with the cursor moved
                    // to the end. setText re-enters this watcher, where the value is no longer
                    // larger; for example, balance "50" and input "80" becomes "50".
                    if (Double.parseDouble(edit) > Double.parseDouble(maxCash)) {
                        amountEdit.setText(maxCash);
                        amountEdit.setSelection(amountEdit.getText().length());
                    }
                }
            }
        });
    }

    private void loadInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiRequests.fetchWithdrawInfo(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    WithdrawCashEntity cashEntity = (WithdrawCashEntity) data;

                    if (cashEntity != null && cashEntity.isSuccess()) {
                        WithdrawCashEntity.InfoEntity info = cashEntity.info;
                        if (info != null) {
                            // Each field is Base64-decoded into a String with the platform default
                            // charset; a null field becomes an empty string.
                            accountName = info.name == null ? "" : new String(Base64Codec.decode(info.name));
                            bankName = info.bank == null ? "" : new String(Base64Codec.decode(info.bank));
                            bankCard = info.bankcard == null ? "" : new String(Base64Codec.decode(info.bankcard));

                            // A card counts as bound only when both bank and number are present;
                            // otherwise the card label keeps the text it already has.
                            if (StringUtils.isEmptySequence(bankName) || StringUtils.isEmptySequence(bankCard)) {
                                bankCardMissing = true;
                            } else {
                                bankCardText.setText(bankName + "" + bankCard + "");
                                bankCardMissing = false;
                            }

                            String cash = info.cash == null ? "" : new String(Base64Codec.decode(info.cash));
                            // An empty decoded balance falls back to "0", so the watcher's
                            // parseDouble has a number to compare against.
                            maxCash = StringUtils.isEmptySequence(cash) ? "0" : new String(Base64Codec.decode(info.cash));
                            cashLeftText.setText(getString(R.string.cash_number)
                                    + maxCash + getString(R.string.rmb_unit));

                            accountType = info.type == null ? "" : new String(Base64Codec.decode(info.type));
                            // Types other than person and firm, including empty, leave the help
                            // entry's visibility unchanged.
                            if(accountType.equals("person")){
                                titleBar.getmFinish().setVisibility(View.GONE);
                            } else if(accountType.equals("firm")){
                                titleBar.getmFinish().setVisibility(View.VISIBLE);
                            }

                            // A server-provided question is shown under the form; without one the
                            // view is hidden.
                            if(!StringUtils.isEmptySequence(info.question)) {
                                questionText.setVisibility(View.VISIBLE);
                                questionText.setText(info.question);
                            } else {
                                questionText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (cashEntity != null && cashEntity.notice != null) {
                            ToastUtils.showToast(KmApplicationLike.mContext, cashEntity.notice);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception exception) {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                finish();
                break;
            case R.id.withdraw_bank_card_rl:
                // 添加或修改银行卡
                if(bankCardMissing){
                    StatisticReporter.recordWithdrawAddClick(this);
                } else {
                    StatisticReporter.recordWithdrawChangeClick(this);
                }
                Navigator.openAddBankCard(this, bankCardMissing, accountName, accountType);
                break;
            case R.id.withdraw_all_tv:
                // 全部余额
                amountEdit.setText(maxCash);
                amountEdit.setSelection(amountEdit.getText().length());
                break;
            case R.id.withdraw_tv:
                // 提现按钮
                if (StringUtils.isEmptySequence(bankName) || StringUtils.isEmptySequence(bankCard)) {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.bank_card_empty_error));
                    return;
                }
                final String amount = amountEdit.getText().toString();
                if (StringUtils.isEmptySequence(amount) || Double.parseDouble(amount) == 0) {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.input_money));
                    return;
                }

                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The button is disabled for the length of the request and re-enabled in both
                    // callbacks, which stops repeat taps from starting a second request until a
                    // response or error arrives.
                    withdrawButton.setEnabled(false);
                    // Card number and amount are sent Base64-encoded, with an MD5 of the amount
                    // text followed by the card number as the third value; for example, amount
                    // "10" and card "1234" hash the string "101234".
                    String cardNumber = Base64Codec.encode(bankCard.getBytes());
                    String cash = Base64Codec.encode(amount.getBytes());
                    String cacheKey = Md5Utils.md5(amount + bankCard + "");
                    ApiRequests.withdrawCash(cardNumber, cash, cacheKey, new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int statusCode, Object data) {
                            BankEntity entity = (BankEntity) data;

                            if (entity != null && entity.isSuccess()) {
                                // Normalises the typed amount through Double before passing it to
                                // the result screen, so "10" becomes "10.0" and "5.50" becomes
                                // "5.5".
                                String realCash = String.valueOf(Double.parseDouble(amount));

                                // 显示结果
                                Navigator.openWithdrawResult(WithdrawCashActivity.this, realCash);
                                finish();
                            } else {
                                if (entity != null && entity.notice != null) {
                                    ToastUtils.showToast(KmApplicationLike.mContext, entity.notice);
                                }
                            }

                            withdrawButton.setEnabled(true);
                        }

                        @Override
                        public void onError(Call call, Exception exception) {
                            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                            withdrawButton.setEnabled(true);
                        }
                    });
                }
                break;
            case R.id.comm_title_finish:
                // 企业提现帮助
                Navigator.openWebPage(this, "http://wallet.example/html/firmHelp.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 2 carries the chosen bank and card in the extras
        // bank_name and bank_card; the label and bankCardMissing are updated without reloading
        // from the server.
        if (requestCode == 1 && resultCode == 2) {
            bankName = data.getStringExtra("bank_name");
            bankCard = data.getStringExtra("bank_card");
            bankCardText.setText(bankName + "" + bankCard + "");
            bankCardMissing = false;
        }
    }

}
