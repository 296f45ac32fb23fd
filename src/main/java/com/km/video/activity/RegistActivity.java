/*
 * Runs phone-number registration. Watchers on the phone and code fields enable the get-code view
 * and the submit button. A get-code click fetches and caches a public key under the "PUBLIC_KEY"
 * preference when none is stored, asks the server whether the phone is already bound, and sends an
 * SMS code with a countdown only for an unbound phone. Submitting calls loginByPhone with the
 * cached key, stores the returned token, fetches and saves the user's profile with it, then
 * finishes with LoginActivity.RESULT_LOGIN. Each request shows a UserSessionHelper loading
 * indicator, which its failure paths dismiss after a toast.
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
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.entity.user.CertsResponse;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.CountdownHelper;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

/**
 * 用户注册页面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each row container's selected state mirrors whether its input has focus, set by the focus
     * listeners in initListeners.
     */
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    private EditText accountInput;
    private EditText codeInput;
    private TextView getCodeView;
    /**
     * Made visible when the bind check reports the phone as already used, and hidden again when a
     * later check reports it free.
     */
    private TextView errorView;
    private Button submitButton;
    private CommTitle titleBar = null;

    /**
     * Last trimmed values read from the inputs; phone is overwritten both on submit and at the
     * start of every bind check.
     */
    private String phone;
    private String code;

    /**
     * Created in initListeners; while it runs, countdownListener owns getCodeView's text and
     * enabled state, and setGetCodeEnabled and onDestroy cancel it.
     */
    private CountdownHelper countdownTimer;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout must be set before initViews, because findViewById can only find views of the
        // inflated content.
        setContentView(R.layout.ys_user_regist_activity);
        initViews();
        // Runs after initViews because every listener is attached to a field that initViews fills;
        // in the other order those fields would still be null.
        initListeners();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        accountLayout = (LinearLayout) findViewById(R.id.ll_regist_account);
        codeLayout = (LinearLayout) findViewById(R.id.ll_regist_code);
        accountInput = (EditText) findViewById(R.id.et_regist_account);
        codeInput = (EditText) findViewById(R.id.et_regist_code);
        getCodeView = (TextView) findViewById(R.id.tv_regist_get_code);
        errorView = (TextView) findViewById(R.id.tv_regist_error);
        submitButton = (Button) findViewById(R.id.btn_regist_ok);

        titleBar = (CommTitle) findViewById(R.id.title);
        titleBar.setTitle("注册");
        // The back button shares this activity's click handler, which matches it by
        // comm_title_back and finishes.
        titleBar.getBackBtn().setOnClickListener(this);
    }

    private void initListeners() {
        accountInput.addTextChangedListener(accountWatcher);
        // Mirrors focus into accountLayout's selected state so the row can be drawn differently
        // while it is being edited.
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
        // Both views route through onClick, which tells them apart by view id.
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // get code timer
        countdownTimer = new CountdownHelper();
        // The listener is attached before any start call, so the first countdown's callbacks
        // already reach getCodeView.
        countdownTimer.setListener(countdownListener);
    }

    /**
     * Handles clicks on the back button, the get-code view and the submit button.
     */
    @Override
    public void onClick(View v) {
        // Each network branch shows its own loading indicator; a missing or failed response is
        // reported by toast rather than thrown.
        switch (v.getId()) {
            case R.id.comm_title_back:
                finish();
                break;
            case R.id.tv_regist_get_code:
                // This indicator is dismissed by fetchCerts failing or by checkAccountRegistered's
                // response; sendCode then shows its own.
                UserSessionHelper.showLoading(this, "检查手机状态中...");
                // The key is fetched once and cached under "PUBLIC_KEY"; the SMS and register
                // requests read it back from preferences. The account check sends no key.
                if (StringUtils.isEmptySequence(SharedPrefsUtils.getString2(this, "PUBLIC_KEY"))) {
                    // A null response or a response without keys is treated like a network error:
                    // toast, dismiss, and no bind check.
                    UserApi.fetchCerts(new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int statusCode, Object response) {
                            if (response == null || ((CertsResponse) response).keys == null) {
                                ToastUtils.showToast(RegistActivity.this, "连接异常");
                                UserSessionHelper.dismissLoading();
                                return;
                            }
                            String public_key = ((CertsResponse) response).keys.key;
                            // Stored because the SMS and register requests read the key from
                            // preferences, not from this response.
                            SharedPrefsUtils.putString2(RegistActivity.this, "PUBLIC_KEY", public_key);
                            // 检测用户是否注册
                            checkAccountRegistered();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Network failures on every request here are handled the same way: log
                            // the stack trace, toast "连接异常", dismiss the loading indicator.
                            e.printStackTrace();
                            ToastUtils.showToast(RegistActivity.this, "连接异常");
                            UserSessionHelper.dismissLoading();
                        }
                    });
                } else {
                    // 检测用户是否注册
                    checkAccountRegistered();
                }
                break;
            case R.id.btn_regist_ok:
                // The watchers enable this button only when the phone text is a phone number and
                // the code text is non-empty, so these values normally pass both checks.
                phone = accountInput.getText().toString().trim();
                code = codeInput.getText().toString().trim();
                UserSessionHelper.showLoading(this, "注册中...");
                // The key comes from preferences, so it is the one cached by an earlier get-code
                // click.
                UserApi.loginByPhone(SharedPrefsUtils.getString2(this, "PUBLIC_KEY"), phone, code, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statusCode, Object response) {
                        UserResponse data = (UserResponse) response;
                        // Only status 200 counts as success. The token must be saved before
                        // finishRegistration, which reads it back through AppPrefs.
                        if (data != null && 200 == data.status) {
                            UserResponse.DataEntity info = data.info;
                            AppPrefs.setToken(RegistActivity.this, info.token);
                            // 注册成功，完善用户信息
                            finishRegistration();
                        } else {
                            if (data != null) {
                                // A non-200 status with a body shows the server's notice; a null
                                // body shows nothing and only dismisses the indicator.
                                ToastUtils.showToast(RegistActivity.this, data.notice);
                            }
                            UserSessionHelper.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(RegistActivity.this, "连接异常");
                        UserSessionHelper.dismissLoading();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 检测用户是否注册
     */
    private void checkAccountRegistered() {
        // The phone is read again here because this can run after the fetchCerts round trip.
        phone = accountInput.getText().toString().trim();
        // 检测用户是否注册
        UserApi.checkPhoneBind(null,
                phone, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statusCode, Object response) {
                        UserResponse data = (UserResponse) response;
                        // Dismissed before branching, so the "检查手机状态中..." indicator is gone on
                        // every successful response; sendCode then shows "发送中..." in its place.
                        UserSessionHelper.dismissLoading();
                        if (data != null && 200 == data.status) {
                            UserResponse.DataEntity entity = data.info;
                            if (entity != null) {
                                int isReg = entity.isbind;
                                // isbind 1 (phone already used) shows the error and sends nothing; 0 sends the code and
                                // hides the error; any other value changes nothing.
                                if (1 == isReg) {
                                    errorView.setVisibility(View.VISIBLE);
                                } else if (isReg == 0) {
                                    sendCode(phone);
                                    errorView.setVisibility(View.GONE);
                                }
                            }
                        } else if (data != null) {
                            ToastUtils.showToast(RegistActivity.this, data.notice);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(RegistActivity.this, "连接异常");
                        UserSessionHelper.dismissLoading();
                    }
                });
    }

    /**
     * 获取注册验证码
     */
    private void sendCode(String phone) {
        // Called only from the bind check with the phone it just read, so the code always goes to
        // the number that was checked.
        UserSessionHelper.showLoading(this, "发送中...");
        UserApi.sendLoginCode(SharedPrefsUtils.getString2(this, "PUBLIC_KEY"),
                phone, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statusCode, Object response) {
                        UserResponse data = (UserResponse) response;
                        // The countdown starts only on status 200, so a rejected send leaves
                        // getCodeView in its current state for a retry.
                        if (data != null && 200 == data.status) {
                            // 验证码已发送，开始倒计时
                            countdownTimer.start();
                        } else if (data != null) {
                            ToastUtils.showToast(RegistActivity.this, data.notice);
                        }
                        UserSessionHelper.dismissLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(RegistActivity.this, "连接异常");
                        UserSessionHelper.dismissLoading();
                    }
                });
    }

    /**
     * 注册成功，完善用户信息
     */
    private void finishRegistration() {
        // Reads back the token that the submit success stored just before calling this method.
        String token = AppPrefs.getToken(this);
        UserSessionHelper.showLoading(this, "发送中...");
        UserApi.getUserInfo(token, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object response) {
                UserResponse data = (UserResponse) response;
                if (data != null && 200 == data.status) {
                    // The profile response is used for the user fields, while token and login type
                    // are filled in here from the stored token and the phone login type.
                    UserInfoEntity userInfo = data.info.user;
                    userInfo.token = AppPrefs.getToken(RegistActivity.this);
                    userInfo.type = UserSessionHelper.loginTypePhone;
                    // saveUserInfo replaces the previous user's data and notifies login listeners
                    // after the save.
                    UserSessionHelper.saveUserInfo(userInfo);
                    UserSessionHelper.dismissLoading();
                    // The result code is LoginActivity's RESULT_LOGIN, delivered to whichever
                    // activity started this one for a result.
                    RegistActivity.this.setResult(LoginActivity.RESULT_LOGIN);
                    RegistActivity.this.finish();
                } else {
                    if (data != null) {
                        ToastUtils.showToast(RegistActivity.this, data.notice);
                    }
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(RegistActivity.this, "连接异常");
                UserSessionHelper.dismissLoading();
            }
        });
    }

    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Enabling while a countdown runs cancels it instead, and onCancelled then decides the enabled
     * state from the phone text and restores the "get code" label. For example, editing a valid
     * number mid-countdown into another valid number ends the countdown at once. Disabling does
     * not stop a running countdown.
     */
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            if (countdownTimer != null && countdownTimer.isRunning()) {
                countdownTimer.cancel();
            } else {
                getCodeView.setEnabled(true);
            }
        } else {
            getCodeView.setEnabled(false);
        }
    }

    /**
     * After each edit, get-code is enabled exactly when the phone text is a phone number, and
     * submit additionally needs a non-empty code; for example, "138" disables both.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean phoneFlag = false;
            if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
                String str = editable.toString();
                if (StringUtils.isPhoneNumber(str)) {
                    phoneFlag = true;
                }
            }
            setGetCodeEnabled(phoneFlag);
            // The code field is read too, so the submit state always depends on both inputs
            // whichever one changed last.
            String code = codeInput.getText().toString();
            if (phoneFlag && !TextUtils.isEmpty(code)) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };

    /**
     * Only drives the submit button: it is enabled when this text is non-empty and the phone text
     * is a phone number; get-code is left untouched.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean codeFlag = false;
            if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
                codeFlag = true;
            }
            String phone = accountInput.getText().toString();
            if (codeFlag
                    && !TextUtils.isEmpty(phone)
                    && StringUtils.isPhoneNumber(phone)) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };

    /**
     * 短信发送倒计时事件回调
     */
    private CountdownHelper.CountdownListener countdownListener = new CountdownHelper.CountdownListener() {
        // The login_send_next format string takes the seconds left as its argument, both here and
        // in onTick.
        @Override
        public void onStart(int left) {
            // The null checks keep callbacks from touching a view that was never looked up.
            if (getCodeView != null) {
                getCodeView.setEnabled(false);
                String tips = String.format(getResources().getString(R.string.login_send_next), left);
                getCodeView.setText(tips);
            }
        }

        @Override
        public void onFinished() {
            // When the countdown runs out, the view is re-enabled with the "send again" text
            // rather than the initial "get code" text.
            if (getCodeView != null) {
                getCodeView.setEnabled(true);
                String tips = getResources().getString(R.string.login_send_repeate);
                getCodeView.setText(tips);
            }
        }

        // Unlike onStart, this updates only the text and leaves the enabled state alone.
        @Override
        public void onTick(int left) {
            if (getCodeView != null) {
                String tips = String.format(getResources().getString(R.string.login_send_next), left);
                getCodeView.setText(tips);
            }
        }

        @Override
        public void onCancelled() {
            if (getCodeView != null) {
                if (accountInput != null) {
                    boolean enabled = StringUtils.isPhoneNumber(accountInput.getText().toString());
                    getCodeView.setEnabled(enabled);
                } else {
                    accountInput.setEnabled(false);
                }
                String tips = getString(R.string.login_get_code);
                getCodeView.setText(tips);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its callbacks stop updating views after the activity is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

}
