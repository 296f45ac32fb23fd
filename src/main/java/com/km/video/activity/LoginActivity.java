/*
 * Runs the login screen, which signs a user in with a phone number and password, with a phone
 * number and SMS code, or through QQ or WeChat authorization. Each login path first makes sure a
 * server public key is cached in shared preferences under PUBLIC_KEY, fetching it with
 * UserApi.fetchCerts when empty, and then passes it to the matching UserApi call. A successful
 * login stores the token through AppPrefs. onLoginSuccess then fetches the user profile, tags it
 * with the login type and saves it, may open a follow-up screen based on the new-user flags, and
 * finishes with result 1. The form reacts to typing: text watchers enable the login and send-code
 * buttons, and a CountdownHelper throttles code resends.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.CountdownHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Call;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /** 登录成功的返回码 */
    public static final int RESULT_LOGIN = 1;

    /**
     * Intent extra key read in onCreate. Its value picks the starting mode, TYPE_PASSWORD (1) or
     * TYPE_CODE (2), and the mode defaults to password when the extra is absent.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_CODE = 2;
    /**
     * Used as both the request code and the expected result code in onActivityResult, so a child
     * screen that answers request 100 with result 100 also closes this screen.
     */
    public static int REQUEST_CODE_FINISH = 100;
    private CommTitle titleBar = null;
    /**
     * Whether the password field currently shows plain text. The eye icon in onClick flips it and
     * swaps the input type to match.
     */
    private boolean passwordVisible;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView changeLoginTv;
    /**
     * This view has two roles: a find-password link in password mode, and the get-code button
     * driven by the countdown in SMS mode. onClick branches on loginType to tell them apart.
     */
    private TextView sendCodeTv;
    private TextView agreementTv;
    private TextView wechatTv;
    private TextView qqTv;
    private TextView sinaTv;
    private TextView titleTv;
    /**
     * Badges that mark QQ or WeChat as the last used login. updateUiForLoginType shows them, and
     * only when nobody is logged in.
     */
    private TextView wechatRecentTv;
    private TextView qqRecentTv;
    private ImageView seePasswordIv;
    private ImageView pictureIv;
    private Button loginBtn;
    /**
     * Shown only in SMS mode. The login button's top margin shrinks from 32dp to 9dp there to
     * leave room for it.
     */
    private TextView alertTv;
    /**
     * accountLayout and codeLayout get the selected state while their field has focus, which
     * drives their highlighted look.
     */
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    /**
     * 登录方式：1-密码 2-短信验证码
     */
    private int loginType;
    /**
     * Filled from the third-party authorization result in umAuthListener.onComplete and sent to
     * loginQq or loginWechat.
     */
    private String openId;
    private String accessToken;
    private String phoneNumber;
    private String smsCode;
    private String password;
    /**
     * New-user flags taken from the server's isnew field, with -1 meaning not set by the current
     * path. SMS login sets the phone flag and resets the third-party flag to -1, and QQ or WeChat
     * login does the reverse. onLoginSuccess reads both flags to pick a follow-up screen.
     */
    private int phoneNewUserFlag = -1;
    private int thirdPartyNewUserFlag = -1;
    /**
     * Login path in progress, one of the UserSessionHelper loginType constants. Click handlers set
     * it before a login starts. After third-party authorization it picks the backend call, and in
     * onLoginSuccess it becomes user.type.
     */
    private String thirdPartyType;
    /**
     * Last login type stored in AppPrefs and reread on every mode update. It drives the recent
     * badges and the phone-binding prompt in onLoginSuccess.
     */
    private String lastLoginType;
    /**
     * Stays null until SMS mode is first entered, so every use outside SMS-only paths checks for
     * null.
     */
    private CountdownHelper countDownHelper;
    /**
     * 账号输入框监听
     */
    private TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A valid account means non-empty text that StringUtils.isPhoneNumber accepts.
            boolean tmp = false;
            if (!TextUtils.isEmpty(s) && s.length() > 0 && StringUtils.isPhoneNumber(s.toString())) {
                tmp = true;
            }
            // Only SMS mode ties the send-code button to the account text. In password mode that
            // view is the find-password link and stays enabled.
            if (loginType == TYPE_CODE) {
                setSendCodeEnabled(tmp);
            }
            // Login needs both a valid phone number and a non-empty second field, in either mode.
            // For example, a valid number with an empty password or code keeps the button
            // disabled.
            String tempPassword = passwordEdit.getText().toString();
            if (tmp && !TextUtils.isEmpty(tempPassword)) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        }
    };
    /**
     * 密码输入框监听
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean tmp = false;
            if (!TextUtils.isEmpty(s) && s.length() > 0) {
                tmp = true;
            }
            // Repeats the account watcher's condition from the other side, so an edit in either
            // field re-evaluates the same rule.
            String accountNumber = accountEdit.getText().toString();
            if (tmp && !TextUtils.isEmpty(accountNumber) && StringUtils.isPhoneNumber(accountNumber)) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        }
    };
    /**
     * 读秒监听
     */
    private CountdownHelper.CountdownListener countDownListener = new CountdownHelper.CountdownListener() {

        @Override
        public void onStart(int seconds) {
            // The start disables the send button and shows the remaining seconds through
            // login_send_next.
            if (sendCodeTv != null) {
                sendCodeTv.setEnabled(false);
                String text = String.format(getResources().getString(R.string.login_send_next), seconds);
                sendCodeTv.setText(text);
            }
        }

        @Override
        public void onFinished() {
            // The countdown ran out, so the button is re-enabled with the repeat text without
            // rechecking the phone number.
            if (sendCodeTv != null) {
                sendCodeTv.setEnabled(true);
                sendCodeTv.setText(getResources().getString(R.string.login_send_repeate));
            }
        }

        // Each tick updates only the text and leaves the enabled state as it is.
        @Override
        public void onTick(int seconds) {
            if (sendCodeTv != null) {
                String text = String.format(getResources().getString(R.string.login_send_next), seconds);
                sendCodeTv.setText(text);
            }
        }

        @Override
        public void onCancelled() {
            // Unlike onFinished, re-enabling here depends on whether the current account text is a
            // valid phone number, because a cancel can follow an account edit or a mode switch.
            if (sendCodeTv != null) {
                if (accountEdit != null) {
                    boolean tmp = StringUtils.isPhoneNumber(accountEdit.getText().toString());
                    sendCodeTv.setEnabled(tmp);
                }
                sendCodeTv.setText(getString(R.string.login_get_code));
            }
        }
    };
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // The loading text names the target app: WeChat when thirdPartyType is the WeChat
            // value, QQ otherwise.
            String target = getString(R.string.qq);
            if (UserSessionHelper.loginTypeWechat.equals(thirdPartyType)) {
                target = getString(R.string.wechat);
            }
            UserSessionHelper.showLoading(LoginActivity.this, getString(R.string.jump_to) + target);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The authorization dialog closes here. loginWithQq and loginWithWeChat show their own
            // loading for the backend call.
            UserSessionHelper.dismissLoading();
            for (String key : map.keySet()) {
                LogUtils.log("xyc", key + " : " + map.get(key));
            }
            // Only the "openid" and "accessToken" entries are used. When an entry is absent, the
            // field keeps its earlier value.
            if (map.containsKey("openid")) {
                openId = map.get("openid");
            }
            if (map.containsKey("accessToken")) {
                accessToken = map.get("accessToken");
            }
            // Both values are required by the backend login calls. If StringUtils.isEmptySequence
            // finds either one empty, an auth-failure toast is shown and nothing is sent.
            if (StringUtils.isEmptySequence(openId) || StringUtils.isEmptySequence(accessToken)) {
                ToastUtils.showToast(LoginActivity.this, getString(R.string.auth_fail));
                return;
            }
            // With no cached key, the key is fetched and cached first, and the same QQ or WeChat
            // dispatch continues from the callback. A response without keys ends the flow
            // silently.
            String publicKey = SharedPrefsUtils.getString2(LoginActivity.this, "PUBLIC_KEY");
            if (StringUtils.isEmptySequence(publicKey)) {
                UserApi.fetchCerts(new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int appCode, Object data) {
                        if (data != null) {
                            CertsResponse rep = (CertsResponse) data;
                            if (rep.keys != null) {
                                String key = rep.keys.key;
                                SharedPrefsUtils.putString2(LoginActivity.this, "PUBLIC_KEY", key);
                                // Dispatch relies on thirdPartyType, which was set when the QQ or
                                // WeChat view was tapped. Any other value starts no backend login.
                                if (UserSessionHelper.loginTypeQq.equals(thirdPartyType)) {
                                    loginWithQq();
                                } else if (UserSessionHelper.loginTypeWechat.equals(thirdPartyType)) {
                                    loginWithWeChat();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception error) {
                        // The loading dialog was already dismissed in onComplete, so a fetch error
                        // only shows a toast.
                        error.printStackTrace();
                        ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                    }
                });
            } else {
                if (UserSessionHelper.loginTypeQq.equals(thirdPartyType)) {
                    loginWithQq();
                } else if (UserSessionHelper.loginTypeWechat.equals(thirdPartyType)) {
                    loginWithWeChat();
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // A failed or cancelled authorization only closes the dialog. No toast is shown, and
            // an error is only logged with its code.
            UserSessionHelper.dismissLoading();
            LogUtils.log("xyc", i + throwable.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            UserSessionHelper.dismissLoading();
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_login);
        // Order matters. Views must be found before listeners are bound, and the mode must be read
        // before updateUiForLoginType runs. That method also clears the password field, which runs
        // passwordWatcher and leaves the login button disabled.
        initViews();
        bindListeners();
        loginType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PASSWORD);
        updateUiForLoginType();
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.login_account_et);
        passwordEdit = (EditText) findViewById(R.id.login_password_et);
        changeLoginTv = (TextView) findViewById(R.id.login_change_tv);
        sendCodeTv = (TextView) findViewById(R.id.login_find_password_tv);
        agreementTv = (TextView) findViewById(R.id.login_agreement_tv);
        wechatTv = (TextView) findViewById(R.id.login_wechat_tv);
        // setCompoundDrawables draws each drawable with the bounds already set on it, so both
        // icons get a 48dp square before being attached above their text.
        Drawable wechatDrawable = getResources().getDrawable(R.mipmap.ys_my_ic_chat);
        wechatDrawable.setBounds(0, 0, ScreenUtils.dpToPx(this, 48), ScreenUtils.dpToPx(this, 48));
        wechatTv.setCompoundDrawables(null, wechatDrawable, null, null);
        qqTv = (TextView) findViewById(R.id.login_qq_tv);
        Drawable qqDrawable = getResources().getDrawable(R.mipmap.ys_my_ic_qq);
        qqDrawable.setBounds(0, 0, ScreenUtils.dpToPx(this, 48), ScreenUtils.dpToPx(this, 48));
        qqTv.setCompoundDrawables(null, qqDrawable, null, null);
        sinaTv = (TextView) findViewById(R.id.login_sina_tv);
        titleTv = (TextView) findViewById(R.id.login_title_tv);
        seePasswordIv = (ImageView) findViewById(R.id.login_see_password_iv);
        pictureIv = (ImageView) findViewById(R.id.login_picture_iv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        wechatRecentTv = (TextView) findViewById(R.id.login_wechat_recent_tv);
        qqRecentTv = (TextView) findViewById(R.id.login_qq_recent_tv);
        alertTv = (TextView) findViewById(R.id.login_alert_tv);
        accountLayout = (LinearLayout) findViewById(R.id.login_account_ll);
        codeLayout = (LinearLayout) findViewById(R.id.login_code_ll);
        titleBar = (CommTitle) findViewById(R.id.login_title);
        // Only the title bar's back button is wired here, and it arrives in onClick as
        // comm_title_back. All other clicks are bound in bindListeners.
        titleBar.getBackBtn().setOnClickListener(this);
    }

    private void bindListeners() {
        accountEdit.addTextChangedListener(accountWatcher);
        // Focus only toggles the container's selected state for styling and doesn't affect
        // validation.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLayout.setSelected(true);
                } else {
                    accountLayout.setSelected(false);
                }
            }
        });
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setSelected(true);
                } else {
                    codeLayout.setSelected(false);
                }
            }
        });
        changeLoginTv.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        wechatTv.setOnClickListener(this);
        qqTv.setOnClickListener(this);
        sinaTv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        seePasswordIv.setOnClickListener(this);
    }

    /**
     * Reconfigures the form for the current loginType. It runs once at startup and again on each
     * mode switch, and it keeps the typed phone number while clearing the second field.
     */
    private void updateUiForLoginType() {
        if (loginType == TYPE_PASSWORD) {
            accountEdit.setHint(R.string.phone_number);
            passwordEdit.setHint(R.string.input_password);
            // Password mode always starts masked with the closed-eye icon.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            seePasswordIv.setVisibility(View.VISIBLE);
            seePasswordIv.setImageResource(R.mipmap.ys_login_ic_closedeyes);
            // Leaving SMS mode stops any running countdown so its ticks no longer rewrite
            // sendCodeTv. The find-password text is set right after the cancel.
            if (countDownHelper != null) {
                countDownHelper.cancel();
            }
            sendCodeTv.setText(R.string.find_password);
            sendCodeTv.setEnabled(true);
            changeLoginTv.setText(R.string.login_without_password);
            alertTv.setVisibility(View.GONE);
            titleBar.setTitle(getString(R.string.login_with_password));
            // The cast requires loginBtn to sit in a LinearLayout. The margin is 32dp here and 9dp
            // in SMS mode, where alertTv takes the space above the button.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginBtn.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(this, 32);
            loginBtn.setLayoutParams(layoutParams);
        } else if (loginType == TYPE_CODE) {
            accountEdit.setHint(R.string.phone_number);
            passwordEdit.setHint(R.string.input_short_message);
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            seePasswordIv.setVisibility(View.GONE);
            sendCodeTv.setText(R.string.get_code);
            // The send-code button starts enabled only when the number already typed is valid, for
            // example after switching modes with a number filled in.
            String phone = accountEdit.getText().toString().trim();
            boolean isNull = TextUtils.isEmpty(phone);
            boolean isPhone = false;
            if (!isNull && phone.length() > 0) {
                isPhone = StringUtils.isPhoneNumber(phone);
            }
            setSendCodeEnabled(isPhone);
            changeLoginTv.setText(R.string.login_with_password);
            // The helper is created the first time SMS mode is entered. sendSmsCode relies on it,
            // and it can only be reached from SMS mode.
            if (countDownHelper == null) {
                countDownHelper = new CountdownHelper();
                countDownHelper.setListener(countDownListener);
            }
            alertTv.setVisibility(View.VISIBLE);
            titleBar.setTitle(getString(R.string.login_without_password));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginBtn.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(this, 9);
            loginBtn.setLayoutParams(layoutParams);
        }
        // The cursor goes to the end of the kept phone number. The second field is cleared in both
        // modes because a password and a code are not interchangeable.
        accountEdit.setSelection(accountEdit.getText().length());
        passwordEdit.setText("");
        lastLoginType = AppPrefs.getLastLoginType(this);
        // Badges are set only when nobody is logged in. For any other last type, both badges keep
        // their current visibility.
        if (!UserSessionHelper.isLoggedIn(this)) {
            if (lastLoginType.equals(UserSessionHelper.loginTypeQq)) {
                qqRecentTv.setVisibility(View.VISIBLE);
                wechatRecentTv.setVisibility(View.INVISIBLE);
            } else if (lastLoginType.equals(UserSessionHelper.loginTypeWechat)) {
                qqRecentTv.setVisibility(View.INVISIBLE);
                wechatRecentTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                finish();
                break;
            case R.id.login_see_password_iv:
                // Flips between masked and plain text and swaps the eye icon to match.
                if (!passwordVisible) {
                    seePasswordIv.setImageResource(R.mipmap.ys_login_ic_openeyes);
                    passwordVisible = true;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePasswordIv.setImageResource(R.mipmap.ys_login_ic_closedeyes);
                    passwordVisible = false;
                }
                // Changing the input type can reset the cursor, so it is put back at the end when
                // there is text.
                if (!StringUtils.isEmptySequence(passwordEdit.getText().toString())) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case R.id.login_find_password_tv:
                // In password mode this view is the find-password link, and a tap also records two
                // statistics events.
                if (loginType == TYPE_PASSWORD) {
                    Navigator.openFindPassword(this);
                    StatisticReporter.recordTotal(this, getString(R.string.find_password));
                    StatisticReporter.recordPassword(this, getString(R.string.find_password));
                } else if (loginType == TYPE_CODE) {
                    // Same key pattern as login. With no cached key, loading "sending" is shown,
                    // the key is fetched and cached, and then the code is sent. A fetch failure
                    // shows a toast and dismisses the loading.
                    String publicKey = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
                    if (StringUtils.isEmptySequence(publicKey)) {
                        UserSessionHelper.showLoading(this, getString(R.string.sending));
                        UserApi.fetchCerts(new SimpleResultListener() {
                            @Override
                            public void onSuccess(Call call, int appCode, Object data) {
                                if (data == null || ((CertsResponse) data).keys == null) {
                                    ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                                    UserSessionHelper.dismissLoading();
                                    return;
                                }
                                if (data != null) {
                                    CertsResponse rep = (CertsResponse) data;
                                    if (rep.keys != null) {
                                        String key = rep.keys.key;
                                        SharedPrefsUtils.putString2(LoginActivity.this, "PUBLIC_KEY", key);
                                        sendSmsCode();
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                error.printStackTrace();
                                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                                UserSessionHelper.dismissLoading();
                            }
                        });
                    } else {
                        sendSmsCode();
                    }
                    // This statistic is recorded on every tap in SMS mode, before the send result
                    // is known.
                    StatisticReporter.recordShortMessage(this, getString(R.string.send_code));
                }
                break;
            case R.id.login_btn:
                // Marks a phone login so that onLoginSuccess stamps the phone type onto the saved
                // user.
                thirdPartyType = UserSessionHelper.loginTypePhone;
                StatisticReporter.recordByMode(this, getString(R.string.login), loginType);
                // Missing key: the key is fetched and cached first, then the login for the current
                // mode runs. A response without keys or a network error shows a toast and
                // dismisses the loading.
                String key = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
                if (StringUtils.isEmptySequence(key)) {
                    UserSessionHelper.showLoading(this, getString(R.string.logining));
                    UserApi.fetchCerts(new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int appCode, Object data) {
                            if (data == null || ((CertsResponse) data).keys == null) {
                                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                                UserSessionHelper.dismissLoading();
                                return;
                            }
                            if (data != null) {
                                CertsResponse rep = (CertsResponse) data;
                                if (rep.keys != null) {
                                    String key = rep.keys.key;
                                    SharedPrefsUtils.putString2(LoginActivity.this, "PUBLIC_KEY", key);
                                    if (loginType == TYPE_PASSWORD) {
                                        loginWithPassword();
                                    } else if (loginType == TYPE_CODE) {
                                        loginWithSmsCode();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception error) {
                            error.printStackTrace();
                            ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                            UserSessionHelper.dismissLoading();
                        }
                    });
                } else {

                    if (loginType == TYPE_PASSWORD) {
                        loginWithPassword();
                    } else if (loginType == TYPE_CODE) {
                        loginWithSmsCode();
                    }
                }
                break;
            case R.id.login_change_tv:
                // The statistic names the mode being left, recorded before the flip.
                if (loginType == TYPE_PASSWORD) {
                    StatisticReporter.recordPassword(this, getString(R.string.login_phone));
                } else if (loginType == TYPE_CODE) {
                    StatisticReporter.recordShortMessage(this, getString(R.string.login_password));
                }
                // Any value other than TYPE_CODE switches to TYPE_CODE, so the toggle always lands
                // on one of the two modes.
                loginType = loginType == TYPE_CODE ? TYPE_PASSWORD : TYPE_CODE;
                updateUiForLoginType();
                break;
            case R.id.login_wechat_tv:
                // thirdPartyType is set before authorization starts because umAuthListener reads
                // it for the loading text and for the backend dispatch.
                thirdPartyType = UserSessionHelper.loginTypeWechat;
                StatisticReporter.recordByMode(this, getString(R.string.login_wechat), loginType);
                UserSessionHelper.thirdPartyLogin(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.login_qq_tv:
                thirdPartyType = UserSessionHelper.loginTypeQq;
                StatisticReporter.recordByMode(this, getString(R.string.login_qq), loginType);
                UserSessionHelper.thirdPartyLogin(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            // Sina leaves thirdPartyType as it was. onComplete starts a backend login only for the
            // QQ and WeChat values.
            case R.id.login_sina_tv:
                UserSessionHelper.thirdPartyLogin(this, SHARE_MEDIA.SINA, umAuthListener);
                break;
            case R.id.login_agreement_tv:
                // Opens the fixed user-agreement page through Navigator.openWebPage.
                Navigator.openWebPage(this, "http://agreement.example/html/protocol.html");
                break;
        }
    }

    /**
     * Sends a login code to the trimmed phone number using the cached key. Status 200 starts the
     * countdown, whose onStart disables the button. Any other status shows the server notice if
     * present. Whenever a response arrives, focus moves to the code field, and both callbacks
     * dismiss the loading.
     */
    private void sendSmsCode() {
        phoneNumber = accountEdit.getText().toString().trim();
        String key = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.sendLoginCode(key, phoneNumber, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int appCode, Object data) {
                if (data != null) {
                    UserResponse rep = (UserResponse) data;
                    if (200 == rep.status) {
                        countDownHelper.start();
                    } else {
                        if (rep.notice != null) {
                            ToastUtils.showToast(LoginActivity.this, rep.notice);
                        }
                    }
                    passwordEdit.requestFocus();
                }
                UserSessionHelper.dismissLoading();
            }

            @Override
            public void onError(Call call, Exception error) {
                error.printStackTrace();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Logs in with the trimmed phone number and password. Status 200 with info stores the token
     * and calls onLoginSuccess, which dismisses the loading after the profile fetch. Another
     * status shows the notice and dismisses the loading. The new-user flags are not touched.
     */
    private void loginWithPassword() {
        phoneNumber = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        UserSessionHelper.showLoading(this, getString(R.string.logining));
        String key = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.loginByPassword(key, phoneNumber, password, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int appCode, Object data) {
                if (data != null) {
                    UserResponse rep = (UserResponse) data;
                    if (200 == rep.status) {
                        UserResponse.DataEntity info = rep.info;
                        if (info != null) {
                            AppPrefs.setToken(LoginActivity.this, info.token);
                            onLoginSuccess();
                        }
                    } else {
                        if (rep.notice != null) {
                            ToastUtils.showToast(LoginActivity.this, rep.notice);
                        }
                        UserSessionHelper.dismissLoading();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                error.printStackTrace();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Same flow as loginWithPassword, but it sends the SMS code. It also records the server's
     * isnew value as phoneNewUserFlag and resets the third-party flag to -1, so onLoginSuccess
     * treats this as a phone login.
     */
    private void loginWithSmsCode() {
        phoneNumber = accountEdit.getText().toString().trim();
        smsCode = passwordEdit.getText().toString().trim();
        UserSessionHelper.showLoading(this, getString(R.string.logining));
        String key = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.loginByPhone(key, phoneNumber, smsCode, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int appCode, Object data) {
                if (data != null) {
                    UserResponse rep = (UserResponse) data;
                    if (200 == rep.status) {
                        UserResponse.DataEntity info = rep.info;
                        if (info != null) {
                            phoneNewUserFlag = rep.info.isnew;
                            thirdPartyNewUserFlag = -1;
                            AppPrefs.setToken(LoginActivity.this, info.token);
                            onLoginSuccess();
                        }
                    } else {
                        if (rep.notice != null) {
                            ToastUtils.showToast(LoginActivity.this, rep.notice);
                        }
                        UserSessionHelper.dismissLoading();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                error.printStackTrace();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Sends the openId and accessToken from QQ authorization to the backend. On success it stores
     * the token, records isnew as thirdPartyNewUserFlag and resets the phone flag to -1 before
     * onLoginSuccess.
     */
    private void loginWithQq() {
        UserSessionHelper.showLoading(this, getString(R.string.logining));
        String publicKey = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.loginQq(publicKey, openId, accessToken, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int appCode, Object data) {
                if (data != null) {
                    UserResponse rep = (UserResponse) data;
                    if (200 == rep.status) {
                        UserResponse.DataEntity info = rep.info;
                        if (info != null) {
                            AppPrefs.setToken(LoginActivity.this, info.token);
                            thirdPartyNewUserFlag = info.isnew;
                            phoneNewUserFlag = -1;
                            onLoginSuccess();
                        }
                    } else {
                        if (rep.notice != null) {
                            ToastUtils.showToast(LoginActivity.this, rep.notice);
                        }
                        UserSessionHelper.dismissLoading();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                error.printStackTrace();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Same as loginWithQq, but it calls the WeChat login endpoint with the WeChat authorization
     * values.
     */
    private void loginWithWeChat() {
        UserSessionHelper.showLoading(this, getString(R.string.logining));
        String publicKey = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.loginWechat(publicKey, openId, accessToken, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int appCode, Object data) {
                if (data != null) {
                    UserResponse rep = (UserResponse) data;
                    if (200 == rep.status) {
                        UserResponse.DataEntity info = rep.info;
                        if (info != null) {
                            AppPrefs.setToken(LoginActivity.this, info.token);
                            thirdPartyNewUserFlag = info.isnew;
                            phoneNewUserFlag = -1;
                            onLoginSuccess();
                        }
                    } else {
                        if (rep.notice != null) {
                            ToastUtils.showToast(LoginActivity.this, rep.notice);
                        }
                        UserSessionHelper.dismissLoading();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                error.printStackTrace();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Second stage of every login. It rereads the token just stored by the caller, fetches the
     * user profile with it, stamps the token and login type onto the user, and saves it through
     * UserSessionHelper.saveUserInfo. On a successful save it may open a follow-up screen, then
     * finishes with result 1.
     */
    private void onLoginSuccess() {
        String token = AppPrefs.getToken(this);
        UserApi.getUserInfo(token, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int appCode, Object data) {
                if (data != null) {
                    UserResponse rep = (UserResponse) data;
                    if (200 == rep.status) {
                        UserResponse.DataEntity info = rep.info;
                        if (info != null) {
                            UserInfoEntity user = info.user;
                            if (user != null) {
                                user.token = AppPrefs.getToken(LoginActivity.this);
                                // user.type copies thirdPartyType only for the phone, QQ and
                                // WeChat values. Any other value leaves the type as the server
                                // returned it.
                                if (thirdPartyType.equals(UserSessionHelper.loginTypePhone)) {
                                    user.type = UserSessionHelper.loginTypePhone;
                                } else if (thirdPartyType.equals(UserSessionHelper.loginTypeQq)) {
                                    user.type = UserSessionHelper.loginTypeQq;
                                } else if (thirdPartyType.equals(UserSessionHelper.loginTypeWechat)) {
                                    user.type = UserSessionHelper.loginTypeWechat;
                                }
                                // The loading is dismissed before saving, so both the success and
                                // the save-failure branches below leave no dialog open.
                                UserSessionHelper.dismissLoading();
                                if (UserSessionHelper.saveUserInfo(user)) {
                                    // Worked cases: SMS isnew=1 gives phone flag 1 and opens
                                    // set-password. SMS isnew=0 gives phone flag 0 and skips
                                    // everything. QQ or WeChat isnew=1 gives phone -1 and
                                    // third-party 1, which opens set-nickname. Password login with
                                    // both flags at -1 opens nothing.
                                    if (phoneNewUserFlag != 0) {
                                        if (phoneNewUserFlag == 1) {
                                            Navigator.openSetPassword(LoginActivity.this);
                                        } else if (thirdPartyNewUserFlag == 1) {
                                            Navigator.openSetNickName(LoginActivity.this);
                                        } else if (thirdPartyNewUserFlag == 0) {
                                            // A returning QQ user whose last login was WeChat, or
                                            // the reverse, and whose account has no phone number
                                            // is sent to bind a phone with the flag true.
                                            if ((thirdPartyType.equals(UserSessionHelper.loginTypeQq)
                                                    && lastLoginType.equals(UserSessionHelper.loginTypeWechat)
                                                    && StringUtils.isEmptySequence(user.phone))
                                                    || (thirdPartyType.equals(UserSessionHelper.loginTypeWechat)
                                                    && lastLoginType.equals(UserSessionHelper.loginTypeQq)
                                                    && StringUtils.isEmptySequence(user.phone))) {
                                                Navigator.openUpdatePhoneWithFlag(LoginActivity.this, true);
                                            }
                                        }
                                    }
                                    // 1 equals RESULT_LOGIN. This screen finishes even when a
                                    // follow-up screen was just opened.
                                    setResult(1);
                                    finish();
                                } else {
                                    // A failed save keeps the user on this screen with a toast.
                                    // The token stored earlier in AppPrefs is left in place.
                                    ToastUtils.showToast(LoginActivity.this, getString(R.string.login_error));
                                }
                            }
                        }
                    } else {
                        UserSessionHelper.dismissLoading();
                        if (rep.notice != null) {
                            ToastUtils.showToast(LoginActivity.this, rep.notice);
                        }
                    }
                } else {
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception error) {
                error.printStackTrace();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }
    /**
     * Both text watchers route their combined validity check through here.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if (enabled) {
            loginBtn.setEnabled(true);
        } else {
            loginBtn.setEnabled(false);
        }
    }

    /**
     * Enabling while a countdown runs cancels it instead; onCancelled then re-enables the
     * button from phone validity and resets its text. In SMS mode the account watcher calls this
     * on every edit, so any edit that leaves a valid number stops a running countdown.
     * countDownHelper is null until SMS mode has been entered once, hence the null check.
     */
    private void setSendCodeEnabled(boolean enabled) {
        if (enabled) {
            boolean isRunning = countDownHelper != null ? countDownHelper.isRunning() : false;
            if (isRunning) {
                countDownHelper.cancel();
            } else {
                sendCodeTv.setEnabled(true);
            }
        } else {
            sendCodeTv.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so that QQ and WeChat authorization results reach
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FINISH && resultCode == REQUEST_CODE_FINISH) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the exit animation on every finish, including after a successful login or a swipe
        // back. The 0 means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.ys_bottom_half_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API for this activity and cancels any running countdown as the screen
        // is destroyed.
        UMShareAPI.get(this).release();
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
    }

}
