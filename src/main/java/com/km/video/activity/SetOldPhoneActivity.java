/*
 * Confirms the user's currently bound phone number before letting them change it. The screen shows
 * the bound number masked, and the OK button only becomes usable once the input is a valid phone
 * number. A click then compares the input with the stored number. initViews must run before
 * bindListeners, because it loads the user info and looks up the views the listeners attach to;
 * without user info it finishes early and bindListeners is skipped. A match opens the new-phone
 * screen and sets phoneVerified, which isTransitionEnabled reads as this activity closes.
 */
package com.km.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

public class SetOldPhoneActivity extends BaseActivity implements OnClickListener {

    private CommTitle titleBar;

    private LinearLayout mEditLayout;
    private LinearLayout mCodeLayout;
    private EditText codeInput;
    private ImageView seeNumberIcon;
    private View divider;

    private TextView phoneStateText;

    private TextView getCodeText;

    private TextView getCodeAgainText;

    private Button okButton;

    /**
     * Set true only after a matching number is entered; isTransitionEnabled then returns false for
     * the close that hands over to the next screen.
     */
    private boolean phoneVerified;

    /**
     * Loaded once in initViews from the session helper; both the masked display and the OK
     * comparison read its phone field.
     */
    private UserInfoEntity userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_common_update);

        initViews();
        // views are only set up when the user info could be loaded
        if (userInfo != null) {
            bindListeners();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean isTransitionEnabled() {
        // False after a successful verification, so that close reports no transition; the back
        // click clears the flag first, so a plain exit reports one.
        return !phoneVerified;
    }

    private void initViews() {

        userInfo = UserSessionHelper.getUserInfo(this);
        if (userInfo == null){
            // finish only schedules the close, so the toast below still runs and onCreate carries
            // on to its null check.
            finish();
            ToastUtils.showToast(getApplicationContext(), getString(R.string.get_info_fail));
        }else {
            mEditLayout = (LinearLayout) findViewById(R.id.update_edt_ll);
            mEditLayout.setVisibility(View.GONE);
            mCodeLayout = (LinearLayout) findViewById(R.id.update_code_ll);
            codeInput = (EditText) findViewById(R.id.update_code_et);
            // The shared layout's code field is reused here for phone entry, with a numeric
            // keyboard and a phone-number hint.
            codeInput.setHint(R.string.input_bind_phone_number);
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInput.requestFocus();

            phoneStateText = (TextView) findViewById(R.id.update_phone_state_tv);
            // Keeps the first three characters and everything from index seven on, masking four;
            // e.g. 12345678901 is shown as 123****8901.
            phoneStateText.setText(getString(R.string.binded_phone) +
                    userInfo.phone.substring(0,3)+"****"+userInfo.phone.substring(7));

            getCodeText = (TextView) findViewById(R.id.update_phone_get_code_tv);
            getCodeText.setVisibility(View.GONE);
            getCodeAgainText = (TextView) findViewById(R.id.update_phone_get_code_again_tv);
            getCodeAgainText.setVisibility(View.GONE);

            seeNumberIcon = (ImageView) findViewById(R.id.update_see_number_iv);
            seeNumberIcon.setVisibility(View.GONE);

            okButton = (Button) findViewById(R.id.update_phone_ok_btn);

            divider = findViewById(R.id.update_view);
            divider.setVisibility(View.GONE);
            titleBar = (CommTitle) findViewById(R.id.update_title);
            titleBar.setTitle(getString(R.string.change_phone));
            titleBar.getBackBtn().setOnClickListener(this);
        }
    }

    private void bindListeners() {

        codeInput.addTextChangedListener(phoneTextWatcher);
        codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selected state highlights the input row while the field has focus.
                    mCodeLayout.setSelected(true);
                } else {
                    mCodeLayout.setSelected(false);
                }
            }
        });
        okButton.setOnClickListener(this);
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            boolean canGetCode = false;
            // Null or empty text leaves canGetCode false; otherwise the whole text must pass
            // StringUtils.isPhoneNumber to enable OK.
            if (!TextUtils.isEmpty(s) && s.length() > 0) {
                String str = s.toString();
                if (StringUtils.isPhoneNumber(str)) {
                    canGetCode = true;
                }
            }

            if (canGetCode) {
                setOkButtonEnabled(true);
            } else {
                setOkButtonEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                // Cleared so a plain back exit reports a transition through isTransitionEnabled.
                phoneVerified = false;
                finish();
                break;
            case R.id.update_phone_ok_btn:
                // The trimmed input must equal the stored number exactly; a valid but different
                // number only gets the error toast.
                if (codeInput.getText().toString().trim().equals(userInfo.phone)){
                    // The next screen is opened before finish, so this one closes behind it.
                    Navigator.openUpdatePhone(this);
                    phoneVerified = true;
                    finish();
                } else {
                    ToastUtils.showToast(this, getString(R.string.old_phone_input_error));
                }
                break;
        }
    }

    /**
     * Gate for the OK button, called only from the text watcher.
     */
    private void setOkButtonEnabled(boolean enabled) {
        if (enabled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }
}
