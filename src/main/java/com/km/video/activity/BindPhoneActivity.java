/*
 * A screen for entering a phone number and a verification code, with a resend countdown on the
 * get-code button. Two text watchers recompute the submit button's state from both fields on every
 * edit, and the account watcher also drives the get-code button through updateGetCodeState.
 * smsCountdown reports start, ticks, finish and cancel to smsListener, which rewrites the get-code
 * label. initViews must run before bindListeners because the listeners use the views it looks up,
 * and onDestroy cancels the countdown.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.UserSessionHelper;
import com.km.video.utils.CountdownHelper;
import com.km.video.utils.StringUtils;
import com.km.video.widget.CommTitle;

/**
 * 绑定手机号
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private CommTitle titleBar;

    private EditText accountInput;
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView errorText;
    private Button submitButton;
    private LinearLayout alertLayout;

    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The get-code button is enabled only for text that StringUtils.isPhoneNumber accepts;
            // submit also needs a non-empty code.
            boolean enable = false;
            if (!TextUtils.isEmpty(s) && s.length() > 0 && StringUtils.isPhoneNumber(s.toString())) {
                enable = true;
            }
            updateGetCodeState(enable);

            // Reads the other field because an edit to either one can change the submit state;
            // codeWatcher runs the same check from the other side.
            String content = codeInput.getText().toString();
            if (enable && !TextUtils.isEmpty(content)) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean enableCode = false;
            // Any non-empty code counts; its length and characters are not checked here.
            if (!TextUtils.isEmpty(s) && s.length() > 0) {
                enableCode = true;
            }
            String account = accountInput.getText().toString();
            if (enableCode && (!TextUtils.isEmpty(account) && StringUtils.isPhoneNumber(account))) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };

    private CountdownHelper smsCountdown;
    private CountdownHelper.CountdownListener smsListener = new CountdownHelper.CountdownListener() {
        @Override
        public void onStart(int count) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                // login_send_next is a format string filled with the remaining count; onTick
                // updates the same label on every tick.
                String countDesc = String.format(getResources().getString(R.string.login_send_next), count);
                getCodeButton.setText(countDesc);
            }
        }

        @Override
        public void onFinished() {
            if (getCodeButton != null) {
                // When the countdown runs out, the button is re-enabled with the resend label
                // whatever the account text now holds.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getResources().getString(R.string.login_send_repeate));
            }
        }

        @Override
        public void onTick(int count) {
            if (getCodeButton != null) {
                String countDesc = String.format(getResources().getString(R.string.login_send_next), count);
                getCodeButton.setText(countDesc);
            }
        }

        @Override
        public void onCancelled() {
            if (getCodeButton != null) {
                if (accountInput != null) {
                    // After a cancel, the initial label comes back and the button is enabled only
                    // if the current account text is a valid number.
                    boolean enable = StringUtils.isPhoneNumber(accountInput.getText().toString());
                    getCodeButton.setEnabled(enable);
                } else {
                    accountInput.setEnabled(false);
                }
                getCodeButton.setText(getString(R.string.login_get_code));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_user_regist_activity);
        initViews();
        bindListeners();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.et_regist_account);
        codeInput = (EditText) findViewById(R.id.et_regist_code);
        accountLayout = (LinearLayout) findViewById(R.id.ll_regist_account);
        codeLayout = (LinearLayout) findViewById(R.id.ll_regist_code);

        getCodeButton = (TextView) findViewById(R.id.tv_regist_get_code);
        errorText = (TextView) findViewById(R.id.tv_regist_error);
        submitButton = (Button) findViewById(R.id.btn_regist_ok);
        alertLayout = (LinearLayout) findViewById(R.id.ll_regist_alert);
        // The alert row starts hidden; nothing in this class shows it again.
        alertLayout.setVisibility(View.GONE);

        titleBar = (CommTitle)findViewById(R.id.title);
        titleBar.setTitle("绑定手机号");
        titleBar.getBackBtn().setOnClickListener(this);
    }

    private void bindListeners() {
        accountInput.addTextChangedListener(accountWatcher);
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLayout.setSelected(true);
                } else {
                    accountLayout.setSelected(false);
                }
            }
        });
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setSelected(true);
                } else {
                    codeLayout.setSelected(false);
                }
            }
        });
        // One click handler serves the back button, get-code and submit, and onClick dispatches on
        // the view id.
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Created after the watchers are attached; if the account text changes before this line
        // runs, the null check in updateGetCodeState skips the running test.
        smsCountdown = new CountdownHelper();
        smsCountdown.setListener(smsListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                finish();
                break;
            case R.id.tv_regist_get_code:
                // Only starts the countdown; smsListener then keeps the button disabled until
                // onFinished or onCancelled.
                smsCountdown.start();
                break;
            case R.id.btn_regist_ok:
                // Submit refreshes the session user info and closes the screen; the entered number
                // and code are not read here.
                UserSessionHelper.refreshUserInfo(this);
                finish();
                break;
        }
    }

    private void setSubmitEnabled(boolean enable) {
        if (enable) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * A valid number typed during a running countdown stops it. onCancelled then re-enables
     * the button.
     */
    private void updateGetCodeState(boolean enable) {
        if (enable) {
            if (smsCountdown != null && smsCountdown.isRunning()) {
                smsCountdown.cancel();
            } else {
                getCodeButton.setEnabled(true);
            }
        } else {
            getCodeButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks after the screen is gone; as in updateGetCodeState,
        // the cancel runs onCancelled once more.
        if (smsCountdown != null) {
            smsCountdown.cancel();
        }
    }
}
