/*
 * Binds a phone number to the signed-in account, or changes the one already bound, using a phone
 * field, a code field and a server sequence of check, send and bind. Tapping the get-code text
 * first asks the server whether the number is already bound. If it is, a dialog must be confirmed
 * before sendCode asks for a code, and a successful send starts the countdown that drives that
 * text's label and enabled state. The two text watchers enforce one shared rule: the confirm
 * button is enabled only while the phone field passes isPhoneNumber and the code field is
 * non-empty. A successful bind writes the number to the cached user entity and the local database,
 * refreshes the session, sets result 1 and closes the screen.
 */
package com.km.video.activity;

import android.content.ContentValues;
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
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.DialogFactory;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.CountdownHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;

import okhttp3.Call;

/**
 * ==========================================================
 * [类描述] 修改、绑定手机号码
 * ==========================================================
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; loadUserInfo copies its boolean value into thirdNew, and a missing extra
     * leaves thirdNew false.
     */
    public static String isThirdNewExtra = "isThirdNew";
    private CommTitle titleBar;
    private LinearLayout editLayout, codeLayout;
    private EditText phoneEdit, codeEdit;
    private TextView stateText, getCodeText, getCodeAgainText;
    private ImageView seeNumberImage, seeNumberAgainImage;
    private Button okButton;
    /**
     * Created in bindListeners, so it is null before that; setGetCodeEnabled and onDestroy both
     * check for null.
     */
    private CountdownHelper countDown;
    /**
     * Session user loaded in loadUserInfo; when it is null, a successful bind skips the in-memory
     * and database update of the phone.
     */
    private UserInfoEntity userInfo;
    /**
     * Re-read from the trimmed phone field at the start of each check, send and bind request;
     * after a successful bind it is stored as the user's phone.
     */
    private String phoneNumber;
    private String code;
    private boolean thirdNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content layout through the immersive helper; it must run before initViews,
        // because every findViewById there needs this layout.
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_common_update);

        // Order matters: views must exist before bindListeners attaches to them, and loadUserInfo
        // writes to stateText and titleBar, which initViews looks up.
        initViews();
        bindListeners();
        loadUserInfo();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        // phoneEdit is bound to the layout view update_code_et and codeEdit to update_number_et;
        // the hint and input type set here decide how each field behaves.
        phoneEdit = (EditText) findViewById(R.id.update_code_et);
        phoneEdit.setHint(R.string.input_new_phone_number);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.requestFocus();

        codeEdit = (EditText) findViewById(R.id.update_number_et);
        codeEdit.setHint(R.string.input_short_message);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        editLayout = (LinearLayout) findViewById(R.id.update_edt_ll);
        codeLayout = (LinearLayout) findViewById(R.id.update_code_ll);

        stateText = (TextView) findViewById(R.id.update_phone_state_tv);

        getCodeText = (TextView) findViewById(R.id.update_phone_get_code_tv);
        // The separate get-code text and both number icons are hidden, so getCodeAgainText is the
        // only code-request control with a click listener.
        getCodeText.setVisibility(View.GONE);

        getCodeAgainText = (TextView) findViewById(R.id.update_phone_get_code_again_tv);
        seeNumberImage = (ImageView) findViewById(R.id.update_see_number_iv);
        seeNumberImage.setVisibility(View.GONE);
        seeNumberAgainImage = (ImageView) findViewById(R.id.update_see_number_again_iv);
        seeNumberAgainImage.setVisibility(View.GONE);
        okButton = (Button) findViewById(R.id.update_phone_ok_btn);

        titleBar = (CommTitle) findViewById(R.id.update_title);
        // Only the title bar's back button gets this listener; onClick recognises it by the id
        // comm_title_back.
        titleBar.getBackBtn().setOnClickListener(this);
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(phoneWatcher);
        // The selected state of codeLayout follows the phone field's focus, while editLayout
        // follows the code field's focus below.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setSelected(true);
                } else {
                    codeLayout.setSelected(false);
                }
            }
        });

        codeEdit.addTextChangedListener(codeWatcher);
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editLayout.setSelected(true);
                } else {
                    editLayout.setSelected(false);
                }
            }
        });

        getCodeAgainText.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Built here and paired with countDownListener, which rewrites getCodeAgainText on start,
        // tick, finish and cancel.
        countDown = new CountdownHelper();
        countDown.setListener(countDownListener);
    }

    private void loadUserInfo() {
        userInfo = UserSessionHelper.getUserInfo(this);
        thirdNew = getIntent().getBooleanExtra(isThirdNewExtra, false);

        // A user with a non-empty phone is changing an existing number, so the state hint is
        // hidden and the title reads change. A null user or an empty phone shows the unbound hint
        // and the bind title.
        if (userInfo != null && !StringUtils.isEmptySequence(userInfo.phone)) {
            stateText.setVisibility(View.GONE);
            titleBar.setTitle(getString(R.string.change_phone));
        } else {
            stateText.setText(R.string.unbind_phone);
            titleBar.setTitle(getString(R.string.bind_phone));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                //返回键
                finish();
                break;
            // Checks whether the number is already bound before any code is sent; the loading
            // dialog shown here is dismissed by whichever callback runs.
            case R.id.update_phone_get_code_again_tv: //获取验证码
                phoneNumber = phoneEdit.getText().toString().trim();
                UserSessionHelper.showLoading(UpdatePhoneActivity.this, getString(R.string.testing));
                UserApi.checkPhoneBind(AppPrefs.getToken(this), phoneNumber, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statusCode, Object data) {
                        // A null payload skips all handling but still reaches the dismissLoading
                        // call below.
                        if (data != null) {
                            UserResponse response = (UserResponse) data;
                            UserResponse.DataEntity dataEntity = response.info;
                            // Only status 200 with a non-null info body goes on. isbind equal to 1
                            // means already bound and needs confirmation in a dialog; any other
                            // value sends the code at once. Otherwise the server notice, if any,
                            // is shown as a toast.
                            if (200 == response.status && dataEntity != null) {

                                if (dataEntity.isbind == 1) { //已绑定
                                    // Confirming sends the code; the cancel callback is empty, so
                                    // nothing is sent and the countdown stays idle.
                                    DialogFactory.createDialog(UpdatePhoneActivity.this, false
                                            , getString(R.string.bind_hint)
                                            , getString(R.string.phone_number_binded)
                                            , getString(R.string.give_up_account)
                                            , getString(R.string.dialog_cancel)
                                            , new WarningDialog.WarningListener() {
                                                @Override
                                                public void onConfirm() {
                                                    sendCode();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                } else { //未绑定
                                    sendCode();
                                }
                            } else {
                                if (response.notice != null) {
                                    ToastUtils.showToast(UpdatePhoneActivity.this, response.notice);
                                }
                            }
                        }
                        // Runs on every success response, including null data and non-200
                        // statuses.
                        UserSessionHelper.dismissLoading();
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                        exception.printStackTrace();
                        ToastUtils.showToast(UpdatePhoneActivity.this, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
                break;
            // Sends the trimmed phone and code to the server; the watchers enable this button only
            // when the phone passes isPhoneNumber and the code is non-empty.
            case R.id.update_phone_ok_btn: //绑定按钮
                phoneNumber = phoneEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();
                UserSessionHelper.showLoading(UpdatePhoneActivity.this, getString(R.string.setting));
                UserApi.bindPhone(AppPrefs.getToken(this), phoneNumber, code, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int statusCode, Object data) {
                        if (data != null) {
                            final UserResponse response = (UserResponse) data;
                            // On status 200 the new number goes into the in-memory user, then the
                            // session is refreshed and the activity finishes with result code 1
                            // for the caller.
                            if (200 == response.status) {
                                if (userInfo != null) {
                                    userInfo.phone = phoneNumber;

                                    // db
                                    ContentValues cv = new ContentValues();
                                    // Only the utel column is written, keyed by userInfo.id, so
                                    // other stored user columns are left as they were.
                                    cv.put("utel", phoneNumber);
                                    UserInfoDao.getInstance(UpdatePhoneActivity.this).updateUserInfo(cv, userInfo.id);
                                }

                                if (thirdNew) {
                                }

                                UserSessionHelper.refreshUserInfo(UpdatePhoneActivity.this);
                                setResult(1);
                                finish();

                            }
                            // The server notice is shown on success and failure alike; on success
                            // this happens after finish has been requested.
                            if (response.notice != null) {
                                ToastUtils.showToast(UpdatePhoneActivity.this, response.notice);
                            }
                        }
                        UserSessionHelper.dismissLoading();
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                        exception.printStackTrace();
                        ToastUtils.showToast(UpdatePhoneActivity.this, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
                break;
            default:
                break;
        }
    }

    // 发送验证码请求
    private void sendCode() {
        // Re-reads the phone field instead of reusing the value from the check, so it sends
        // whatever the field holds when the dialog is confirmed.
        phoneNumber = phoneEdit.getText().toString().trim();
        UserSessionHelper.showLoading(UpdatePhoneActivity.this, getString(R.string.sending));
        UserApi.sendBindCode(AppPrefs.getToken(this), phoneNumber, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object data) {
                if (data != null) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        // The countdown starts only after the server accepts the send; its onStart
                        // callback disables the get-code text and shows the remaining seconds.
                        countDown.start();
                    } else if (response.notice != null) {
                        ToastUtils.showToast(UpdatePhoneActivity.this, response.notice);
                    }
                }
                UserSessionHelper.dismissLoading();
            }

            @Override
            public void onError(Call call, Exception exception) {
                exception.printStackTrace();
                ToastUtils.showToast(UpdatePhoneActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // hasPhone requires the text to pass isPhoneNumber; the get-code control is updated
            // from it before the confirm button is checked.
            boolean hasPhone = !TextUtils.isEmpty(s) && s.length() > 0 &&
                    StringUtils.isPhoneNumber(s.toString());
            setGetCodeEnabled(hasPhone);

            String verifyCode = codeEdit.getText().toString();
            boolean hasVerCode = !TextUtils.isEmpty(verifyCode);

            // The confirm button needs a valid phone and any non-empty code; for example, a valid
            // phone with an empty code field leaves it disabled.
            if (hasPhone && hasVerCode) {
                setOkEnabled(true);
            } else {
                setOkEnabled(false);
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
            // Applies the same button rule as phoneWatcher from the code field's side, so editing
            // either field re-checks the button; this watcher leaves the get-code control alone.
            boolean hasVerCode = !TextUtils.isEmpty(s) && s.length() > 0;
            String phoneNumber = phoneEdit.getText().toString();
            boolean hasPhone = !TextUtils.isEmpty(phoneNumber) &&
                    StringUtils.isPhoneNumber(phoneNumber);

            if (hasVerCode && hasPhone) {
                setOkEnabled(true);
            } else {
                setOkEnabled(false);
            }
        }
    };

    private void setOkEnabled(boolean enabled) {
        if (enabled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * With a valid number while a countdown runs, the countdown is cancelled instead of enabling
     * the text directly. onCancelled then enables the text if the field still holds a valid number
     * and restores the get-code label, so editing the phone during a countdown ends it. An invalid
     * number disables the text.
     */
    private void setGetCodeEnabled(boolean enable) {
        if (enable) {
            if (countDown != null && countDown.isRunning()) {
                countDown.cancel();
            } else {
                getCodeAgainText.setEnabled(true);
            }
        } else {
            getCodeAgainText.setEnabled(false);
        }
    }

    /**
     * Keeps getCodeAgainText in step with the countdown: disabled with a seconds label while
     * running, enabled with the resend label when finished, and reset to the get-code label on
     * cancel. Each callback checks the view for null first.
     */
    private CountdownHelper.CountdownListener countDownListener
            = new CountdownHelper.CountdownListener() {
        @Override
        public void onStart(int second) {
            if (getCodeAgainText != null) {
                getCodeAgainText.setEnabled(false);
                // login_send_next is a format string; the integer second passed to the callback
                // fills its placeholder, and onTick refreshes it the same way.
                String text = String.format(getResources()
                        .getString(R.string.login_send_next), second);
                getCodeAgainText.setText(text);
            }
        }

        @Override
        public void onFinished() {
            if (getCodeAgainText != null) {
                getCodeAgainText.setEnabled(true);
                getCodeAgainText.setText(getResources()
                        .getString(R.string.login_send_repeate));
            }
        }

        @Override
        public void onTick(int second) {
            if (getCodeAgainText != null) {
                String text = String.format(getResources()
                        .getString(R.string.login_send_next), second);
                getCodeAgainText.setText(text);
            }
        }

        @Override
        public void onCancelled() {
            if (getCodeAgainText != null) {
                if (phoneEdit != null) {
                    String phoneNumber = phoneEdit.getText().toString();
                    // The enabled state depends on the phone text at the moment of cancelling, so
                    // a cancel that came from setGetCodeEnabled with a valid number leaves the
                    // text enabled.
                    boolean enable = StringUtils.isPhoneNumber(phoneNumber);
                    getCodeAgainText.setEnabled(enable);
                }
                getCodeAgainText.setText(getString(R.string.login_get_code));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown when the screen is destroyed; the null check covers a destroy
        // that happens before bindListeners has run.
        if (countDown != null) {
            countDown.cancel();
        }
    }

}
