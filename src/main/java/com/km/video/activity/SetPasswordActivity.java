/*
 * Lets a user set a login password as one step of a flow. Each way out opens the nickname screen
 * and finishes this activity: a successful save, the title-bar skip and the back key. The two
 * masked fields share one text watcher, which enables OK only when both are non-empty. Each field
 * has an eye icon that toggles its masking. On OK the trimmed passwords must be 6 to 16 characters
 * and equal before UserApi.setPassword is called with the stored token, under a loading indicator
 * that both callbacks dismiss.
 */
package com.km.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.user.UserResponse;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity implements OnClickListener {

    private CommTitle titleBar;

    /**
     * Row around the second, confirming field; selected while that field has focus.
     */
    private LinearLayout newPasswordLayout;
    /**
     * Row around the first password field; selected while it has focus.
     */
    private LinearLayout codeLayout;

    private EditText passwordInput;//密码输入框
    private EditText passwordAgainInput;//密码再次输入框
    private TextView phoneStateText;
    private TextView getCodeText;
    private TextView getCodeAgainText;
    private ImageView lockIcon;//密码锁图标
    private ImageView lockAgainIcon;//密码确定锁图标
    private ImageView eyeIcon;//查看密码图标
    private ImageView eyeAgainIcon;//查看确定密码图标
    private View divider;
    private View dividerAgain;
    private Button okButton;//确定按钮



    /**
     * Whether the first field currently shows plain text; flipped by its eye icon, as
     * passwordAgainVisible is for the second.
     */
    private boolean passwordVisible = false;
    private boolean passwordAgainVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_common_update);

        initViews();
        bindListeners();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {

        passwordInput = (EditText) findViewById(R.id.update_code_et);
        passwordInput.setHint(R.string.input_password_hint);
        // Text class combined with the password variation masks the characters; the eye toggle
        // drops the variation to reveal them.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.requestFocus();

        passwordAgainInput = (EditText) findViewById(R.id.update_number_et);
        passwordAgainInput.setHint(R.string.input_password_again);
        passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        newPasswordLayout = (LinearLayout) findViewById(R.id.update_edt_ll);
        codeLayout = (LinearLayout) findViewById(R.id.update_code_ll);


        phoneStateText = (TextView) findViewById(R.id.update_phone_state_tv);
        // The shared update layout carries phone and code widgets this screen does not use, so
        // they are hidden.
        phoneStateText.setVisibility(View.GONE);


        getCodeText = (TextView) findViewById(R.id.update_phone_get_code_tv);
        getCodeText.setVisibility(View.GONE);
        getCodeAgainText = (TextView) findViewById(R.id.update_phone_get_code_again_tv);
        getCodeAgainText.setVisibility(View.GONE);

        eyeIcon = (ImageView) findViewById(R.id.update_see_number_iv);
        eyeAgainIcon = (ImageView) findViewById(R.id.update_see_number_again_iv);

        okButton = (Button) findViewById(R.id.update_phone_ok_btn);

        divider = findViewById(R.id.update_view);
        divider.setVisibility(View.GONE);
        dividerAgain = findViewById(R.id.update_view_again);
        dividerAgain.setVisibility(View.GONE);

        lockIcon = (ImageView) findViewById(R.id.update_code_iv);
        lockIcon.setImageResource(R.mipmap.ys_w_login_ic_lock);
        lockAgainIcon = (ImageView) findViewById(R.id.update_number_iv);
        lockAgainIcon.setImageResource(R.mipmap.ys_w_login_ic_lock);

        titleBar = (CommTitle) findViewById(R.id.update_title);
        titleBar.setTitle(getString(R.string.set_password));
        // With the back button hidden, the title's finish slot, relabelled as skip, is the
        // on-screen way out.
        titleBar.hideBackBtn();
        titleBar.setFinishTxt(getString(R.string.skip));
        titleBar.getmFinish().setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key moves forward to the nickname step rather than back, and returning true
            // consumes it; other keys return false.
            Navigator.openSetNickName(this);
            finish();
            flag = true;
        }
        return flag;
    }

    private void bindListeners() {

        passwordInput.addTextChangedListener(passwordTextWatcher);
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setSelected(true);
                } else {
                    codeLayout.setSelected(false);
                }
            }
        });

        // The same watcher instance serves both fields, which is why it reads both fields instead
        // of the Editable it is given.
        passwordAgainInput.addTextChangedListener(passwordTextWatcher);
        passwordAgainInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPasswordLayout.setSelected(true);
                } else {
                    newPasswordLayout.setSelected(false);
                }
            }
        });

        eyeIcon.setOnClickListener(this);
        eyeAgainIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String pwd = passwordInput.getText().toString();
            String pwd_again = passwordAgainInput.getText().toString();

            boolean canLogin = false;
            // Only emptiness is checked here; length and equality are left to the OK click.
            if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd_again)) {
                canLogin = true;
            }

            if (canLogin) {
                setOkButtonEnabled(true);
            } else {
                setOkButtonEnabled(false);
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_see_number_iv:
                if (!passwordVisible) {
                    eyeIcon.setImageResource(R.mipmap.ys_login_ic_openeyes);
                    passwordVisible = true;
                    // Changing the input type alone switches masking; the icon and flag change
                    // with it so the next click reverses it.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT );
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeIcon.setImageResource(R.mipmap.ys_login_ic_closedeyes);
                    passwordVisible = false;
                }
                break;

            case R.id.update_see_number_again_iv:
                if (!passwordAgainVisible) {
                    eyeAgainIcon.setImageResource(R.mipmap.ys_login_ic_openeyes);
                    passwordAgainVisible = true;
                    passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT );
                } else {
                    passwordAgainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeAgainIcon.setImageResource(R.mipmap.ys_login_ic_closedeyes);
                    passwordAgainVisible = false;
                }
                break;


            case R.id.update_phone_ok_btn:
                String pwd = passwordInput.getText().toString().trim();
                String pwd_again = passwordAgainInput.getText().toString().trim();
                // Both trimmed values must be 6 to 16 characters. E.g. "abc12" (5) fails here and
                // shows the length toast even if both fields match, while two different
                // 8-character values pass and reach the mismatch toast.
                if (pwd.length() >= 6 && pwd.length() <= 16 && pwd_again.length() >= 6 && pwd_again.length() <= 16) {
                    if (!pwd.equals(pwd_again)) {
                        ToastUtils.showToast(this, getString(R.string.password_same_error));
                    } else {
                        // The stored login token tells the server whose password is being set.
                        String token = AppPrefs.getToken(this);
                        // Shown before the request; onSuccess and onError both dismiss it.
                        UserSessionHelper.showLoading(this, getString(R.string.setting));
                        UserApi.setPassword(token, pwd, new SimpleResultListener() {
                            @Override
                            public void onSuccess(Call call, int code, Object result) {
                                UserSessionHelper.dismissLoading();
                                // A null result is treated like a connection failure.
                                if( result == null){
                                    ToastUtils.showToast(SetPasswordActivity.this,getString(R.string.connect_error));
                                } else {
                                    UserResponse data = (UserResponse)result;
                                    // Only status 200 advances the flow; any other status keeps
                                    // the user here and shows the server's notice text when one is
                                    // present.
                                    if(200 == data.status){
                                        Navigator.openSetNickName(SetPasswordActivity.this);
                                        finish();
                                    }else{
                                        if (data.notice != null){
                                            ToastUtils.showToast(SetPasswordActivity.this,data.notice);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // On error the user stays on this screen with the fields intact
                                // and may press OK again.
                                e.printStackTrace();
                                ToastUtils.showToast(SetPasswordActivity.this,getString(R.string.connect_error));
                                UserSessionHelper.dismissLoading();
                            }
                        });
                    }
                } else {
                    ToastUtils.showToast(this,getString(R.string.password_length_error));
                }
                break;
            // The skip action in the title bar, wired in initViews.
            case R.id.comm_title_finish:
                Navigator.openSetNickName(this);
                finish();
                break;
        }
    }

    /**
     * Called only from the text watcher.
     */
    private void setOkButtonEnabled(boolean enabled) {
        if (enabled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }
}
