/*
 * Collects bank card details to bind a first card or replace an existing one, and submits them to
 * the server. onCreate reads whether this is an add, the account type and a prefilled holder name,
 * builds the form and records a visit statistic. The bank name comes only from the select-bank
 * screen, through onActivityResult. bindBank validates the form, encodes the fields and calls
 * ApiRequests.bindBank; on success it returns the bank name and card number to the caller and
 * closes.
 */
package com.km.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.api.ApiRequests;
import com.km.video.entity.wallet.BankEntity;
import com.km.video.helper.Navigator;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.Base64Codec;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.Md5Utils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

/**
 * 添加/更换提现银行卡。成功后以 resultCode 2 返回 bank_name 与 bank_card
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
    private CommTitle titleBar;
    private EditText nameEdit;      // 持卡人
    private TextView bankText;      // 银行
    private EditText cardEdit;      // 卡号
    private EditText subBankEdit;   // 开户支行
    private EditText taxEdit;       // 税号（企业）
    private TextView confirmButton;

    /**
     * Defaults to true when the caller omits the extra, which selects the add title and the add
     * statistics.
     */
    private boolean isAdd;          // 是否未绑定过银行卡
    /**
     * Any value other than firm, including null, is treated as a personal account with no tax ID.
     */
    private String accountType;     // person 或 firm
    /**
     * Set only from the select-bank result in onActivityResult, never typed by the user.
     */
    private String bankName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_add_bank_card);
        Intent intent = getIntent();
        isAdd = intent.getBooleanExtra("is_add", true);
        accountType = intent.getStringExtra("type");
        initViews(intent.getStringExtra("name"));

        if (isAdd) {
            // Add and change are counted as separate statistics, both on visit and on submit.
            StatisticReporter.recordAddBankcardVisit(this);
        } else {
            StatisticReporter.recordChangeBankcardVisit(this);
        }
    }

    private void initViews(String name) {
        titleBar = (CommTitle) findViewById(R.id.add_bank_title);
        titleBar.setTitle(getString(isAdd ? R.string.add_bank_card : R.string.change_bank_card));
        titleBar.getBackBtn().setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.add_bank_name_et);
        // The cursor is placed after the prefilled name so editing continues at its end.
        if (!StringUtils.isEmptySequence(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        bankText = (TextView) findViewById(R.id.add_bank_bank_tv);
        bankText.setOnClickListener(this);
        cardEdit = (EditText) findViewById(R.id.add_bank_card_et);
        subBankEdit = (EditText) findViewById(R.id.add_bank_sub_bank_et);
        taxEdit = (EditText) findViewById(R.id.add_bank_tax_et);
        // 税号只有企业账户需要
        taxEdit.setVisibility(isFirm() ? View.VISIBLE : View.GONE);
        confirmButton = (TextView) findViewById(R.id.add_bank_confirm_tv);
        confirmButton.setOnClickListener(this);
    }

    private boolean isFirm() {
        return "firm".equals(accountType);
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackBtn()) {
            finish();
        } else if (v == bankText) {
            Navigator.openSelectBank(this);
        } else if (v == confirmButton) {
            bindBank();
        }
    }

    private void bindBank() {
        final String name = nameEdit.getText().toString().trim();
        final String card = cardEdit.getText().toString().trim();
        String subBank = subBankEdit.getText().toString().trim();
        String taxId = isFirm() ? taxEdit.getText().toString().trim() : "";
        // Holder, bank and card are always required, and the tax ID only for firm accounts; the
        // sub-branch may be left empty.
        if (StringUtils.isEmptySequence(name) || StringUtils.isEmptySequence(bankName)
                || StringUtils.isEmptySequence(card) || (isFirm() && StringUtils.isEmptySequence(taxId))) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.input_empty_error));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetworkToast(this);
            return;
        }
        if (isAdd) {
            StatisticReporter.recordAddBankcardClick(this);
        } else {
            StatisticReporter.recordChangeBankcardClick(this);
        }
        // Disabled until a response arrives so repeated taps cannot send the bind twice; both
        // callbacks enable it again.
        confirmButton.setEnabled(false);
        // 与提现接口一致：敏感字段 Base64，token 为 md5
        String token = Md5Utils.md5(card + name + "");
        // Each text field is Base64 of the string's bytes, and the account type is sent as is. A
        // personal account sends the encoded empty tax ID.
        ApiRequests.bindBank(Base64Codec.encode(bankName.getBytes()), Base64Codec.encode(card.getBytes()),
                Base64Codec.encode(name.getBytes()), token, Base64Codec.encode(subBank.getBytes()),
                Base64Codec.encode(taxId.getBytes()), accountType, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statusCode, Object o) {
                        confirmButton.setEnabled(true);
                        BankEntity entity = (BankEntity) o;
                        if (entity != null && entity.isSuccess()) {
                            Intent data = new Intent();
                            data.putExtra("bank_name", bankName);
                            // The card number as typed and trimmed is what the caller receives.
                            data.putExtra("bank_card", card);
                            // WithdrawCashActivity 只接受 resultCode 2
                            setResult(2, data);
                            finish();
                        } else if (entity != null && entity.notice != null) {
                            ToastUtils.showToast(KmApplicationLike.mContext, entity.notice);
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        confirmButton.setEnabled(true);
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择银行返回
        if (requestCode == 1 && resultCode == SelectBankActivity.RESULT_BANK_SELECTED && data != null) {
            bankName = data.getStringExtra(SelectBankActivity.EXTRA_BANK_NAME);
            bankText.setText(bankName);
        }
    }
}
