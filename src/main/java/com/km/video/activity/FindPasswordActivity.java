/*
 * Starts password recovery for a phone number, reusing the shared update layout with every row
 * hidden except the phone field and the confirm button. The confirm button is enabled only while
 * the text passes StringUtils.isPhoneNumber. Pressing it shows a dialog with the number masked. If
 * the user agrees, the server public key must be in shared prefs under "PUBLIC_KEY"; on first use
 * it is fetched with UserApi.fetchCerts and stored. submitPhoneNumber then sends the code request.
 * A 200 status opens the update-password screen and closes this one; any other status shows the
 * server's notice.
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
import com.km.video.entity.user.UserResponse;
import com.km.video.helper.DialogFactory;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.net.callback.SimpleResultListener;

import okhttp3.Call;

/**
 * 忘记密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout editLayout;// 输入密码
    private LinearLayout codeLayout;// 手机号码框
    private EditText phoneEditText;// 手机号输入框
    private TextView phoneStateText;// 手机号码
    private TextView getCodeText;// 获取验证码
    private TextView getCodeAgainText;// 再次获取验证码
    private ImageView seeNumberIcon;// 明文显示密码图标
    private View dividerView;// 分割线
    private Button okButton;// 确认按钮
    /**
     * The back button of this title bar uses this activity as its click listener, and onClick
     * finishes the screen on the comm_title_back id.
     */
    private CommTitle titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes in through ImmersiveUtils, and initViews only runs afterwards because
        // it looks up views from this layout.
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_common_update);
        initViews();
        initListeners();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The layout is shared with other update screens, so the password row, state text, code
     * buttons, visibility icon and divider are hidden here. The code field is turned into a
     * focused numeric phone field.
     */
    private void initViews() {
        editLayout = (LinearLayout) findViewById(R.id.update_edt_ll);
        editLayout.setVisibility(View.GONE);
        codeLayout = (LinearLayout) findViewById(R.id.update_code_ll);
        phoneEditText = (EditText) findViewById(R.id.update_code_et);
        phoneEditText.setHint(R.string.phone_number);
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEditText.requestFocus();
        phoneStateText = (TextView) findViewById(R.id.update_phone_state_tv);
        phoneStateText.setVisibility(View.GONE);
        getCodeText = (TextView) findViewById(R.id.update_phone_get_code_tv);
        getCodeText.setVisibility(View.GONE);
        getCodeAgainText = (TextView) findViewById(R.id.update_phone_get_code_again_tv);
        getCodeAgainText.setVisibility(View.GONE);
        seeNumberIcon = (ImageView) findViewById(R.id.update_see_number_iv);
        seeNumberIcon.setVisibility(View.GONE);
        okButton = (Button) findViewById(R.id.update_phone_ok_btn);
        dividerView = findViewById(R.id.update_view);
        dividerView.setVisibility(View.GONE);
        titleBar = (CommTitle) findViewById(R.id.update_title);
        titleBar.setTitle(getString(R.string.find_password));
        titleBar.getBackBtn().setOnClickListener(this);
    }

    /**
     * The watcher gates the confirm button on every edit. The focus listener mirrors the field's
     * focus onto codeLayout's selected state, so drawables with a selected state can show which
     * row is active.
     */
    private void initListeners() {
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setSelected(true);
                } else {
                    codeLayout.setSelected(false);
                }
            }
        });
        // The button's enabled state is not set here; it keeps the layout's value until the first
        // text change runs the watcher.
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_title_back:
                finish();
                break;

            case R.id.update_phone_ok_btn:
                final String phone = phoneEditText.getText().toString().trim();
                StatisticReporter.onFindPasswordOk(this);
                // This builds the masked number, so "13812345678" shows as "138****5678".
                // substring(0, 3) and substring(7) assume at least 7 characters, which the
                // button's isPhoneNumber gate is relied on to ensure.
                String textMessage = new StringBuilder().append(getString(R.string.to_phone)).append(phone.substring(0, 3)).append("****").append(phone.substring(7)).append(getString(R.string.send_code)).toString();

                DialogFactory.createDialog(this, false, getString(R.string.find_password),
                        textMessage, getString(R.string.dialog_confirm),
                        getString(R.string.dialog_cancel), new WarningDialog.WarningListener() {
                            @Override
                            public void onConfirm() {
                                // An empty cached key marks the first use, so the certificate must
                                // be fetched before the code can be requested.
                                if (StringUtils.isEmptySequence(SharedPrefsUtils.getString2(FindPasswordActivity.this, "PUBLIC_KEY"))) {// 首次
                                    UserSessionHelper.showLoading(FindPasswordActivity.this, getString(R.string.sending));
                                    UserApi.fetchCerts(new SimpleResultListener() {
                                        @Override
                                        public void onSuccess(Call call, int status, Object obj) {
                                            // A missing body or missing keys aborts with a
                                            // connection error toast and hides the loading dialog
                                            // opened just above.
                                            if (obj == null || ((CertsResponse) obj).keys == null) {
                                                ToastUtils.showToast(FindPasswordActivity.this, getString(R.string.connect_error));
                                                UserSessionHelper.dismissLoading();
                                                return;
                                            }
                                            CertsResponse response = (CertsResponse) obj;
                                            if (response.keys != null) {
                                                final String publicKey = response.keys.key;
                                                // The key is persisted so that later confirmations
                                                // take the else branch and skip the certificate
                                                // request.
                                                SharedPrefsUtils.putString2(FindPasswordActivity.this, "PUBLIC_KEY", publicKey);
                                                submitPhoneNumber();
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception exception) {
                                            exception.printStackTrace();
                                            ToastUtils.showToast(FindPasswordActivity.this, getString(R.string.connect_error));
                                            UserSessionHelper.dismissLoading();
                                        }
                                    });
                                } else {
                                    // The key is already cached, so the request goes straight to
                                    // the send-code call.
                                    submitPhoneNumber();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                break;
        }
    }

    /**
     * Re-reads the trimmed phone and the cached key at call time, so it must run only after
     * "PUBLIC_KEY" has been stored. Every result path ends by calling dismissLoading.
     */
    private void submitPhoneNumber() {
        final String phone = phoneEditText.getText().toString().trim();
        String publicKey = SharedPrefsUtils.getString2(this, "PUBLIC_KEY");
        UserApi.sendFindCode(publicKey, phone, new SimpleResultListener(){
        	@Override
					public void onSuccess(Call call, int status, Object obj) {
						// A null result only hides the loading dialog; no message is shown.
						if (null == obj) {
							UserSessionHelper.dismissLoading();
							return;
						}
						UserResponse userResponse = (UserResponse) obj;
						if (userResponse != null && 200 == userResponse.status) {
							// On status 200 this opens the update-password screen with 1 and the
							// phone number.
							Navigator.openUpdatePassword(FindPasswordActivity.this,
							                             1, phone);
							// The activity finishes so that going back from the update screen does
							// not return to this form.
							finish();
						} else {
							// Any non-200 status shows the server's notice text as a toast.
							ToastUtils.showToast(FindPasswordActivity.this, userResponse.notice);
						}
						UserSessionHelper.dismissLoading();
					}

					@Override
					public void onError(Call call, Exception exception) {
						exception.printStackTrace();
						ToastUtils.showToast(FindPasswordActivity.this, getString(R.string.connect_error));
						UserSessionHelper.dismissLoading();
					}
        });
    }

    /**
     * Only afterTextChanged does any work: it re-evaluates the whole field after each edit.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text and any string rejected by isPhoneNumber both disable the confirm button.
            if (!TextUtils.isEmpty(editable) && editable.length() > 0 && StringUtils.isPhoneNumber(editable.toString())) {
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

}
