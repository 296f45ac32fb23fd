/*
 * Lets a signed-in user set a nickname, pre-filled with the current nickname and avatar from the
 * session. The finish button is enabled only while the text field is non-empty. Tapping it sends
 * the trimmed name through UserApi.saveNickname. On status 200 the name is written into the
 * session's user entity and the local user table, the phone page may be opened, and the screen
 * closes; status 403 reveals the name-taken hint. The title's skip text and the back key both just
 * close the screen.
 */
package com.km.video.activity;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

public class SetNickNameActivity extends BaseActivity implements View.OnClickListener {
    private CommTitle titleView = null;

    private EditText nameEdit;
    private ImageView photoView;
    private Button finishButton;
    private LinearLayout nameLayout;
    private TextView existsHintView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_set_nickname);
        initViews();
        bindListeners();
        fillUserInfo();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        nameLayout = (LinearLayout) findViewById(R.id.nickname_name_ll);
        nameEdit = (EditText) findViewById(R.id.nickname_name_et);
        photoView = (ImageView) findViewById(R.id.nickname_photo_iv);
        finishButton = (Button) findViewById(R.id.nickname_finish_btn);
        existsHintView = (TextView) findViewById(R.id.nickname_exist_tv);

        titleView = (CommTitle) findViewById(R.id.nickname_title);
        titleView.setTitle(getString(R.string.nickname));
        // The back button is hidden and skip takes its place; back-key presses are still handled
        // by onKeyDown.
        titleView.hideBackBtn();
        titleView.setFinishTxt(getString(R.string.skip));
        titleView.getmFinish().setOnClickListener(this);
    }

    private void bindListeners() {
        nameEdit.addTextChangedListener(textWatcher);
        // The surrounding layout mirrors the field's focus as its selected state.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameLayout.setSelected(true);
                } else {
                    nameLayout.setSelected(false);
                }
            }
        });
        finishButton.setOnClickListener(this);
    }

    private void fillUserInfo() {
        // setText fires textWatcher, so an existing nickname enables the finish button at once;
        // the cursor is then placed after the last character.
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(this);
        if (null != userInfo) {
            if (!StringUtils.isEmptySequence(userInfo.nickname)) {
                nameEdit.setText(userInfo.nickname);
                nameEdit.setSelection(userInfo.nickname.length());
            }
            if (!StringUtils.isEmptySequence(userInfo.avatar)) {
                GlideLoader.loadCircleImage(this, photoView, Uri.parse(userInfo.avatar), R.mipmap.ys_default_circle);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_title_finish:
                finish();
                break;
            case R.id.nickname_finish_btn:
                // The trimmed text is captured as final, so the callback stores exactly the value
                // that was sent.
                final String nickname = nameEdit.getText().toString().trim();
                final String token = AppPrefs.getToken(this);
                UserSessionHelper.showLoading(this, getString(R.string.setting));
                UserApi.saveNickname(token, nickname, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int errorNo, Object o) {
                        if (o != null) {
                            UserResponse info = (UserResponse) o;
                            // Only status 200 counts as success. The local row is updated by user
                            // id in the "unike" column. finishIfPhoneBound runs before finish, so
                            // any phone page it opens is started from this activity.
                            if (200 == info.status) {
                                UserInfoEntity userInfo = UserSessionHelper.getUserInfo(SetNickNameActivity.this);
                                userInfo.nickname = nickname;
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put("unike", userInfo.nickname);
                                UserInfoDao.getInstance(SetNickNameActivity.this).updateUserInfo(mContentValues, userInfo.id);
                                UserSessionHelper.dismissLoading();
                                finishIfPhoneBound();
                                finish();
                            } else {
                                // Any other status toasts the server notice if there is one; 403
                                // also reveals the hint, which is not hidden again here.
                                if (null != info.notice) {
                                    ToastUtils.showToast(SetNickNameActivity.this, info.notice);
                                }
                                // 昵称已存在
                                if (info.status == 403) {
                                    existsHintView.setVisibility(View.VISIBLE);
                                }
                                UserSessionHelper.dismissLoading();
                            }
                        } else {
                            UserSessionHelper.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(SetNickNameActivity.this, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isConsumed = true;
        }
        return isConsumed;
    }

    private void setFinishEnabled(boolean isEnabled) {
        if (isEnabled) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    /**
     * Enables the finish button exactly when the field holds at least one character;
     * TextUtils.isEmpty already covers null and zero length.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEnabled = false;
            if (!TextUtils.isEmpty(s)) {
                if (s.length() > 0) {
                    isEnabled = true;
                }
            }
            if (isEnabled) {
                setFinishEnabled(true);
            } else {
                setFinishEnabled(false);
            }
        }
    };

    // 切换登录方式且未绑定手机号时打开手机号页面
    private void finishIfPhoneBound() {
        // Opens the phone update page with flag true when the account type and the last login type
        // are QQ and WeChat, in either order, and the user has no phone. Example: type QQ with
        // last login WeChat and an empty phone opens the page, while type WeChat with last login
        // WeChat does not. The caller finishes this activity afterwards either way.
        String type;
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(this);
        if (null != userInfo) {
            type = userInfo.type;
            String lastLoginType = AppPrefs.getLastLoginType(this);
            if (type.equals(UserSessionHelper.loginTypeQq) && lastLoginType.equals(UserSessionHelper.loginTypeWechat)
                    && StringUtils.isEmptySequence(userInfo.phone)) {
                Navigator.openUpdatePhoneWithFlag(this, true);
            } else if (type.equals(UserSessionHelper.loginTypeWechat) && lastLoginType.equals(UserSessionHelper.loginTypeQq)
                    && StringUtils.isEmptySequence(userInfo.phone)) {
                Navigator.openUpdatePhoneWithFlag(this, true);
            }
        }
    }
}
