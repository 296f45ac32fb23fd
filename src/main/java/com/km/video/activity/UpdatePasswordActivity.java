/*
 * Lets a user set a new password by entering an SMS code and the new password, in one of two flows
 * picked by the "type" extra. TYPE_MODIFY sends and submits the code for the phone from the
 * "phone" extra together with a cached public key, while TYPE_RESET uses the stored login token
 * instead. The countdown starts as soon as the screen opens, so the resend control stays disabled
 * until it runs out. A resend first fetches the public key if none is cached, then sends through
 * sendCode or sendCodeWithKey, each of which restarts the countdown on status 200. The confirm
 * button is enabled only while both fields hold text. A status 200 on submit closes the screen,
 * and any server notice appears as a toast.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.user.CertsResponse;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.CountdownHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

/**
 * 修改和重置密码页面
 */

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the TYPE_KEY extra; an intent without that extra is treated as this flow.
     */
    public static final int TYPE_MODIFY = 1;
    /**
     * Reset flow: requests carry the AppPrefs token rather than the phone and public key, and it
     * is the only flow that checks password length before sending.
     */
    public static final int TYPE_RESET = 2;

    //类型，电话
    public static final String TYPE_KEY = "type";
    public static final String PHONE_KEY = "phone";

    private EditText codeEdit;
    private EditText passwordEdit;
    private LinearLayout editLayout;
    private LinearLayout codeLayout;
    private TextView phoneStateText;
    private TextView getCodeText;
    private ImageView seePasswordIcon;
    private TextView getCodeAgainText;
    private ImageView seePasswordAgainIcon;
    private Button okButton;
    private View againView;
    private ImageView codeIcon;
    private ImageView numberIcon;
    private CommTitle titleBar;

    private String phone;
    private int type;
    private UserInfoEntity userInfo;

    /**
     * Whether passwordEdit currently shows plain text. It starts false to match the masked input
     * type set in initViews.
     */
    private boolean passwordVisible;

    /**
     * Drives the resend label: its listener disables and relabels getCodeText. onDestroy cancels
     * it.
     */
    private CountdownHelper countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_common_update);
        // initViews must come before bindListeners, which attaches to the views it looks up.
        // bindListeners must come before loadUserInfo, which starts the countdown that
        // bindListeners creates.
        initViews();
        bindListeners();
        loadUserInfo();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        codeEdit = (EditText) findViewById(R.id.update_code_et);
        codeEdit.setHint(R.string.input_short_message);
        // Numeric keyboard for the SMS code; focus starts in this field, so the code is typed
        // first.
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.requestFocus();

        passwordEdit = (EditText) findViewById(R.id.update_number_et);
        passwordEdit.setHint(R.string.input_new_password_hint);
        // The text class combined with the password variation masks the input; the eye icon
        // switches between this and plain TYPE_CLASS_TEXT.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);

        editLayout = (LinearLayout) findViewById(R.id.update_edt_ll);
        codeLayout = (LinearLayout) findViewById(R.id.update_code_ll);

        phoneStateText = (TextView) findViewById(R.id.update_phone_state_tv);
        // In this screen, phoneStateText, getCodeAgainText, seePasswordIcon and againView are
        // hidden, and only the second eye icon toggles masking.
        phoneStateText.setVisibility(View.GONE);

        getCodeText = (TextView) findViewById(R.id.update_phone_get_code_tv);
        getCodeText.setText(R.string.get_again);
        getCodeText.setEnabled(true);

        getCodeAgainText = (TextView) findViewById(R.id.update_phone_get_code_again_tv);
        getCodeAgainText.setVisibility(View.GONE);

        seePasswordIcon = (ImageView) findViewById(R.id.update_see_number_iv);
        seePasswordIcon.setVisibility(View.GONE);

        seePasswordAgainIcon = (ImageView) findViewById(R.id.update_see_number_again_iv);

        okButton = (Button) findViewById(R.id.update_phone_ok_btn);

        againView = findViewById(R.id.update_view_again);
        againView.setVisibility(View.GONE);

        codeIcon = (ImageView) findViewById(R.id.update_code_iv);
        codeIcon.setImageResource(R.mipmap.ys_w_login_ic_verify);

        numberIcon = (ImageView) findViewById(R.id.update_number_iv);
        numberIcon.setImageResource(R.mipmap.ys_w_login_ic_lock);

        titleBar = (CommTitle) findViewById(R.id.update_title);
        titleBar.setTitle(getString(R.string.update_password));
        // Only the title bar's back button is routed to onClick, where it finishes the activity.
        titleBar.getBackBtn().setOnClickListener(this);
    }

    private void bindListeners() {
        codeEdit.addTextChangedListener(textWatcher);
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Each row's selected state mirrors the focus of the field inside it.
                    codeLayout.setSelected(true);
                } else {
                    codeLayout.setSelected(false);
                }
            }
        });
        // Both fields share one watcher that re-reads both fields on every change, so editing
        // either one re-evaluates the confirm button.
        passwordEdit.addTextChangedListener(textWatcher);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editLayout.setSelected(true);
                } else {
                    editLayout.setSelected(false);
                }
            }
        });
        getCodeText.setOnClickListener(this);
        seePasswordAgainIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);

        countDownTimer = new CountdownHelper();
        countDownTimer.setListener(countDownListener);
    }

    /**
     * Reads the session user info and the intent extras, then starts the countdown straight away,
     * so getCodeText begins disabled.
     */
    public void loadUserInfo() {
        userInfo = UserSessionHelper.getUserInfo(this);
        type = getIntent().getIntExtra(TYPE_KEY, TYPE_MODIFY);
        phone = getIntent().getStringExtra(PHONE_KEY);
        countDownTimer.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                finish();
                break;
            case R.id.update_phone_get_code_tv:
                // 重新获取公钥
                String key = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
                // An empty or absent cached key triggers a certs request first; otherwise the send
                // goes out at once using the cached key.
                if (StringUtils.isEmptySequence(key)) {
                    UserSessionHelper.showLoading(this, getString(R.string.sending));
                    UserApi.fetchCerts(new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int id, Object data) {
                            // A response without keys is handled like a network error: a toast and
                            // dismissal, with nothing sent.
                            if (data != null && ((CertsResponse) data).keys != null) {
                                CertsResponse response = (CertsResponse) data;
                                // The key is cached before sending because sendCode reads it back
                                // from SharedPrefsUtils rather than taking it as an argument.
                                SharedPrefsUtils.putString2(UpdatePasswordActivity.this, "PUBLIC_KEY", response.keys.key);
                                // The loading dialog shown above is left open on this path and is
                                // dismissed in the send method's callbacks.
                                if (type == TYPE_MODIFY) {
                                    sendCode();
                                } else if (type == TYPE_RESET) {
                                    sendCodeWithKey();
                                }
                            } else {
                                ToastUtils.showToast(UpdatePasswordActivity.this, getString(R.string.connect_error));
                                UserSessionHelper.dismissLoading();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(UpdatePasswordActivity.this, getString(R.string.connect_error));
                            UserSessionHelper.dismissLoading();
                        }
                    });
                    // Returns here so the send below does not run before the key has arrived.
                    return;
                }
                if (type == TYPE_MODIFY) {
                    sendCode();
                } else if (type == TYPE_RESET) {
                    sendCodeWithKey();
                }
                break;
            case R.id.update_see_number_again_iv:
                // Each tap flips between plain text with the open-eye icon and masked text with
                // the closed-eye icon.
                if (!passwordVisible) {
                    seePasswordAgainIcon.setImageResource(R.mipmap.ys_login_ic_openeyes);
                    passwordVisible = true;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    seePasswordAgainIcon.setImageResource(R.mipmap.ys_login_ic_closedeyes);
                    passwordVisible = false;
                }
                // After the input type changes, the cursor is placed at the end of any existing
                // text so typing continues there.
                if (!StringUtils.isEmptySequence(passwordEdit.getText().toString())) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case R.id.update_phone_ok_btn:
                // Both values are trimmed, so leading or trailing spaces are never part of the
                // code or password that is sent.
                String codeText = codeEdit.getText().toString().trim();
                String passwordText = passwordEdit.getText().toString().trim();

                // TYPE_MODIFY submits the code, the phone, the new password and the cached public
                // key through findPassword; TYPE_RESET applies the length rule below first.
                if (type == TYPE_MODIFY) {
                    // 修改密码
                    UserSessionHelper.showLoading(this, getString(R.string.setting));
                    String publicKey = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
                    UserApi.findPassword(publicKey, phone, codeText, passwordText, new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int id, Object data) {
                            if (data != null) {
                                UserResponse response = (UserResponse) data;
                                // Status 200 closes the screen. The server notice is shown
                                // whatever the status, and the loading dialog is dismissed in
                                // every outcome.
                                if (200 == response.status) {
                                    UpdatePasswordActivity.this.finish();
                                }
                                if (response.notice != null) {
                                    ToastUtils.showToast(UpdatePasswordActivity.this, response.notice);
                                }
                            }
                            UserSessionHelper.dismissLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(UpdatePasswordActivity.this, getString(R.string.connect_error));
                            UserSessionHelper.dismissLoading();
                        }
                    });
                } else if (type == TYPE_RESET) {
                    // 重置密码
                    if (passwordText.length() < 6 || passwordText.length() > 16) {
                        // Reached for lengths outside 6 to 16 after trimming. For example, 5
                        // characters stop here before any request, 16 pass and 17 do not.
                        ToastUtils.showToast(this, getString(R.string.password_length_error));
                        return;
                    }
                    String token = AppPrefs.getToken(this);
                    UserSessionHelper.showLoading(this, getString(R.string.setting));
                    UserApi.resetPassword(token, codeText, passwordText, new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int id, Object data) {
                            if (data != null) {
                                UserResponse response = (UserResponse) data;
                                if (200 == response.status) {
                                    UpdatePasswordActivity.this.finish();
                                }
                                if (response.notice != null) {
                                    ToastUtils.showToast(UpdatePasswordActivity.this, response.notice);
                                }
                            }
                            UserSessionHelper.dismissLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(UpdatePasswordActivity.this, getString(R.string.connect_error));
                            UserSessionHelper.dismissLoading();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used for TYPE_MODIFY: sends a code to the phone from the intent, with the public key read
     * back from preferences.
     */
    private void sendCode() {
        UserSessionHelper.showLoading(this, getString(R.string.sending));
        String publicKey = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.sendFindCode(publicKey, phone, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int id, Object data) {
                if (data != null) {
                    UserResponse response = (UserResponse) data;
                    // Only an accepted send restarts the countdown. A rejected one leaves the
                    // resend control enabled and shows the server notice, and a null payload just
                    // closes the dialog.
                    if (200 == response.status) {
                        countDownTimer.start();
                    } else {
                        if (response.notice != null) {
                            ToastUtils.showToast(UpdatePasswordActivity.this, response.notice);
                        }
                    }
                }
                UserSessionHelper.dismissLoading();
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(UpdatePasswordActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Used for TYPE_RESET: sends a code using the stored token instead of the public key, and
     * handles responses the same way as sendCode.
     */
    private void sendCodeWithKey() {
        String token = AppPrefs.getToken(this);
        UserSessionHelper.showLoading(this, getString(R.string.sending));
        UserApi.sendEpVerifyCode(token, phone, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int id, Object data) {
                if (data != null) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        countDownTimer.start();
                    } else {
                        if (response.notice != null) {
                            ToastUtils.showToast(UpdatePasswordActivity.this, response.notice);
                        }
                    }
                }
                UserSessionHelper.dismissLoading();
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(UpdatePasswordActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = codeEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // The button is enabled only when neither field is empty. Whitespace counts as text
            // here, even though both values are trimmed on submit.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
                updateOkButton(false);
            } else {
                updateOkButton(true);
            }
        }
    };

    private void updateOkButton(boolean canClick) {
        if (canClick) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private CountdownHelper.CountdownListener countDownListener = new CountdownHelper.CountdownListener() {
        @Override
        public void onStart(int second) {
            if (null != getCodeText) {
                // Disabling at the start keeps resending off for the whole countdown.
                getCodeText.setEnabled(false);
                // login_send_next is formatted with the remaining seconds, both here at the start
                // and again on every tick.
                String next = String.format(getResources().getString(R.string.login_send_next), second);
                getCodeText.setText(next);
            }
        }

        @Override
        public void onFinished() {
            if (null != getCodeText) {
                // When the countdown runs out, the control is enabled again and shows the resend
                // text.
                getCodeText.setEnabled(true);
                getCodeText.setText(getResources().getString(R.string.login_send_repeate));
            }
        }

        @Override
        public void onTick(int second) {
            if (null != getCodeText) {
                String next = String.format(getResources().getString(R.string.login_send_next), second);
                getCodeText.setText(next);
            }
        }

        @Override
        public void onCancelled() {
            if (null != getCodeText) {
                if (codeEdit != null) {
                    getCodeText.setEnabled(StringUtils.isPhoneNumber(codeEdit
                            .getText().toString()));
                }
                // A cancelled countdown puts the label back to the initial get-code text.
                getCodeText.setText(getString(R.string.login_get_code));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the countdown from running on after the screen is destroyed. The null
        // check covers a destroy that happens before bindListeners created the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
