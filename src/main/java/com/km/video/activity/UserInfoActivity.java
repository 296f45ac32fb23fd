/*
 * Shows the stored user's profile and account bindings, and lets each row change one field through
 * a dialog, a date picker or another screen. onResume reloads the user from UserSessionHelper into
 * the user field and redraws every label. Each edit then calls a UserApi endpoint; on response
 * status 200 it writes the new value to the in-memory user, to the UserInfoDao row for user.id and
 * to the matching label. QQ and WeChat binding runs in stages: onClick sets loginType and starts
 * third-party login, authListener stores openId and accessToken and checks whether the account is
 * already bound, and only then does bindQq or bindWechat run. Avatar changes start in
 * CameraHelper, come back through onRequestPermissionsResult and onActivityResult, and end in
 * uploadAvatar.
 */
package com.km.video.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.CameraHelper;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.DialogFactory;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.image.CameraIntentFactory;
import com.km.video.image.ImageConfig;
import com.km.video.image.PickerCallback;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.PickerView.TimePickerLayoutListener;
import com.km.video.widget.PickerView.TimePickerView;
import com.km.video.widget.UserBriefDialog;
import com.km.video.widget.UserNicknameDialog;
import com.km.video.widget.UserSexDialog;
import com.km.video.widget.WarningDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title bar whose back button is the only title control wired to onClick; it is handled by the
     * comm_title_back case.
     */
    private CommTitle titleBar = null;
    private RelativeLayout photoRl;
    private RelativeLayout nicknameRl;
    private RelativeLayout sexRl;
    private RelativeLayout birthdayRl;
    private RelativeLayout phoneNumberRl;
    private RelativeLayout passwordRl;
    private RelativeLayout wechatRl;
    private RelativeLayout qqRl;
    private RelativeLayout briefRl;

    private TextView nicknameTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView phoneNumberTv;
    private TextView passwordTv;
    private TextView wechatTv;
    private TextView qqTv;
    private TextView changeTv;
    private TextView briefTv;

    private ImageView photoIv;

    private View abovePasswordView;

    /**
     * Snapshot of the stored user, replaced on every onResume. Edit callbacks change this object
     * in place and use user.id as the DAO key, so they expect it to be non-null when their
     * response arrives.
     */
    private UserInfoEntity user;
    /**
     * Kept as a field because the finish and cancel buttons in the custom picker layout must reach
     * the picker that build() returns; their clicks happen after the assignment, so the field is
     * set by then.
     */
    private TimePickerView timePicker;

    /**
     * One helper shared by the avatar chooser in onClick, the permission retries in
     * onRequestPermissionsResult and onActivityResult, which reads its cameraConfig as the options
     * for result handling.
     */
    private CameraHelper photoPicker;
    /**
     * This activity, stored first in onCreate so that anonymous callbacks can use it for
     * resources, prefs, toasts and the DAO.
     */
    private Context context;

    /**
     * Filled by authListener.onComplete from the login result and read later by bindQq or
     * bindWechat, sometimes after a confirmation dialog. If a result lacks the key, the value from
     * an earlier login stays in place.
     */
    private String openId;
    private String accessToken;

    /**
     * Set by the QQ or WeChat row just before third-party login starts. onComplete compares it
     * with UserSessionHelper's constants to choose the check-and-bind flow, so it must be set
     * before authListener is called.
     */
    private String loginType;

    /**
     * onCreate prepares views and listeners once; onResume then fills them with data each time the
     * screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersiveUtils gets the layout id here, and initViews runs only after this call, so
        // every findViewById lookup targets that layout.
        ImmersiveUtils.setImmersiveBackground(this,R.layout.ys_activity_user_info);
        context = this;
        photoPicker = new CameraHelper();
        initViews();
        // Listeners are bound before the first onResume. setOnClickListener marks a view
        // clickable, so with this order the setClickable(false) that refreshUserInfo may apply to
        // the QQ or WeChat row comes last and holds.
        bindListeners();
    }

    /**
     * Reloads on every resume, so changes saved on screens opened from here, such as phone or
     * password, show once the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Looks up every row, label, the photo view and the divider above the password row. Only the
     * back button gets a listener here; bindListeners wires the rows.
     */
    private void initViews() {
        photoRl = findViewById(R.id.user_photo_rl);
        nicknameRl = findViewById(R.id.user_nickname_rl);
        sexRl = findViewById(R.id.user_sex_rl);
        birthdayRl = findViewById(R.id.user_birthday_rl);
        phoneNumberRl = findViewById(R.id.user_phone_number_rl);
        passwordRl = findViewById(R.id.user_password_rl);
        wechatRl = findViewById(R.id.user_wechat_rl);
        qqRl = findViewById(R.id.user_qq_rl);
        briefRl = findViewById(R.id.user_brief_rl);

        nicknameTv = findViewById(R.id.user_nickname_tv);
        sexTv = findViewById(R.id.user_sex_tv);
        birthdayTv = findViewById(R.id.user_birthday_tv);
        phoneNumberTv = findViewById(R.id.user_phone_number_tv);
        passwordTv = findViewById(R.id.tv_user_password);
        wechatTv = findViewById(R.id.user_wechat_tv);
        qqTv = findViewById(R.id.user_qq_tv);
        changeTv = findViewById(R.id.user_change_tv);

        photoIv = findViewById(R.id.user_photo_iv);
        briefTv = findViewById(R.id.user_brief_tv);
        abovePasswordView = findViewById(R.id.user_above_password_view);

        titleBar = (CommTitle) findViewById(R.id.user_title);
        titleBar.setTitle(getString(R.string.account_manage));
        titleBar.getBackBtn().setOnClickListener(this);
    }

    /**
     * Reads the user again and redraws every label. When UserSessionHelper returns null, user
     * becomes null and every view keeps its previous content; the click handlers check for that
     * null.
     */
    private void refreshUserInfo() {
        user = UserSessionHelper.getUserInfo(context);
        if (user != null) {
            nicknameTv.setText(user.nickname);

            // The brief, phone, QQ and WeChat labels show only a written or bound state, grey when
            // empty and orange when set, never the value itself. The nickname and birthday labels
            // show the value.
            if (StringUtils.isEmptySequence(user.brief)) {
                briefTv.setText(R.string.unwrite);
                briefTv.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                briefTv.setText(R.string.wrote);
                briefTv.setTextColor(getResources().getColor(R.color.color_ff9037));
            }

            // Gender codes are 0 for unknown, 1 for man and 2 for woman. Any other value leaves
            // whatever text the label already had.
            if (user.gender == 0) {
                sexTv.setText(R.string.unknown);
            } else if (user.gender == 1) {
                sexTv.setText(R.string.man);
            } else if (user.gender == 2) {
                sexTv.setText(R.string.woman);
            }

            if (StringUtils.isEmptySequence(user.bday)) {
                birthdayTv.setText(R.string.unwrite);
            } else {
                birthdayTv.setText(user.bday);
            }

            // An empty or null avatar URL shows the default circle resource. Otherwise the URL is
            // loaded through the no-cache circle loader, with the same resource as placeholder.
            if(!TextUtils.isEmpty(user.avatar)) {
                GlideLoader.loadCircleImageNoCache(context, photoIv, Uri.parse(user.avatar), R.mipmap.ys_default_circle);
            } else {
                GlideLoader.loadResource(context,photoIv,R.mipmap.ys_default_circle);
            }

            if (StringUtils.isEmptySequence(user.phone)) {
                phoneNumberTv.setText(R.string.unbind);
                phoneNumberTv.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                phoneNumberTv.setText(R.string.binded);
                phoneNumberTv.setTextColor(getResources().getColor(R.color.color_ff9037));
            }

            // A bound QQ row is made non-clickable only when neither a phone nor WeChat is bound,
            // so the only remaining login cannot be unbound here. Example: qq set, phone empty,
            // wechat empty gives false; add a phone and it gives true.
            if (StringUtils.isEmptySequence(user.qq)) {
                qqTv.setText(R.string.unbind);
                qqTv.setTextColor(getResources().getColor(R.color.color_999999));
                qqRl.setClickable(true);
            } else {
                qqTv.setText(R.string.binded);
                qqTv.setTextColor(getResources().getColor(R.color.color_ff9037));
                if (StringUtils.isEmptySequence(user.phone) && StringUtils.isEmptySequence(user.wechat)) {
                    qqRl.setClickable(false);
                } else {
                    qqRl.setClickable(true);
                }
            }

            // Same rule as the QQ row, with the roles swapped: a bound WeChat locks only when both
            // the phone and QQ are empty.
            if (StringUtils.isEmptySequence(user.wechat)) {
                wechatTv.setText(R.string.unbind);
                wechatTv.setTextColor(getResources().getColor(R.color.color_999999));
                wechatRl.setClickable(true);
            } else {
                wechatTv.setText(R.string.binded);
                wechatTv.setTextColor(getResources().getColor(R.color.color_ff9037));
                if (StringUtils.isEmptySequence(user.phone) && StringUtils.isEmptySequence(user.qq)) {
                    wechatRl.setClickable(false);
                } else {
                    wechatRl.setClickable(true);
                }
            }

            // The password row and its divider appear only with a bound phone, so the password
            // click normally runs with a non-empty user.phone to mask.
            if (StringUtils.isEmptySequence(user.phone)) {
                passwordRl.setVisibility(View.GONE);
                abovePasswordView.setVisibility(View.GONE);
            } else {
                passwordRl.setVisibility(View.VISIBLE);
                abovePasswordView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every editable row plus the switch-account text goes to the single onClick below, which
     * dispatches on the view id.
     */
    private void bindListeners() {
        photoRl.setOnClickListener(this);
        nicknameRl.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        birthdayRl.setOnClickListener(this);
        phoneNumberRl.setOnClickListener(this);
        passwordRl.setOnClickListener(this);
        wechatRl.setOnClickListener(this);
        qqRl.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        briefRl.setOnClickListener(this);
    }

    /**
     * Each click first passes ClickThrottle, and a rejected click does nothing at all, back button
     * included. Every row case ends by sending an EventTracker event built from the same format
     * string and the row's label, whether or not the edit itself ran.
     */
    @Override
    public void onClick(final View v) {
        if (ClickThrottle.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.comm_title_back: // 返回
                    finish();
                    break;
                // The avatar, nickname, brief and phone rows edit only when user is null or
                // isUnAuth() is true; otherwise showUpdateHint opens instead. The sex and birthday
                // rows skip that check.
                case R.id.user_photo_rl: // 更新头像
                    if (user == null || user.isUnAuth()) {
                        // The numeric arguments here match the startCamera and startGallery
                        // retries in onRequestPermissionsResult and should change together with
                        // them.
                        photoPicker.showCameraChooser(this,true,false,false,300, 300, 1, 1);
                        StatisticReporter.recordData(this, getString(R.string.avatar));
                    } else {
                        showUpdateHint();
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.avatar)))
                            .send();
                    break;
                case R.id.user_nickname_rl: // 更新昵称
                    if (user == null || user.isUnAuth()) {
                        showNicknameDialog();
                        StatisticReporter.recordData(this, getString(R.string.update_nickname));
                    } else {
                        showUpdateHint();
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.nickname)))
                            .send();
                    break;
                // Opens the gender sheet without a user check; the choice is saved later in
                // updateGender.
                case R.id.user_sex_rl: // 更新性别
                    showGenderDialog();
                    StatisticReporter.recordData(this, getString(R.string.sex));
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.sex)))
                            .send();
                    break;
                // Records the age label to StatisticReporter but the birthday label to
                // EventTracker.
                case R.id.user_birthday_rl: // 更新生日
                    showBirthdayPicker();
                    StatisticReporter.recordData(this, getString(R.string.age));
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.birthday)))
                            .send();
                    break;
                // Unlike the other editing rows, the brief row sends no StatisticReporter record,
                // only the click event.
                case R.id.user_brief_rl: // 更新简介
                    if (user == null || user.isUnAuth()) {
                        showBriefDialog();
                    } else {
                        showUpdateHint();
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.brief)))
                            .send();
                    break;
                // The message masks the phone as its first three characters, four asterisks and
                // everything from index 7, so an 11-digit number shows 3 + 4 + 4 characters. This
                // needs user to be non-null and user.phone to have at least 7 characters.
                case R.id.user_password_rl: // 修改密码
                    StatisticReporter.recordData(this, getString(R.string.update_password));
                    DialogFactory.createDialog(this, false, getString(R.string.update_password),
                            getString(R.string.to_phone) + user.phone.substring(0, 3) + "****" + user.phone.substring(7) + getString(R.string.send_code),
                            getString(R.string.dialog_confirm), getString(R.string.dialog_cancel), new WarningDialog.WarningListener() {
                                @Override
                                public void onConfirm() {
                                    //发送手机验证码
                                    String token = AppPrefs.getToken(context);
                                    UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.sending));
                                    UserApi.sendEpVerifyCode(token, user.phone, new SimpleResultListener() {
                                        @Override
                                        public void onSuccess(Call call, int errno, Object response) {
                                            if (null != response) {
                                                UserResponse userResp = (UserResponse) response;
                                                // Only status 200 opens the update-password screen,
                                                // passing 2 and the phone. Other statuses show the
                                                // server notice when there is one.
                                                if (200 == userResp.status) {
                                                    Navigator.openUpdatePassword(context, 2, user.phone);
                                                } else {
                                                    if (userResp.notice != null) {
                                                        ToastUtils.showToast(UserInfoActivity.this, userResp.notice);
                                                    }
                                                }
                                                UserSessionHelper.dismissLoading();
                                            }
                                        }

                                        // A network failure prints the stack trace, shows the
                                        // generic connection error and removes the indicator.
                                        @Override
                                        public void onError(Call call, Exception e) {
                                            e.printStackTrace();
                                            ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                                            UserSessionHelper.dismissLoading();
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.password)))
                            .send();
                    break;
                // In the first branch a null user sends only the analytics event. Otherwise an
                // empty phone opens the bind-phone screen and a stored phone opens the old-phone
                // screen.
                case R.id.user_phone_number_rl: // 绑定/更改手机
                    if (user == null || user.isUnAuth()) {
                        if (user != null) {
                            if (StringUtils.isEmptySequence(user.phone)) {
                                Navigator.openUpdatePhone(context);
                            } else {
                                Navigator.openSetOldPhone(context);
                            }
                            StatisticReporter.recordData(this, getString(R.string.bind_phone));
                        }
                    } else {
                        showUpdateHint();
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.phone_number)))
                            .send();
                    break;
                case R.id.user_wechat_rl: // 绑定/更改微信
                    // loginType is set before the null check, so a later onComplete always knows
                    // which platform the pending login belongs to.
                    loginType = UserSessionHelper.loginTypeWechat;
                    if (user == null) {
                        // With a null user, the WeChat row sends only the analytics event.
                    } else if (StringUtils.isEmptySequence(user.wechat)) {
                        // An empty user.wechat counts as unbound: the click is recorded and WeChat
                        // login starts, and its result arrives in authListener once
                        // onActivityResult forwards it.
                        StatisticReporter.recordData(this, getString(R.string.bind_wechat));
                        //微信登录
                        UserSessionHelper.thirdPartyLogin(this, SHARE_MEDIA.WEIXIN, authListener);
                    } else {
                        // A bound WeChat is unbound only after the dialog is confirmed; cancel
                        // runs no code.
                        StatisticReporter.recordData(this, getString(R.string.relieve_bind_wechat));
                        DialogFactory.createDialog(this, false, getString(R.string.bind_hint), getString(R.string.relieve_bind_wechat_hint),
                                getString(R.string.dialog_confirm), getString(R.string.dialog_cancel), new WarningDialog.WarningListener() {
                                    @Override
                                    public void onConfirm() {
                                        unbindWechat();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.wechat)))
                            .send();
                    break;
                case R.id.user_qq_rl: // 绑定/更改qq
                    // Same flow as the WeChat row, with QQ login, the QQ statistic labels and
                    // unbindQq.
                    loginType = UserSessionHelper.loginTypeQq;
                    if (user == null) {
                        // With a null user, the QQ row sends only the analytics event.
                    } else if (StringUtils.isEmptySequence(user.qq)) {
                        StatisticReporter.recordData(this, getString(R.string.bind_qq));
                        UserSessionHelper.thirdPartyLogin(this, SHARE_MEDIA.QQ, authListener);
                    } else {
                        StatisticReporter.recordData(this, getString(R.string.relieve_bind_qq));
                        DialogFactory.createDialog(this, false, getString(R.string.bind_hint), getString(R.string.relieve_bind_qq_hint),
                                getString(R.string.dialog_confirm), getString(R.string.dialog_cancel), new WarningDialog.WarningListener() {
                                    @Override
                                    public void onConfirm() {
                                        unbindQq();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.qq)))
                            .send();
                    break;
                case R.id.user_change_tv: // 切换账号
                    // Opens the login screen without finishing this one; the next onResume shows
                    // whichever user is stored by then.
                    Navigator.openLogin(context);
                    StatisticReporter.recordData(this, getString(R.string.change_account));
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_setting_manage_click), getString(R.string.change_account)))
                            .send();
                    break;
            }
        }
    }

    /**
     * Both buttons carry the same label and both listeners are empty, so the dialog only informs
     * and no choice runs any code here.
     */
    private void showUpdateHint() {
        DialogFactory.createDialog(this, true, getString(R.string.update_hint), getString(R.string.update_hint_detail),
                getString(R.string.know), getString(R.string.know), new WarningDialog.WarningListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Receives the outcome of UserSessionHelper.thirdPartyLogin for both QQ and WeChat, told apart
     * by loginType. UMShareAPI delivers it after onActivityResult passes the activity result on.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA plat) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // only the keys are logged, the values hold the auth credentials
            for (String key : data.keySet()) {
                LogUtils.log("auth", key);
            }
            // Only these two keys are read from the result, and each one is read only when
            // present.
            if (data.containsKey("openid")) {
                openId = data.get("openid");
            }
            if (data.containsKey("accessToken")) {
                accessToken = data.get("accessToken");
            }

            // For QQ the bind check runs without showing an indicator, while WeChat shows the
            // testing indicator first; both paths call dismissLoading when the check returns.
            if (loginType.equals(UserSessionHelper.loginTypeQq)) {
                // 检查qq是否已绑定
                UserApi.checkQqBind(AppPrefs.getToken(UserInfoActivity.this), openId, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int errno, Object userInfo) {
                        // isbind == 1 opens a dialog whose confirm button, labelled to give up the
                        // account, calls bindQq; cancel keeps QQ unbound. Any other value, or a
                        // null info, binds at once.
                        if (null != userInfo) {
                            UserResponse.DataEntity entity = ((UserResponse) userInfo).info;
                            if (entity != null && entity.isbind == 1) {
                                DialogFactory.createDialog(UserInfoActivity.this, false, getString(R.string.bind_hint), getString(R.string.qq_binded), getString(R.string.give_up_account), getString(R.string.dialog_cancel),
                                        new WarningDialog.WarningListener() {
                                            @Override
                                            public void onConfirm() {
                                                bindQq();
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            } else {
                                bindQq();
                            }
                            UserSessionHelper.dismissLoading();
                        }
                    }

                    // A failed check prints the error and shows the connection toast, and neither
                    // bind runs.
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
            } else if (loginType.equals(UserSessionHelper.loginTypeWechat)) {
                UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.testing));
                // 检查wechat是否已绑定
                UserApi.checkWechatBind(AppPrefs.getToken(UserInfoActivity.this), openId, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int errno, Object userInfo) {
                        // Same decision as the QQ check: isbind == 1 needs confirmation before
                        // bindWechat runs, any other result binds directly.
                        if (null != userInfo) {
                            UserResponse.DataEntity entity = ((UserResponse) userInfo).info;
                            if (entity != null && entity.isbind == 1) {
                                DialogFactory.createDialog(UserInfoActivity.this, false, getString(R.string.bind_hint), getString(R.string.wechat_binded), getString(R.string.give_up_account), getString(R.string.dialog_cancel),
                                        new WarningDialog.WarningListener() {
                                            @Override
                                            public void onConfirm() {
                                                bindWechat();
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            } else {
                                bindWechat();
                            }
                            UserSessionHelper.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
            }
        }

        // Shows the throwable's toString as a toast; openId, accessToken and the user stay
        // unchanged.
        @Override
        public void onError(SHARE_MEDIA plat, int action, Throwable t) {
            ToastUtils.showToast(UserInfoActivity.this, t.toString());
        }

        // A cancelled login changes nothing; loginType keeps its value until the next QQ or WeChat
        // click sets it again.
        @Override
        public void onCancel(SHARE_MEDIA plat, int action) {

        }
    };

    /**
     * Sends the openId and accessToken stored by authListener, so it is meant to run only after
     * onComplete, either directly or from the confirmation dialog.
     */
    private void bindQq() {
        UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.binding));
        UserApi.bindQq(AppPrefs.getToken(this), openId, accessToken, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int errno, Object data) {
                if (null != data) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        // On status 200 the in-memory user, the UserInfoDao row for user.id
                        // (column "uqq") and the label are updated together, so they stay in step
                        // until the next onResume reload. Binding does not recompute row
                        // clickability.
                        user.qq = openId;
                        ContentValues values = new ContentValues();
                        values.put("uqq", openId);
                        UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                        qqTv.setText(getString(R.string.binded));
                        qqTv.setTextColor(getResources().getColor(R.color.color_ff9037));
                    }
                    // The server notice is toasted after either outcome, success or refusal, and
                    // then the indicator is dismissed.
                    ToastUtils.showToast(UserInfoActivity.this, response.notice);
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Unbinding sends only the session token; the server is not given an openId.
     */
    private void unbindQq() {
        UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.relieving));
        UserApi.unbindQq(AppPrefs.getToken(UserInfoActivity.this), new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int errno, Object data) {
                if (null != data) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        // An empty string is written rather than null, and isEmptySequence reads
                        // it as unbound. Example for the clickability update below: phone empty
                        // and WeChat bound give false || false, so the WeChat row locks; with a
                        // phone it stays clickable.
                        user.qq = "";
                        ContentValues values = new ContentValues();
                        values.put("uqq", "");
                        UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                        qqTv.setText(getString(R.string.unbind));
                        qqTv.setTextColor(getResources().getColor(R.color.color_999999));
                        // WeChat may now be the only login left, so its row follows the rule in refreshUserInfo.
                        wechatRl.setClickable(StringUtils.isEmptySequence(user.wechat) || !StringUtils.isEmptySequence(user.phone));
                    }
                    if (response.notice != null) {
                        ToastUtils.showToast(UserInfoActivity.this, response.notice);
                    }
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Mirror of bindQq: it sends the stored openId and accessToken and on status 200 writes openId
     * to user.wechat and column uwechat. The QQ row's clickability is left until the next
     * onResume.
     */
    private void bindWechat() {
        UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.binding));
        UserApi.bindWechat(AppPrefs.getToken(this), openId, accessToken, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int errno, Object data) {
                if (null != data) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        user.wechat = openId;
                        ContentValues values = new ContentValues();
                        values.put("uwechat", openId);
                        UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                        wechatTv.setText(getString(R.string.binded));
                        wechatTv.setTextColor(getResources().getColor(R.color.color_ff9037));
                    }
                    if (response.notice != null) {
                        ToastUtils.showToast(UserInfoActivity.this, response.notice);
                    }
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Mirror of unbindQq for WeChat: it clears user.wechat and column uwechat with an empty string
     * and then applies the QQ row rule.
     */
    private void unbindWechat() {
        UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.relieving));
        UserApi.unbindWechat(AppPrefs.getToken(UserInfoActivity.this), new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int errno, Object data) {
                if (null != data) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        user.wechat = "";
                        ContentValues values = new ContentValues();
                        values.put("uwechat", "");
                        UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                        wechatTv.setText(getString(R.string.unbind));
                        wechatTv.setTextColor(getResources().getColor(R.color.color_999999));
                        // QQ may now be the only login left, so its row follows the rule in refreshUserInfo.
                        qqRl.setClickable(StringUtils.isEmptySequence(user.qq) || !StringUtils.isEmptySequence(user.phone));
                    }
                    if (response.notice != null) {
                        ToastUtils.showToast(UserInfoActivity.this, response.notice);
                    }
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Builds a new picker on each click, starting at the stored birthday or at 15 July 1990, and
     * saves the chosen day through UserApi.saveBirthday. The window's soft input mode is set first
     * so the keyboard stays hidden while the wheels show.
     */
    private void showBirthdayPicker() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 时间选择器
        Calendar selectedDate = Calendar.getInstance();
        if (user == null || StringUtils.isEmptySequence(user.bday)) {
            // Calendar months are zero-based, so 6 is July.
            selectedDate.set(1990, 6, 15);
        } else {
            // Parses the yyyy-MM-dd form that formatDate writes: 1990-07-15 gives 1990, 7 and 15,
            // and month 7 becomes Calendar index 6. If there are fewer than three parts or a part
            // is not a number, the catch leaves selectedDate at the current date.
            String[] birthday = user.bday.split("-");
            if (birthday.length > 0) {
                try {
                    int year = Integer.parseInt(birthday[0]);
                    int month = Integer.parseInt(birthday[1]);
                    int day = Integer.parseInt(birthday[2]);
                    // A month of 0 is kept as 0 instead of becoming -1.
                    month = month > 0 ? month - 1 : month;
                    selectedDate.set(year, month, day);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        //起始时间
        Calendar startDate = Calendar.getInstance();
        // Month index 1 is February, so the lower bound given to setRangeDate is 1 February 1917
        // and the upper bound is the current moment.
        startDate.set(1917, 1, 1);

        // The six setType flags choose which picker columns appear, and only the first three are
        // on. Outside taps do not cancel, so the custom finish and cancel buttons are the way out.
        timePicker = new TimePickerView.Builder(UserInfoActivity.this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen Date is formatted once into a final string, so the success callback
                // writes the same text to user.bday, column birthday and the label.
                final String selectedDate = formatDate(date);
                String token = AppPrefs.getToken(context);
                UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.setting));
                UserApi.saveBirthday(token, selectedDate, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int errno, Object data) {
                        if (null != data) {
                            UserResponse response = (UserResponse) data;
                            // On success dismissLoading is called here and again after the branch;
                            // a refused save only toasts the notice.
                            if (200 == response.status) {
                                user.bday = selectedDate;
                                ContentValues values = new ContentValues();
                                values.put("birthday", selectedDate);
                                UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                                UserSessionHelper.dismissLoading();
                                birthdayTv.setText(selectedDate);
                            } else if (response.notice != null) {
                                ToastUtils.showToast(context, response.notice);
                            }
                            UserSessionHelper.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
            }
        }).setLineSpacing(2.0F)
                .setTextColorCenter(Color.parseColor("#222222"))
                .setTextColorOut(Color.parseColor("#666666"))
                .setDate(selectedDate)
                .setRangeDate(startDate, Calendar.getInstance())
                .setLayoutRes(R.layout.ys_dialog_user_pickerview, new TimePickerLayoutListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own finish and cancel views. Finish calls
                        // submit() and then dismiss(); cancel only calls dismiss().
                        TextView finishTextView = (TextView) v.findViewById(R.id.tv_finish);
                        TextView cancelTextView = (TextView) v.findViewById(R.id.tv_cancel);
                        finishTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                timePicker.submit();
                                timePicker.dismiss();
                            }
                        });
                        cancelTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setOutSideCancelable(false)
                .setDividerColor(Color.parseColor("#E5E5E5"))
                .build();
        // The picker is shown as soon as it is built; nothing is saved until onTimeSelect runs.
        timePicker.show();
    }

    /**
     * The pattern pads month and day, so 5 March 2001 becomes 2001-03-05, the form that
     * showBirthdayPicker splits back on dashes. A new SimpleDateFormat is made on each call
     * because that class is not thread-safe.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Opens the nickname editor as a full-width sheet at the bottom with the keyboard raised. OK
     * trims the input, rejects an empty result with a toast, and otherwise saves through
     * UserApi.saveNickname into column unike.
     */
    private void showNicknameDialog() {
        final UserNicknameDialog dialog = new UserNicknameDialog(UserInfoActivity.this, R.style.dialog);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity, zero decor padding and a MATCH_PARENT width make the dialog span the
        // screen edge to edge; the brief and gender dialogs repeat this setup.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        // Prefills the current nickname with the cursor at its end when a user is stored. This
        // expects user.nickname to be non-null.
        if (user != null) {
            dialog.nicknameInput.setText(user.nickname);
            dialog.nicknameInput.setSelection(user.nickname.length());
        }
        // Focus is forced on the input so the keyboard request below has a focused target.
        dialog.nicknameInput.setFocusable(true);
        dialog.nicknameInput.setFocusableInTouchMode(true);
        dialog.nicknameInput.requestFocus();
        // Posted to the view's queue so the keyboard request runs after show() and requestFocus()
        // have taken effect; flag 1 is InputMethodManager.SHOW_IMPLICIT.
        dialog.nicknameInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(dialog.nicknameInput, 1);
            }
        });

        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before its text is read; the EditText object still holds
                // the entry, so reading it afterwards works.
                dialog.dismiss();
                final String nickname = dialog.nicknameInput.getText().toString().trim();
                if (StringUtils.isEmptySequence(nickname)) {
                    ToastUtils.showToast(context, getString(R.string.nickname_empty_error));
                } else {
                    String token = AppPrefs.getToken(context);
                    UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.setting));
                    UserApi.saveNickname(token, nickname, new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int errno, Object data) {
                            if (null != data) {
                                UserResponse response = (UserResponse) data;
                                // Only status 200 changes the user, the DAO row and the label; any
                                // other status leaves them as they were and toasts the notice when
                                // present.
                                if (200 == response.status) {
                                    user.nickname = nickname;
                                    ContentValues values = new ContentValues();
                                    values.put("unike", nickname);
                                    UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                                    nicknameTv.setText(nickname);
                                } else {
                                    if (response.notice != null) {
                                        ToastUtils.showToast(UserInfoActivity.this, response.notice);
                                    }
                                }
                                UserSessionHelper.dismissLoading();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context, getString(R.string.connect_error));
                            UserSessionHelper.dismissLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same sheet and keyboard setup as the nickname dialog, but prefills only a non-empty
     * brief and accepts an empty one: a trimmed empty brief is still saved and the label goes back
     * to the unwritten state.
     */
    private void showBriefDialog() {
        final UserBriefDialog dialog = new UserBriefDialog(this, R.style.dialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        if (user != null && !StringUtils.isEmptySequence(user.brief)) {
            dialog.briefEdit.setText(user.brief);
            dialog.briefEdit.setSelection(user.brief.length());
        }
        dialog.briefEdit.setFocusable(true);
        dialog.briefEdit.setFocusableInTouchMode(true);
        dialog.briefEdit.requestFocus();
        dialog.briefEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(dialog.briefEdit, 1);
            }
        });

        dialog.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final String brief = dialog.briefEdit.getText().toString().trim();
                String token = AppPrefs.getToken(context);
                UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.setting));
                UserApi.saveBrief(token, brief, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int errno, Object data) {
                        if (null != data) {
                            UserResponse response = (UserResponse) data;
                            // After a successful save the label picks written or unwritten from
                            // the saved text, using the same colours as refreshUserInfo.
                            if (200 == response.status) {
                                user.brief = brief;
                                ContentValues values = new ContentValues();
                                values.put("brief", brief);
                                UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                                UserSessionHelper.dismissLoading();

                                if (StringUtils.isEmptySequence(brief)) {
                                    briefTv.setText(getString(R.string.unwrite));
                                    briefTv.setTextColor(getResources().getColor(R.color.color_999999));
                                } else {
                                    briefTv.setText(getString(R.string.wrote));
                                    briefTv.setTextColor(getResources().getColor(R.color.color_ff9037));
                                }
                            } else {
                                if (response.notice != null) {
                                    ToastUtils.showToast(UserInfoActivity.this, response.notice);
                                }
                            }
                            UserSessionHelper.dismissLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, getString(R.string.connect_error));
                        UserSessionHelper.dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Marks the current choice with its icon, so gender 0 or an unknown value shows no mark.
     * Tapping man or woman closes the sheet and then calls updateGender with 1 or 2.
     */
    private void showGenderDialog() {
        final UserSexDialog dialog = new UserSexDialog(this, R.style.dialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        if (user != null && user.gender == 1) {
            dialog.manIcon.setVisibility(View.VISIBLE);
        } else if (user != null && user.gender == 2) {
            dialog.womanIcon.setVisibility(View.VISIBLE);
        }
        dialog.manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateGender(1);
            }
        });
        dialog.womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateGender(2);
            }
        });
        dialog.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the code from the gender sheet, which is 1 or 2. On status 200 it is stored in column
     * usex, and the label shows man for 1 and woman for any other value, which covers the only two
     * codes the sheet sends.
     */
    private void updateGender(final int gender) {
        UserApi.saveGender(AppPrefs.getToken(this), gender, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int errno, Object data) {
                if (null != data) {
                    UserResponse response = (UserResponse) data;
                    if (200 == response.status) {
                        user.gender = gender;
                        ContentValues values = new ContentValues();
                        values.put("usex", gender);
                        UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                        sexTv.setText(gender == 1 ? getString(R.string.man) : getString(R.string.woman));
                    } else {
                        if (response.notice != null) {
                            ToastUtils.showToast(context, response.notice);
                        }
                    }
                    UserSessionHelper.dismissLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(context, getString(R.string.connect_error));
                UserSessionHelper.dismissLoading();
            }
        });
    }

    /**
     * Uploads the file at the URI's path, and an empty path shows an error toast and sends
     * nothing. On status 200 the returned info.url becomes user.avatar and column uavatar and is
     * loaded into the photo view with the cached circle loader.
     */
    private void uploadAvatar(Uri uri) {
        String uploadPath = uri.getPath();
        if (StringUtils.isEmptySequence(uploadPath)) {
            ToastUtils.showToast(context, getString(R.string.photo_address_error));
        } else {
            String token = AppPrefs.getToken(context);
            UserSessionHelper.showLoading(UserInfoActivity.this, getString(R.string.setting));
            UserApi.uploadAvatar(context, token, uploadPath, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int errno, Object obj) {
                    if (null != obj) {
                        UserResponse response = (UserResponse) obj;
                        if (200 == response.status) {
                            UserResponse.DataEntity info = response.info;
                            user.avatar = info.url;
                            ContentValues values = new ContentValues();
                            values.put("uavatar", info.url);
                            UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
                            GlideLoader.loadCircleImage(UserInfoActivity.this, photoIv, Uri.parse(info.url), R.mipmap.ys_default_circle);
                        } else {
                            if (response.notice != null) {
                                ToastUtils.showToast(context, response.notice);
                            }
                        }
                        UserSessionHelper.dismissLoading();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, getString(R.string.connect_error));
                    UserSessionHelper.dismissLoading();
                }
            });
        }
    }

    /**
     * Each result is offered first to UMShareAPI, for the QQ and WeChat login, and then to
     * CameraIntentFactory, for image picking. The callback below connects the factory to this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        CameraIntentFactory.handleResult(new PickerCallback() {
            @Override
            public void onPicked(Uri uri) {
                // A picked image and a cropped image both go straight to uploadAvatar with the URI
                // they arrived with.
                uploadAvatar(uri);
            }

            @Override
            public void onCropped(Uri uri) {
                uploadAvatar(uri);
            }

            // Cancel and error callbacks are empty, so an abandoned pick leaves the avatar and the
            // indicator untouched.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {

            }

            // Lets the factory start a further activity with this activity as the receiver, so
            // that result also comes back through onActivityResult.
            @Override
            public void startForResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }

            @Override
            public ImageConfig getOptions() {
                // Returns the cameraConfig of the same CameraHelper that started the flow, so
                // result handling uses that helper's options.
                return photoPicker.cameraConfig;
            }
        }, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 retries the camera with the chooser's arguments once the first
        // permission is granted. A refusal or an empty result array shows the permission toast.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoPicker.startCamera(this,true,false,false,300, 300, 1, 1);
            } else {
                ToastUtils.showToast(this, getString(R.string.confirm_permission));
            }
        }
        if (requestCode == 11) {
            // The gallery needs storage, the second permission that CameraHelper requests.
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                photoPicker.startGallery(this,true,false,false,300, 300, 1, 1);
            } else {
                ToastUtils.showToast(this, getString(R.string.confirm_permission));
            }
        }
        // The base class still receives every permission result, including the two codes handled
        // above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Calls release on CameraIntentFactory and on this activity's UMShareAPI instance before the
     * base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        CameraIntentFactory.release();
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
