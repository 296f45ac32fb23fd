/*
 * Static helpers around the logged-in user: a loading dialog, third-party authorization, and
 * reading, refreshing and saving the user record held by UserInfoDao. A user counts as logged in
 * whenever the DAO returns a record, so the 205 branch of refreshUserInfo logs the user out by
 * deleting that record. saveUserInfo is where a login takes effect. After a successful write it
 * reports the device, stores the login type, posts LoginSuccessEvent, switches the push account
 * from the previous user to the new one, pauses uploads, and refreshes the red-dot flags and user
 * state.
 */
package com.km.video.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.eventbus.LoginSuccessEvent;
import com.km.video.eventbus.OwnRedEvent;
import com.km.video.api.ApiRequests;
import com.km.video.api.UserApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.upload.VideoUploadManager;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.LoadingDialogHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * 用户session存储帮助类
 */

public class UserSessionHelper {

    public static String loginTypePhone = "phone";
    public static String loginTypeWechat = "wechat";
    public static String loginTypeQq = "qq";

    /**
     * 显示登录/注册等加载Dialog
     * @param activity activity
     */
    public static void showLoading(Activity activity,String str) {
        // Shows only when no dialog is showing; any exception is logged and swallowed.
        try {
            if (activity != null && !LoadingDialogHelper.isShowing()) {
                LoadingDialogHelper.show(activity, str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消除登录/注册等加载Dialog
     */
    public static void dismissLoading() {
        try {
            if (LoadingDialogHelper.isShowing()) {
                LoadingDialogHelper.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void thirdPartyLogin(Activity activity,SHARE_MEDIA media,UMAuthListener authListener){
        // Checks run in order: network first, then whether the client app is installed; either
        // failure shows a toast and returns.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.network_error));
            return;
        }
        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        if (!umShareAPI.isInstall(activity, media)) {
            // Any media other than QQ gets the WeChat client wording.
            ToastUtils.showToast(activity, "请先安装" + (media == SHARE_MEDIA.QQ ? "QQ客户端" : "微信客户端"));
            return;
        }
        // An existing authorization is deleted before getPlatformInfo, so the request starts from
        // a fresh authorization.
        if (umShareAPI.isAuthorize(activity, media)) {
            umShareAPI.deleteOauth(activity, media, null);
        }
        umShareAPI.getPlatformInfo(activity, media, authListener);
        LogUtils.log("三方登录");
    }

    /**
     * 判断用户是否已经登录
     *
     * @param context context
     * @return true: 已经登录 false: 未登录
     */
    public static boolean isLoggedIn(Context context) {
        return UserInfoDao.getInstance(context).getUserInfo() != null;
    }

    /**
     * 获取以存储的用户信息
     *
     * @return user info
     */
    public static UserInfoEntity getUserInfo(Context context) {
        return UserInfoDao.getInstance(context).getUserInfo();
    }


    /**
     * 刷新用户信息info
     */
    public static void refreshUserInfo(final Context context) {
        if (isLoggedIn(context)) {
            // Only runs when a user is stored; the token comes from preferences, not from the
            // stored record.
            UserApi.getUserInfo(AppPrefs.getToken(context), new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int i, Object o) {
                    if (o == null) return;
                    UserResponse response = (UserResponse) o;
                    if (response == null) return;
                    // Status 200 saves the returned user with the preference token added, and 205
                    // deletes the stored user; any other status, or an error, leaves the record as
                    // it is.
                    if (200 == response.status) {
                        if (response.info != null && response.info.user != null) {
                            UserInfoEntity info = response.info.user;
                            info.token = AppPrefs.getToken(context);
                            UserInfoDao.getInstance(context).saveUserInfo(info);
                        }
                    } else if (205 == response.status) {
                        //移除用户数据
                        UserInfoEntity info = getUserInfo(context);
                        if (info != null) {
                            UserInfoDao.getInstance(context).deleteUserInfo(info.id);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 存储用户信息
     *
     * @param info 用户信息
     * @return 是否保存成功
     */
    public static boolean saveUserInfo(final UserInfoEntity info) {
        if (info == null) return false;
        ContentValues values = new ContentValues();
        values.put("uid", info.id);
        values.put("uavatar", info.avatar);
        values.put("utype", info.type);
        values.put("uqq", info.qq);
        values.put("uwechat", info.wechat);
        values.put("token", info.token);
        // Creation time is the current time in milliseconds, stored as a string.
        values.put("ucdate", System.currentTimeMillis() + "");
        values.put("utel", info.phone);
        values.put("usex", info.gender);
        values.put("birthday", info.bday);
        values.put("unike", info.nickname);
        values.put("brief", info.brief);
        values.put("reg_type", info.reg_type);
        values.put("pro_num", info.pro_num);
        values.put("fans", info.fans);
        values.put("follows", info.follows);
        values.put("pgname_id", info.pgname_id);
        values.put("level", info.level);
        values.put("level_icon", info.level_icon);
        values.put("money", info.money);
        values.put("kds_coin", info.kds_coin);

        // The previous user is read before the write so it can still be compared after the new
        // record is saved.
        UserInfoEntity lastEntity = null;
        if (isLoggedIn(KmApplicationLike.mContext)) {
            lastEntity = getUserInfo(KmApplicationLike.mContext);
        }

        boolean result = UserInfoDao.getInstance(KmApplicationLike.mContext).saveContentValues(values);
        // All side effects below happen only when the DAO write succeeded; otherwise false is
        // returned and nothing else is done.
        if (result) {
            LogUtils.log("info", "登录成功： " + info.toString());
            UserApi.recordDevice(AppPrefs.getToken(KmApplicationLike.mContext), DeviceInfo.getDeviceId2(KmApplicationLike.mContext), info.type, null);
            AppPrefs.setLastLoginType(KmApplicationLike.mContext, info.type);
            EventBus.getDefault().post(new LoginSuccessEvent());

            // Example: previous id 5 and new id 8 delete record 5, unset push account "5" and set
            // "8". With the same id, the record is kept but the account is unset and set again. A
            // previous id of -1 skips the unset.
            if (null != lastEntity) {
                if (lastEntity.id != info.id) {
                    UserInfoDao.getInstance(KmApplicationLike.mContext).deleteUserInfo(lastEntity.id);
                }
                String lastUid = String.valueOf(lastEntity.id);
                if (!"-1".equals(lastUid)) {
                    MiPushClient.unsetUserAccount(KmApplicationLike.mContext, lastUid, null);
                }
            }
            MiPushClient.setUserAccount(KmApplicationLike.mContext, String.valueOf(info.id), null);
            // Runs on every successful save, including a re-save of the same user.
            VideoUploadManager.getInstance().pauseAll();
            AppPrefs.saveUserId(KmApplicationLike.mContext);
            refreshRedDot();
            ApiRequests.refreshUserState();
        }
        return result;
    }

    /**
     * 获取登录用户我的信息页面红点
     */
    public static void refreshRedDot() {
        UserApi.getRedDot(AppPrefs.getToken(KmApplicationLike.mContext), new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int i, Object o) {
                // Casts the result directly to UserResponse; the flags are updated and OwnRedEvent
                // is posted only when info is present, and each flag is true when its value is
                // "1".
                UserResponse.DataEntity dataInfo = ((UserResponse) o).info;
                if (dataInfo != null) {
                    AppPrefs.setMyMessageRed(KmApplicationLike.mContext, "1".equals(dataInfo.message));
                    AppPrefs.setFeedbackRed(KmApplicationLike.mContext, "1".equals(dataInfo.feedback));
                    AppPrefs.setKdsCoinRed("1".equals(dataInfo.coinRed));
                    EventBus.getDefault().post(new OwnRedEvent());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }
        });
    }
}
