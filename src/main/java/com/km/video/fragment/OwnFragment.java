/*
 * Builds the "me" tab screen, which shows the signed-in user's profile or a sign-in prompt, a set
 * of entry rows and small red badge dots. refreshUserInfo runs on resume and whenever the fragment
 * is un-hidden. It reloads the cached user from UserSessionHelper, fills the header and calls
 * refreshRedDots, which sets each badge from AppPrefs flags. It also recomputes hasRedDot, which
 * every click event then uses to pick its tracking text. Badge state also changes through
 * EventBus: a RefreshEvent triggers a network fetch of the message badge, and a RedEvent sets the
 * coin badge. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.km.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.constants.AppConstants;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.eventbus.OwnRedEvent;
import com.km.video.eventbus.RedEvent;
import com.km.video.eventbus.RefreshEvent;
import com.km.video.base.BaseFragment;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.GuidePopupHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.UserApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.WarningDialog;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我Fragment.
 */
public class OwnFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout recordLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout joinLayout;
    private LinearLayout unloginLayout;
    private RelativeLayout loginLayout;
    private TextView nicknameText;
    private ImageView photoImage;
    private TextView messageText;
    private TextView uploadText;
    private TextView productionText;
    private TextView walletText;
    private ImageView uploadImage;
    private TextView workStationText;
    private TextView loginText;
    private TextView followsText;
    private TextView fansText;
    private TextView briefText;
    private LinearLayout operationLayout;
    private RelativeLayout kdsCoinsLayout;
    private View messageDot;
    private View feedbackDot;
    private View kdsCoinsDot;
    private View settingDot;
    private RelativeLayout interestLayout;
    /**
     * User loaded by the latest refreshUserInfo; null means nobody is signed in, and the nickname
     * and avatar click branches read pgname_id from it.
     */
    private UserInfoEntity userInfo;
    /**
     * True when at least one of the four badge flags was set at the last refreshUserInfo. Each
     * tracked click uses it to choose between the "with red" and "without red" format strings.
     */
    private boolean hasRedDot;
    private ImageView levelIcon;
    /**
     * Inflated guide overlay; it is only assigned the first time the guide is shown.
     */
    private View guideView;
    private TextView feedbackKdsCoinsText;
    /**
     * Popup holding the guide overlay; it stays null unless showOwnGuide actually displayed it,
     * and dismissGuide resets it to null.
     */
    private PopupWindow popupWindow = null;

    /**
     * Creates the fragment with an empty arguments bundle, so any later getArguments() call
     * returns a bundle rather than null.
     */
    public static OwnFragment newInstance() {
        OwnFragment fragment = new OwnFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and unregistration in onDestroy, so the two @Subscribe
        // handlers receive events for the fragment's whole lifetime, including while it is hidden
        // or paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_main_own;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the session each time the fragment comes back to the foreground, so returning
        // from login, settings or profile editing shows current data and badges.
        refreshUserInfo();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is switched with show/hide instead of being replaced, onResume does
        // not fire again, so becoming visible has to trigger the refresh here.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUserInfo();
        }
    }

    /**
     * Looks up every view once; refreshUserInfo, refreshRedDots, the event handlers and afterViews
     * all rely on these fields being non-null afterwards.
     */
    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        messageDot = findView(R.id.own_message_dot_view);
        feedbackDot = findView(R.id.own_feedback_dot_view);

        recordLayout = (RelativeLayout) findView(R.id.own_record_rl);
        favoriteLayout = (RelativeLayout) findView(R.id.own_favorite_video_rl);
        feedbackLayout = (RelativeLayout) findView(R.id.own_feedback_rl);
        settingLayout = (RelativeLayout) findView(R.id.own_setting_rl);
        inviteLayout = (RelativeLayout) findView(R.id.own_invite_rl);
        joinLayout = (RelativeLayout) findView(R.id.own_join_rl);
        kdsCoinsLayout = (RelativeLayout) findView(R.id.own_make_kds_coins_rl);
        interestLayout = (RelativeLayout) findView(R.id.own_interest_rl);

        nicknameText = (TextView) findView(R.id.own_nickname_tv);
        followsText = (TextView) findView(R.id.own_follows_tv);
        fansText = (TextView) findView(R.id.own_fans_tv);
        workStationText = (TextView) findView(R.id.own_work_station_tv);
        briefText = (TextView) findView(R.id.own_brief_tv);
        unloginLayout = (LinearLayout) findView(R.id.own_unlogin_ll);
        loginLayout = (RelativeLayout) findView(R.id.own_login_rl);
        photoImage = (ImageView) findView(R.id.own_photo_iv);
        operationLayout = (LinearLayout) findView(R.id.own_operation_ll);
        messageText = (TextView) findView(R.id.own_message_tv);
        uploadText = (TextView) findView(R.id.own_upload_tv);
        productionText = (TextView) findView(R.id.own_production_tv);
        walletText = (TextView) findView(R.id.own_wallet_tv);
        uploadImage = (ImageView) findView(R.id.own_upload_iv);
        loginText = (TextView) findView(R.id.own_login_tv);
        levelIcon = (ImageView) findView(R.id.own_level_iv);
        feedbackKdsCoinsText = (TextView) findView(R.id.own_feedback_kds_coins_tv);

        kdsCoinsDot = findView(R.id.own_make_kds_coins_dot_view);
        settingDot = findView(R.id.own_setting_dot);
        // The upload-reward image is shown or hidden from a stored preference, and that is decided
        // only once here.
        if (AppPrefs.isUploadImageShow()) {
            uploadImage.setVisibility(View.VISIBLE);
        } else {
            uploadImage.setVisibility(View.GONE);
        }
        //用户指引
        showOwnGuide(getActivity());

        //意见反馈给KDS币显示
        String feedbackCoins = AppPrefs.getOwnFeedbackAddCoin();
        // An empty or null stored value hides the feedback reward label; otherwise the stored text
        // is shown as it is.
        if (TextUtils.isEmpty(feedbackCoins)) {
            feedbackKdsCoinsText.setVisibility(View.GONE);
        } else {
            feedbackKdsCoinsText.setVisibility(View.VISIBLE);
            feedbackKdsCoinsText.setText(feedbackCoins);
        }
    }

    /**
     * Shows the one-time guide overlay over the coin row. The shown flag is written before the
     * popup appears, so the guide is not offered again even if this attempt fails.
     */
    public void showOwnGuide(final Activity activity) {
        final boolean isGuideOwnShown = AppPrefs.isGuideOwnShown(activity);
        if (!isGuideOwnShown) {
            guideView = LayoutInflater.from(activity).inflate(R.layout.ys_custom_own_guide, null);
            AppPrefs.setGuideOwnShown(activity, true);
            // Positioning is deferred through post so that the screen coordinates of
            // kdsCoinsLayout are read later, not during initViews. When the row's Y is below 150
            // px, the default positions in the guide layout are kept.
            guideView.post(new Runnable() {
                @Override
                public void run() {
                    int[] local = new int[2];
                    kdsCoinsLayout.getLocationOnScreen(local);//获取在屏幕上的绝对坐标
                    final int kdsY = local[1];//获取Y坐标
                    if (kdsY >= 150) {
                        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (ImmersiveUtils.hasNavigationBar(activity)) {
                            int navigationBarHeight = ImmersiveUtils.getNavigationBarHeight(activity);
                            lParams.bottomMargin = navigationBarHeight;
                        }
                        View rlot_info2 = guideView.findViewById(R.id.main_guide_own_kdscoin_rlyt);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlot_info2.getLayoutParams();
                        // Aligns the guide's coin panel with the row's absolute Y. For example, if
                        // kdsY is 600, the panel's top margin becomes 600.
                        layoutParams.topMargin = kdsY;
                        rlot_info2.setLayoutParams(layoutParams);

                        View own_guide_icon = guideView.findViewById(R.id.own_guide_icon);
                        RelativeLayout.LayoutParams iconParentParams = (RelativeLayout.LayoutParams) own_guide_icon.getLayoutParams();
                        // Puts the guide icon 100 dp above the row. For example, with kdsY 600 and
                        // 100 dp converting to 300 px on a density-3 screen, the top margin is
                        // 300.
                        iconParentParams.topMargin = kdsY - ScreenUtils.dpToPx(KmApplicationLike.mContext, 100);
                        own_guide_icon.setLayoutParams(iconParentParams);
                    }
                }
            });
            // The popup is created right away, while the repositioning above only runs when the
            // posted task executes.
            popupWindow = GuidePopupHelper.showPopupFromView(activity, guideView);
        }
    }

    /**
     * Safe to call more than once: after the first dismissal the field is null and nothing
     * happens. Any exception from dismiss is caught and printed instead of being thrown.
     */
    public void dismissGuide() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 刷新小红点
     */
    private void refreshRedDots() {
        // Each badge's visibility mirrors its stored flag. The version and coin flags are read
        // through the application context or with no context, while the message and feedback flags
        // use the hosting activity.
        boolean isMyVersionRed = AppPrefs.isMyVersionUpdateRed(KmApplicationLike.mContext);
        if (isMyVersionRed) {
            settingDot.setVisibility(View.VISIBLE);
        } else {
            settingDot.setVisibility(View.GONE);
        }
        //KDS币
        boolean isKdsRed = AppPrefs.isKdsCoinRed();
        if (isKdsRed) {
            kdsCoinsDot.setVisibility(View.VISIBLE);
        } else {
            kdsCoinsDot.setVisibility(View.GONE);
        }
        //我的消息
        boolean isMyMessageRed = AppPrefs.isMyMessageRed(getActivity());
        if (isMyMessageRed) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
        //意见反馈
        boolean isFeedback = AppPrefs.isFeedbackRed(getActivity());
        if (isFeedback) {
            feedbackDot.setVisibility(View.VISIBLE);
        } else {
            feedbackDot.setVisibility(View.GONE);
        }
        // Always tells other subscribers that the badges were re-evaluated, even when every dot is
        // now hidden.
        EventBus.getDefault().post(new OwnRedEvent());
    }

    @Override
    public void afterViews() {
        // Every clickable element goes to the single onClick below, which tells them apart by view
        // id.
        photoImage.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        kdsCoinsLayout.setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        messageText.setOnClickListener(this);
        uploadText.setOnClickListener(this);
        productionText.setOnClickListener(this);
        walletText.setOnClickListener(this);
        uploadImage.setOnClickListener(this);

        workStationText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        followsText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        briefText.setOnClickListener(this);
        levelIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Resource id of an extra state-tracking string. It stays 0 for branches that do not set
        // one, and only a positive value sends the extra event at the end.
        int stateId = 0;
        // Clicks rejected by ClickThrottle are dropped completely, including every navigation and
        // tracking call below.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.own_photo_iv://头像
                // Every "format" string used in this switch gets the clicked item's label through
                // String.format, with the template chosen by hasRedDot.
                String avatarMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(avatarMsg, getString(R.string.avatar))).send();
                stateId = R.string.km_statisc_main_own_avtor_click;
                // 点击头像继续按昵称点击处理
            case R.id.own_nickname_tv://昵称
                // The avatar case falls through to here, so an avatar tap sends two click events.
                // When pgname_id is present, the avatar's stateId is also replaced by the nickname
                // one before the final event is sent. With an empty pgname_id, no page opens and
                // the existing stateId is kept.
                if (!StringUtils.isEmptySequence(userInfo.pgname_id)) {
                    stateId = R.string.km_statisc_main_own_nickname_click;
                    Navigator.openTopicOrPersonalPage(getActivity(), userInfo.pgname_id, "pub_account", "");
                }
                String nickMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(nickMsg, getString(R.string.nickname))).send();
                break;
            case R.id.own_record_rl: // 最近播放
                String recordMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                Navigator.openPlayRecord(getActivity(), "getPlay");
                StatisticReporter.recordOwn(getActivity(), getString(R.string.playing_record));
                EventTracker.clickEvent().setEvent(String.format(recordMsg, getString(R.string.play_record))).send();
                break;
            case R.id.own_favorite_video_rl://我的收藏
                String favMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                Navigator.openPlayRecord(getActivity(), "getFav");
                StatisticReporter.recordOwn(getActivity(), getString(R.string.fav_video));
                EventTracker.clickEvent().setEvent(String.format(favMsg, getString(R.string.my_collect))).send();
                break;
            case R.id.own_make_kds_coins_rl://赚取KDS币
                StatisticReporter.recordOwn(getActivity(), getString(R.string.earn_kds_coin));
                Navigator.openEarnCoin(getActivity());
                String kdsMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(kdsMsg, getString(R.string.earn_kds_coin))).send();
                break;
            case R.id.own_interest_rl://选择兴趣
                // The argument 2 is passed to openSelectInterest as given; no tracking event is
                // sent for this row.
                Navigator.openSelectInterest(getActivity(), 2);
                break;
            case R.id.own_invite_rl://邀请好友
                Navigator.openWebPage(getActivity(), "http://app.example/html/share.html");
                StatisticReporter.recordOwn(getActivity(), getString(R.string.invite_friend));
                String inviteMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(inviteMsg, getString(R.string.invite_friend))).send();
                break;
            case R.id.own_join_rl://加入粉丝群
                joinFansGroup();
                String joinMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(joinMsg, getString(R.string.join_fans_group))).send();
                break;
            case R.id.own_feedback_rl://意见反馈
                // The feedback badge flag is cleared before navigating. The dot itself only
                // disappears at the next refreshRedDots, which runs when this fragment resumes.
                AppPrefs.setFeedbackRed(getActivity(), false);
                Navigator.openFeedbackSuggest(getActivity());
                StatisticReporter.recordOwn(getActivity(), getString(R.string.feedback));
                String feedbackMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(feedbackMsg, getString(R.string.feedback))).send();
                break;
            case R.id.own_setting_rl://设置
                Navigator.openSettings(getActivity());
                StatisticReporter.recordTotal(getActivity(), getString(R.string.setting_page));
                StatisticReporter.recordOwn(getActivity(), getString(R.string.set));
                String setMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(setMsg, getString(R.string.set))).send();
                break;
            case R.id.own_upload_iv://上传视频送KDS币点击
                StatisticReporter.recordOwn(getActivity(), getString(R.string.upload_to_get_reward));
                // Instead of navigating straight away, this opens a confirm dialog; only the
                // confirm button opens the upload screen, and cancel does nothing.
                new WarningDialog(activity).setContent(getString(R.string.upload_to_get_reward_hint)).setLeftText(getString(R.string.dialog_cancel)).setRightText(getString(R.string.upload_video)).setListener(new WarningDialog.WarningListener() { // 去上传
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        Navigator.openUploadVideo(getActivity());
                    }
                }).show();
                break;
            case R.id.own_upload_tv://上传视频
                Navigator.openUploadVideo(getActivity());
                String uploadMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(uploadMsg, getString(R.string.upload_video))).send();
                break;
            case R.id.own_production_tv://我的作品
                Navigator.openAlbumOwnListGate(getActivity());
                String divMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(divMsg, getString(R.string.my_production))).send();
                break;
            case R.id.own_wallet_tv://我的钱包
                StatisticReporter.recordOwn(getActivity(), getString(R.string.my_wallet));
                Navigator.openWallet(getActivity());
                String walletMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(walletMsg, getString(R.string.my_wallet))).send();
                break;
            case R.id.own_work_station_tv://工作台
                Navigator.openWebPage(getActivity(), "http://app.example/app/html/ugc/?ctl=workdesk");
                String workMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(workMsg, getString(R.string.my_work_station))).send();
                break;
            case R.id.own_login_tv://登录
                // The login branch sends no tracking event and leaves stateId at 0.
                Navigator.openLogin(activity);
                break;
            // The follows, fans and level branches set a stateId, so each sends a second, fixed
            // tracking event after the switch. The fans branch only tracks and does not navigate.
            case R.id.own_follows_tv:// 我的关注
                Navigator.openMyFollow(getActivity());
                String followMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(followMsg, getString(R.string.main_fav_follow))).send();
                stateId = R.string.km_statisc_main_own_follows_click;
                break;
            case R.id.own_fans_tv:// 我的粉丝
                String fansMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(fansMsg, getString(R.string.fans))).send();
                stateId = R.string.km_statisc_main_own_fans_click;
                break;
            case R.id.own_brief_tv://个性签名
                // The signature row opens the profile editor and records a total statistic, but
                // sends no click event.
                Navigator.openUserInfo(getActivity());
                StatisticReporter.recordTotal(getActivity(), getString(R.string.personal_info));
                break;
            case R.id.own_level_iv://等级
                StatisticReporter.recordOwn(getActivity(), getString(R.string.level));
                Navigator.openMyGrade(getActivity());
                String levelMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(levelMsg, getString(R.string.level))).send();
                stateId = R.string.km_statisc_main_own_lvicon_click;
                break;
            case R.id.own_message_tv://我的消息
                Navigator.openWebPage(getActivity(), "http://app.example/app/html/message/index.php?ctl=messageNew&act=index");
                StatisticReporter.recordTotal(getActivity(), getString(R.string.my_message));
                StatisticReporter.recordOwn(getActivity(), getString(R.string.my_message));
                String msgMsg = hasRedDot ? activity.getString(R.string.km_statisc_withred_own_click) : activity.getString(R.string.km_statisc_withoutred_own_click);
                EventTracker.clickEvent().setEvent(String.format(msgMsg, getString(R.string.my_message))).send();
                break;
        }
        // Sends the extra state event for branches that set one: avatar or nickname, follows, fans
        // and level.
        if (stateId > 0) {
            String stateString = getString(stateId);
            EventTracker.clickEvent().setEvent(stateString).send();
        }
    }


    /**
     * 加入粉絲群
     */
    private void joinFansGroup() {
        // Navigator.openQqScan returns false when it could not open, and in that case a hint toast
        // is shown instead.
        boolean isOpenQq = Navigator.openQqScan(getActivity(), AppConstants.wechatAppSecret);
        if (!isOpenQq) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.join_fans_group_hint));
        }
    }

    /**
     * 更新用戶信息
     */
    private void refreshUserInfo() {
        // The cached user decides which of the two header layouts is shown; nothing here calls the
        // network.
        userInfo = UserSessionHelper.getUserInfo(getActivity());
        if (userInfo == null) {
            // When no one is signed in, the work-station entry is hidden along with the profile
            // header.
            unloginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            workStationText.setVisibility(View.GONE);
        } else {
            unloginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);// 用户信息layout
            // When signed in, the operation row is anchored below the profile layout. The rule is
            // added again on every refresh, which does no harm because it sets the same anchor
            // each time.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operationLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.own_login_rl);
            operationLayout.setLayoutParams(layoutParams);

            //头像
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                LogUtils.debug("xyc", "avatar" + userInfo.avatar);
                GlideLoader.loadCircleImageNoCache(getActivity(), photoImage, Uri.parse(userInfo.avatar), R.mipmap.ys_my_image_default);
            } else {
                GlideLoader.loadResource(getActivity(), photoImage, R.mipmap.ys_my_image_default);
            }
            // The nickname is passed through StringUtils.truncate with a limit of 15 before
            // display.
            String nickName = StringUtils.truncate(userInfo.nickname, 15);
            nicknameText.setText(nickName);

            // The level icon is only shown when the user has an icon URL; it may be a still image
            // or an animation.
            if (!TextUtils.isEmpty(userInfo.level_icon)) {
                GlideLoader.loadImageOrGif(activity, levelIcon, Uri.parse(userInfo.level_icon));
                levelIcon.setVisibility(View.VISIBLE);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            workStationText.setVisibility(View.VISIBLE);
            // 关注
            followsText.setText(getString(R.string.main_tab_fav) + " " + userInfo.follows);
            // 粉丝
            fansText.setText(getString(R.string.fans) + " " + userInfo.fans);

            // 个性签名
            if (StringUtils.isEmptySequence(userInfo.brief)) {
                // An empty signature falls back to a fixed string resource.
                briefText.setText(R.string.miao);
            } else {
                briefText.setText(userInfo.brief);
            }
        }
        // Runs in both the signed-in and signed-out cases, so the badges are refreshed whatever
        // the sign-in state.
        refreshRedDots();
        // The four flags are read again to derive hasRedDot. For example, if only the coin flag is
        // true, hasRedDot is true and later clicks use the "with red" format.
        boolean isMyVersionRed = AppPrefs.isMyVersionUpdateRed(KmApplicationLike.mContext);
        boolean isMyMessageRed = AppPrefs.isMyMessageRed(KmApplicationLike.mContext);
        boolean isFeedback = AppPrefs.isFeedbackRed(KmApplicationLike.mContext);
        boolean isKdsRed = AppPrefs.isKdsCoinRed();
        if (isMyVersionRed || isMyMessageRed || isFeedback || isKdsRed) {
            hasRedDot = true;
        } else {
            hasRedDot = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started, so each visible stretch is recorded as
        // one page view.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }


    /**
     * 刷新回调Event接收.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Acts only on refresh events that match this fragment according to
        // RefreshEvent.isRefresh(this); other refresh events are ignored.
        if (refreshEvent != null && refreshEvent.isRefresh(this)) {
            fetchRedDotStatus();
        }
    }

    /**
     * 取红点状态.
     */
    private void fetchRedDotStatus() {
        // The stored token is sent with the badge request. The response's message field equal to
        // "1" turns the message badge on, and any other value turns it off.
        String token = AppPrefs.getToken(KmApplicationLike.mContext);
        UserApi.getRedDot(token, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object response) {
                UserResponse userResponse = (UserResponse) response;
                UserResponse.DataEntity result = userResponse.info;
                // A missing info block leaves both the stored flag and the dot unchanged.
                if (result != null) {
                    AppPrefs.setMyMessageRed(KmApplicationLike.mContext, "1".equals(result.message));
                    // The dot is set from the flag just stored. The stored flag also feeds
                    // hasRedDot at the next refreshUserInfo.
                    messageDot.setVisibility(AppPrefs.isMyMessageRed(KmApplicationLike.mContext) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request only prints the stack trace; the badge keeps its previous
                // state.
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before posting, so this fragment does not receive its own RedEvent. Other
        // subscribers still get a request to show the red badge.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new RedEvent(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedEvent event) {
        LogUtils.info("xxxxx", "收到刷新我小红点......");
        // The coin flag is stored even when kdsCoinsDot is still null, so the next refreshRedDots
        // shows the new state after the views exist.
        AppPrefs.setKdsCoinRed(event.showRed);
        if (kdsCoinsDot != null) {
            if (event.showRed) {
                kdsCoinsDot.setVisibility(View.VISIBLE);
                // OwnRedEvent is posted only when the coin badge turns on; hiding it sends
                // nothing.
                EventBus.getDefault().post(new OwnRedEvent());
            } else {
                kdsCoinsDot.setVisibility(View.GONE);
            }
        }
    }

}
