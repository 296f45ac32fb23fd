/*
 * Builds Intents for the app's screens and starts them, mostly by filling in extras. Gate methods
 * read the stored session with UserSessionHelper.getUserInfo and check, in a fixed order, for a
 * login, then a bound phone, then authorization or upload permission. When a check fails, the gate
 * starts login or phone binding for a result, using one of the request-code constants. The calling
 * activity passes the returned codes to handleGateResult, which reads the session again and
 * resumes the chain that matches the code. Login mode comes from the last login type in AppPrefs,
 * and all web pages go through openWebPage.
 */
package com.km.video.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.km.video.R;
import com.km.video.activity.AboutUsActivity;
import com.km.video.activity.AddBankCardActivity;
import com.km.video.activity.AddFollowActivity;
import com.km.video.activity.AlbumDetailActivity;
import com.km.video.activity.AllReplayActivity;
import com.km.video.activity.CreateAlbumActivity;
import com.km.video.activity.DetailsPlayerActivity;
import com.km.video.activity.EarnKdsCoinActivity;
import com.km.video.activity.FeedbackActivity;
import com.km.video.activity.FindPasswordActivity;
import com.km.video.activity.GuideActivity;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.KmWebShowActivity;
import com.km.video.activity.KmWebZoomShowActivity;
import com.km.video.activity.LeaveMessageActivity;
import com.km.video.activity.LocalVideosActivity;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.MoneyDetailActivity;
import com.km.video.activity.MyFollowActivity;
import com.km.video.activity.MyGradeActivity;
import com.km.video.activity.NewMovieActivity;
import com.km.video.activity.PersonalActivity;
import com.km.video.activity.PlayRecordAndCollectActivity;
import com.km.video.activity.PrivateMessageActivity;
import com.km.video.activity.RankActivity;
import com.km.video.activity.SearchActivity;
import com.km.video.activity.SearchResultActivity;
import com.km.video.activity.SelectBankActivity;
import com.km.video.activity.SelectInterestActivity;
import com.km.video.activity.SetNickNameActivity;
import com.km.video.activity.SetOldPhoneActivity;
import com.km.video.activity.SetPasswordActivity;
import com.km.video.activity.SettingActivity;
import com.km.video.activity.ShowPhotoActivity;
import com.km.video.activity.SpecialLongActivity;
import com.km.video.activity.SpecialShortActivity;
import com.km.video.activity.SpecialTopicDetailActivity;
import com.km.video.activity.SpeedMovieActivity;
import com.km.video.activity.TopicActivity;
import com.km.video.activity.UpdatePasswordActivity;
import com.km.video.activity.UpdatePhoneActivity;
import com.km.video.activity.UserInfoActivity;
import com.km.video.activity.WalletActivity;
import com.km.video.activity.WithdrawCashActivity;
import com.km.video.activity.WithdrawResultActivity;
import com.km.video.activity.WorthMoreActivity;
import com.km.video.activity.upload.AlbumOwnListActivity;
import com.km.video.activity.upload.AlbumProductsActivity;
import com.km.video.activity.upload.ModifyVideoActivity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.utils.TransitionLauncher;

/**
 * activity之间的跳转
 */
public class Navigator {

    /**
     * Request codes form a chain starting at 1, each one more than the one before: REQUEST_LOGIN
     * is 1, REQUEST_BIND_PHONE_UPLOAD is 3 and REQUEST_LOGIN_USER_INFO is 13. The gates pass them
     * to startActivityForResult and handleGateResult compares against them, so each value must
     * stay unique.
     */
    public static final int REQUEST_LOGIN = 1;
    /**
     * Each code is derived from the previous one, so inserting a line in the middle shifts every
     * later value.
     */
    public static final int REQUEST_LOGIN_ALBUM = REQUEST_LOGIN + 1;
    public static final int REQUEST_BIND_PHONE_UPLOAD = REQUEST_LOGIN_ALBUM + 1;
    public static final int REQUEST_BIND_PHONE_ALBUM = REQUEST_BIND_PHONE_UPLOAD + 1;
    public static final int REQUEST_AUTH_ALBUM = REQUEST_BIND_PHONE_ALBUM + 1;
    public static final int REQUEST_LOGIN_PLAY = REQUEST_AUTH_ALBUM + 1;
    public static final int REQUEST_LOGIN_WALLET = REQUEST_LOGIN_PLAY + 1;
    public static final int REQUEST_LOGIN_WITHDRAW = REQUEST_LOGIN_WALLET + 1;
    public static final int REQUEST_BIND_PHONE_WITHDRAW = REQUEST_LOGIN_WITHDRAW + 1;
    public static final int REQUEST_LOGIN_GRADE = REQUEST_BIND_PHONE_WITHDRAW + 1;
    public static final int REQUEST_BIND_PHONE_GRADE = REQUEST_LOGIN_GRADE + 1;
    public static final int REQUEST_BIND_PHONE_EDIT = REQUEST_BIND_PHONE_GRADE + 1;
    public static final int REQUEST_LOGIN_USER_INFO = REQUEST_BIND_PHONE_EDIT + 1;

    /**
     * Picks the login mode from the last stored login type. If none is stored (empty), it uses
     * type 2 with the phone-number statistic label. Anything stored gives type 1 with the account
     * label. The context must be an Activity, because it is cast after the start to set the
     * animation.
     */
    public static void openLogin(Context context) {
        String type = AppPrefs.getLastLoginType(context);
        if (StringUtils.isEmptySequence(type)) {
            startLoginWithType(context, 2);
            StatisticReporter.recordTotal(context, "手机号登录");
        } else {
            startLoginWithType(context, 1);
            StatisticReporter.recordTotal(context, "账号登录");
        }
        ((Activity) context).overridePendingTransition(R.anim.ys_bottom_half_in, 0);
    }

    /**
     * Plain start of LoginActivity with the given 'type' extra; unlike openLogin it records no
     * statistic and sets no animation.
     */
    public static void startLoginWithType(Context context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Uses the same type choice as openLogin, but starts for a result so the caller's
     * onActivityResult receives requestCode; every gate uses this and later hands the result to
     * handleGateResult.
     */
    public static void startLoginForResult(Activity activity, int requestCode) {
        String type = AppPrefs.getLastLoginType(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        if (StringUtils.isEmptySequence(type)) {
            intent.putExtra("type", 2);
            StatisticReporter.recordTotal(activity, "手机号登录");
        } else {
            intent.putExtra("type", 1);
            StatisticReporter.recordTotal(activity, "账号登录");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSetPassword(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        context.startActivity(intent);
    }

    public static void openSetNickName(Context context) {
        Intent intent = new Intent(context, SetNickNameActivity.class);
        context.startActivity(intent);
    }

    public static void openFindPassword(Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * operateType and phone are passed on as is under 'type' and 'phone'; a null phone becomes a
     * null extra.
     */
    public static void openUpdatePassword(Context context, int operateType, String phone) {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        intent.putExtra("type", operateType);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    public static void openUpdatePhone(Context context) {
        Intent intent = new Intent(context, UpdatePhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Result variant used by the gates: the bind-phone screen reports back under requestCode,
     * which handleGateResult maps to the next step.
     */
    public static void openUpdatePhoneForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UpdatePhoneActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The flag is stored under the key constant declared on UpdatePhoneActivity, so sender and
     * receiver share one key.
     */
    public static void openUpdatePhoneWithFlag(Context context, boolean isThirdNew) {
        Intent intent = new Intent(context, UpdatePhoneActivity.class);
        intent.putExtra(UpdatePhoneActivity.isThirdNewExtra, isThirdNew);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void openUserInfo(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    public static void openMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * The two feedback entries open the same screen and differ only in 'action_key': 1 here, 2 in
     * openFeedbackProblem.
     */
    public static void openFeedbackSuggest(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("action_key", 1);
        context.startActivity(intent);
    }

    public static void openFeedbackProblem(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("action_key", 2);
        context.startActivity(intent);
    }

    /**
     * Delegates to openWebPage with a fixed page address, so it gets the same flag and web screen
     * class.
     */
    public static void openSpecification(Context context) {
        openWebPage(context, "http://video.example/html/specification.html");
    }


    /**
     * NEW_TASK lets this run from a non-Activity context such as the application. The target class
     * comes from getWebShowActivityClass, so changing that method redirects every page opened
     * here, including the certification page the gates open.
     */
    public static void openWebPage(Context context, String url){
        Intent intent = new Intent(context, getWebShowActivityClass());
        intent.putExtra("web_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Single place that names the web screen class used by openWebPage.
     */
    public static Class getWebShowActivityClass(){
        return KmWebShowActivity.class;
    }

    /**
     * Same 'web_url' key and NEW_TASK flag as openWebPage, but always targets the zoomable web
     * screen.
     */
    public static void openZoomWebPage(Context context, String url){
        Intent intent = new Intent(context, KmWebZoomShowActivity.class);
        intent.putExtra("web_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starting through the fragment sends the result to the fragment's own onActivityResult with
     * requestCode. fragment.getActivity() is used as the context, so the fragment has to be
     * attached when this is called.
     */
    public static void openLeaveMessageForResult(Fragment fragment, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), LeaveMessageActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The player gets its values in a Bundle merged into the extras; every player entry point
     * below uses the 'detail_id' key and adds only what it needs.
     */
    public static void openPlayerWithId(Context context, String detail_id) {
        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", detail_id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Adds 'detail_img' and 'detail_play_link' next to the id; null arguments are stored as null
     * extras.
     */
    public static void openPlayerWithImageAndLink(Context context, String detail_id, String image, String play_link) {
        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", detail_id);
        bundle.putString("detail_img", image);
        bundle.putString("detail_play_link", play_link);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The 'detail_comment' flag set to true, plus the comment id, is what sets this launch apart
     * from openPlayerWithId.
     */
    public static void openPlayerComment(Context context, String detail_id, String comment_id) {
        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", detail_id);
        bundle.putString("detail_comment_id", comment_id);
        bundle.putBoolean("detail_comment", true);// 是否为点击评论
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds the same extras as openPlayerWithImageAndLink minus the link. It then lets
     * TransitionLauncher start the intent with targetView as the shared view, so this method never
     * calls startActivity itself.
     */
    public static void openPlayerWithTransition(Context context, String id, String detailImage,
                                                View targetView) {

        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", id);
        bundle.putString("detail_img", detailImage);
        intent.putExtras(bundle);

        TransitionLauncher.getInstance().withSharedView(targetView)
                .launch(context, intent);
    }

    /**
     * Like openPlayerWithTransition, with the caller's typefrom added as 'detail_type_from'.
     */
    public static void openPlayerWithTypeTransition(Context context, String id,
                                                    String typefrom, String detailImage,
                                                    View targetView) {

        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", id);
        bundle.putString("detail_img", detailImage);
        bundle.putString("detail_type_from", typefrom);
        intent.putExtras(bundle);

        TransitionLauncher.getInstance().withSharedView(targetView)
                .launch(context, intent);
    }

    /**
     * Transition variant that carries the id, image and play link.
     */
    public static void openPlayerWithLinkTransition(Context context, String id, String detailImage, String playLink,
                                                    View targetView) {

        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", id);
        bundle.putString("detail_img", detailImage);
        bundle.putString("detail_play_link", playLink);
        intent.putExtras(bundle);

        TransitionLauncher.getInstance().withSharedView(targetView)
                .launch(context, intent);
    }

    /**
     * Transition variant of the comment launch: it carries the play link and the comment flag but
     * no comment id.
     */
    public static void openPlayerCommentTransition(Context context, String id, String detailImage, String playLink,
                                                    View targetView) {

        Intent intent = new Intent(context, DetailsPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", id);
        bundle.putString("detail_img", detailImage);
        bundle.putString("detail_play_link", playLink);
        bundle.putBoolean("detail_comment", true);// 是否为点击评论
        intent.putExtras(bundle);

        TransitionLauncher.getInstance().withSharedView(targetView)
                .launch(context, intent);
    }

    public static void openAboutUs(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    public static void openSearch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * Checks the network through the application context first; with no network it only shows a
     * toast and starts nothing. Otherwise the context is cast to Activity to start for a result
     * with the fixed request code 100, so a non-Activity context fails at that cast.
     */
    public static void openSearchResult(Context context, String content) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            return;
        }
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("key_content", content);
        ((Activity)context).startActivityForResult(intent, 100);
    }

    /**
     * 打开某一个账号首页
     */
    public static void openTopicOrPersonalPage(Context context, String id,
                                               String type, String pic) {
        // The type string picks the screen: 'pub_account', 'topic' and 'special_detail' each map
        // to one activity. Any other value, null included, logs a line and returns without
        // starting anything. All three screens receive the same 'id', 'type' and 'pic' extras.
        Intent intent = new Intent();
        if ("pub_account".equals(type)) {
            intent.setClass(context, PersonalActivity.class);
        } else if ("topic".equals(type)) {
            intent.setClass(context, TopicActivity.class);
        } else if ("special_detail".equals(type)) {
            intent.setClass(context, SpecialTopicDetailActivity.class);
        } else {
            LogUtils.log("xxxx", "------------------");
            return;
        }

        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("pic", pic);
        // addFlags keeps any flags already set and adds NEW_TASK, so callers may pass a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets the comment flag the same way the player launches do, but the ids go under 'vid' and
     * 'commentId' rather than the player's keys.
     */
    public static void openAllReplies(Context context, String vid, String commentId) {
        Intent intent = new Intent(context, AllReplayActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("commentId", commentId);
        intent.putExtra("detail_comment", true);// 是否为点击评论
        context.startActivity(intent);
    }

    public static void openMyFollow(Context context) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        context.startActivity(intent);
    }

    public static void openShowPhoto(Context context, String url) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * actType is passed on unchanged as 'act_type' to the screen shared by play records and
     * collections.
     */
    public static void openPlayRecord(Context context, String actType) {
        Intent intent = new Intent(context, PlayRecordAndCollectActivity.class);
        intent.putExtra("act_type", actType);
        context.startActivity(intent);
    }


    public static void openSetOldPhone(Context context) {
        context.startActivity(new Intent(context, SetOldPhoneActivity.class));
    }

    /**
     * The five special-list launchers share one shape: the id under 'special_id' and NEW_TASK.
     * openSpecialByType chooses among them by type string.
     */
    public static void openSpecialLong(Context context, String id) {
        Intent intent = new Intent(context, SpecialLongActivity.class);
        intent.putExtra("special_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSpecialShort(Context context, String id) {
        Intent intent = new Intent(context, SpecialShortActivity.class);
        intent.putExtra("special_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSpeedMovie(Context context, String id) {
        Intent intent = new Intent(context, SpeedMovieActivity.class);
        intent.putExtra("special_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openRank(Context context, String id) {
        Intent intent = new Intent(context, RankActivity.class);
        intent.putExtra("special_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNewMovie(Context context, String id) {
        Intent intent = new Intent(context, NewMovieActivity.class);
        intent.putExtra("special_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * key_is_user is a String, not a boolean, and is passed on as is.
     */
    public static void openPrivateMessage(Context context, String key_id, String key_name, String key_is_user) {
        Intent intent = new Intent(context, PrivateMessageActivity.class);
        intent.putExtra("key_id", key_id);
        intent.putExtra("key_name", key_name);
        intent.putExtra("key_is_user", key_is_user);
        context.startActivity(intent);
    }

    /**
     * Gate chain in fixed order. With no session it starts login with REQUEST_LOGIN and stops. An
     * empty phone starts binding with REQUEST_BIND_PHONE_UPLOAD. An unauthorized account gets the
     * certification web page. Only an account past all three reaches CreateAlbumActivity in create
     * mode. Because the login and bind codes are the upload ones, handleGateResult resumes the
     * upload chain afterwards, not album creation.
     */
    public static void openCreateAlbum(Activity activity){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, REQUEST_LOGIN);
            return;
        }
        if(StringUtils.isEmptySequence(userInfo.phone)){
            Navigator.openUpdatePhoneForResult(activity, REQUEST_BIND_PHONE_UPLOAD);
        }else{
            if(userInfo.isUnAuth()){
                Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
            }else{
                Intent intent = new Intent(activity, CreateAlbumActivity.class);
                intent.putExtra(CreateAlbumActivity.EXTRA_OPERATE_TYPE, CreateAlbumActivity.OPERATE_CREATE);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Same gate chain as openCreateAlbum; on success it opens CreateAlbumActivity in modify mode
     * with albumId.
     */
    public static void openCreateAlbumWithData(Activity activity, String albumId){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, REQUEST_LOGIN);
            return;
        }
        if(StringUtils.isEmptySequence(userInfo.phone)){
            Navigator.openUpdatePhoneForResult(activity, REQUEST_BIND_PHONE_UPLOAD);
        }else{
            if(userInfo.isUnAuth()){
                Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
            }else{
                Intent intent = new Intent(activity, CreateAlbumActivity.class);
                intent.putExtra(CreateAlbumActivity.EXTRA_OPERATE_TYPE, CreateAlbumActivity.OPERATE_MODIFY);
                intent.putExtra(CreateAlbumActivity.EXTRA_ALBUM_ID, albumId);
                activity.startActivity(intent);
            }
        }
    }

    public static void openLocalVideos(Context context){
        Intent intent = new Intent(context, LocalVideosActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same screen as openLocalVideos plus the album id and title; openLocalVideosAlbumGate puts
     * the session checks in front of it.
     */
    public static void openLocalVideosAlbum(Context context, String albumId, String albumTitle) {
        Intent intent = new Intent(context, LocalVideosActivity.class);
        intent.putExtra("key_album_id", albumId);
        intent.putExtra("key_album_title", albumTitle);
        context.startActivity(intent);
    }

    public static void openModifyVideo(Context context, String albumId, String albumTitle) {
        Intent intent = new Intent(context, ModifyVideoActivity.class);
        intent.putExtra("key_album_id", albumId);
        intent.putExtra("key_album_title", albumTitle);
        context.startActivity(intent);
    }

    public static void openAlbumOwnList(Context context){
        Intent intent = new Intent(context, AlbumOwnListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Matches the caller's class by simple name to set 'key_from_page': 1 for ModifyVideoActivity,
     * 2 for AlbumOwnListActivity, 3 for any other caller. For example, a call from
     * AlbumOwnListActivity sends 2. A subclass of either has its own simple name and so gets 3.
     */
    public static void openAlbumProducts(Activity activity, String albumTitle, String albumId){
        Intent intent = new Intent(activity, AlbumProductsActivity.class);
        intent.putExtra("key_album_title", albumTitle);
        intent.putExtra("key_album_id", albumId);
        if(activity.getClass().getSimpleName().equals(ModifyVideoActivity.class.getSimpleName())){
            intent.putExtra("key_from_page", 1);
        }else if(activity.getClass().getSimpleName().equals(AlbumOwnListActivity.class.getSimpleName())){
            intent.putExtra("key_from_page", 2);
        }else{
            intent.putExtra("key_from_page", 3);
        }
        activity.startActivity(intent);
    }

    // 更多，值得买的
    public static void openWorthMore(Context context, String worth_title, String worth_tab_type,
                                     String worth_tab_id, String worth_more_type) {
        Intent intent = new Intent(context, WorthMoreActivity.class);
        intent.putExtra("worth_title", worth_title);
        intent.putExtra("worth_tab_type", worth_tab_type);
        intent.putExtra("worth_tab_id", worth_tab_id);
        intent.putExtra("worth_more_type", worth_more_type);
        context.startActivity(intent);
    }

    //合集详情
    public static void openAlbumDetail(Context context, String title, String id) {
        // Uses addFlags with NEW_TASK, so callers may pass a non-Activity context.
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 启动Q聊接口
    public static boolean openQqScan(Context context, String key) {
        // Builds a URI from a fixed prefix with key appended as is and reports whether the start
        // succeeded. Any exception from startActivity, such as when no installed app handles the
        // scheme, returns false instead of propagating.
        Intent intentQQ = new Intent();
        intentQQ.setData(Uri
                        .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                                + key));
        intentQQ.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intentQQ);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openAddFollow(Context context) {
        context.startActivity(new Intent(context, AddFollowActivity.class));
    }

    /**
     * Login is the only check. After a REQUEST_LOGIN_WALLET result, handleGateResult calls this
     * method again, which reads the session again before opening the wallet.
     */
    public static void openWallet(Activity activity) {
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN_WALLET);
            return;
        }
        activity.startActivity(new Intent(activity, WalletActivity.class));
    }

    public static void openMoneyDetail(Context context) {
        context.startActivity(new Intent(context, MoneyDetailActivity.class));
    }

    /**
     * Two checks in order, login and then a bound phone, each started for a result with its own
     * code. handleGateResult calls this method again on success, so both checks run a second time.
     */
    public static void openWithdrawCash(Activity activity) {
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN_WITHDRAW);
            return;
        }
        if (StringUtils.isEmptySequence(userInfo.phone)) {
            Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_WITHDRAW);
            return;
        }
        activity.startActivity(new Intent(activity, WithdrawCashActivity.class));
    }

    /**
     * cash is passed on as a String extra, unchanged.
     */
    public static void openWithdrawResult(Context context, String cash) {
        Intent intent = new Intent(context, WithdrawResultActivity.class);
        intent.putExtra("cash", cash);
        context.startActivity(intent);
    }

    /**
     * Uses the literal request code 1, which equals REQUEST_LOGIN; an activity that also uses the
     * gates has to tell the two results apart itself.
     */
    public static void openAddBankCard(Activity activity, boolean isAdd, String name, String type) {
        Intent intent = new Intent(activity, AddBankCardActivity.class);
        intent.putExtra("is_add", isAdd);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Same literal request code 1 as openAddBankCard.
     */
    public static void openSelectBank(Activity activity) {
        Intent intent = new Intent(activity, SelectBankActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Upload gate: login with REQUEST_LOGIN, then a bound phone with REQUEST_BIND_PHONE_UPLOAD.
     * Then isCanUpload decides between the local video list and the certification web page. Unlike
     * the album gates, it tests isCanUpload rather than isUnAuth.
     */
    public static void openUploadVideo(Activity activity){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN);
        }else{
            if(StringUtils.isEmptySequence(userInfo.phone)){
                Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_UPLOAD);
            }else{
                if(userInfo.isCanUpload()){
                    Navigator.openLocalVideos(activity);
                }else{
                    Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
                }
            }
        }
    }

    /**
     * Only makes sure a phone is bound. With no session it starts login with
     * REQUEST_BIND_PHONE_EDIT. A missing phone opens binding without a result, and a bound phone
     * leads to no navigation.
     */
    public static void openPhoneBindGate(Activity activity){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_BIND_PHONE_EDIT);
        }else{
            if(StringUtils.isEmptySequence(userInfo.phone)){
                Navigator.openUpdatePhone(activity);
            }
        }
    }

    /**
     * With no session it starts login with REQUEST_LOGIN_USER_INFO, which handleGateResult turns
     * into openUserInfo when it succeeds.
     */
    public static void openUserInfoGate(Activity activity){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN_USER_INFO);
        }else{
            Navigator.openUserInfo(activity);
        }
    }

    /**
     * Same chain as openUploadVideo, ending in the album-bound local video list. It uses
     * REQUEST_LOGIN and REQUEST_BIND_PHONE_UPLOAD, so a resumed chain opens the plain list without
     * the album id or title.
     */
    public static void openLocalVideosAlbumGate(Activity activity, String albumId, String albumTitle){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN);
        }else{
            if(StringUtils.isEmptySequence(userInfo.phone)){
                Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_UPLOAD);
            }else{
                if(userInfo.isCanUpload()){
                    Navigator.openLocalVideosAlbum(activity, albumId, albumTitle);
                }else{
                    Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
                }
            }
        }
    }

    /**
     * The album list needs a login and a phone but no authorization. Its codes,
     * REQUEST_LOGIN_ALBUM and REQUEST_BIND_PHONE_ALBUM, resume in handleGateResult.
     */
    public static void openAlbumOwnListGate(Activity activity){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN_ALBUM);
        }else{
            if(StringUtils.isEmptySequence(userInfo.phone)){
                Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_ALBUM);
            }else{
                Navigator.openAlbumOwnList(activity);
            }
        }
    }

    // 未认证时打开认证说明页
    public static void openAuthInstructionGate(Activity activity){
        // Login uses REQUEST_LOGIN_PLAY and phone binding uses REQUEST_AUTH_ALBUM; an authorized
        // account with a phone gets no navigation at all.
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null){
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN_PLAY);
        }else{
            if(StringUtils.isEmptySequence(userInfo.phone)){
                Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_AUTH_ALBUM);
            }else if(userInfo.isUnAuth()){
                Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
            }
        }
    }

    /**
     * Called from onActivityResult by activities that used a gate. The session is read once, and
     * if there is still none, nothing happens. Each branch goes on only when resultCode is 1, and
     * any other code leaves the user where they are. For example, REQUEST_LOGIN with 1 and no
     * phone starts binding with REQUEST_BIND_PHONE_UPLOAD, and that result with 1 then goes to the
     * isCanUpload test.
     */
    public static void handleGateResult(Activity activity, int requestCode, int resultCode){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        if(userInfo == null) return;
        if(requestCode == Navigator.REQUEST_LOGIN){
            if(resultCode == 1){
                if(StringUtils.isEmptySequence(userInfo.phone)){
                    Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_UPLOAD);
                }else if(!userInfo.isCanUpload()) {
                    Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
                }else {
                    Navigator.openLocalVideos(activity);
                }
            }
        }else if(requestCode == Navigator.REQUEST_BIND_PHONE_UPLOAD){
            // The phone is not checked again here; a 1 from binding is taken to mean the phone is
            // now bound.
            if(resultCode == 1){
                if(!userInfo.isCanUpload()) {
                    Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
                }else {
                    Navigator.openLocalVideos(activity);
                }
            }
        }else if(requestCode == Navigator.REQUEST_BIND_PHONE_EDIT){
            // Checks the phone after login and opens binding, without a result, only if it is
            // still empty.
            if(resultCode == 1){
                if(StringUtils.isEmptySequence(userInfo.phone)){
                    Navigator.openUpdatePhone(activity);
                }
            }
        }else if(requestCode == Navigator.REQUEST_LOGIN_USER_INFO){
            if(resultCode == 1){
                Navigator.openUserInfo(activity);
            }
        }else if(requestCode == Navigator.REQUEST_LOGIN_ALBUM){
            if(resultCode == 1){
                if(StringUtils.isEmptySequence(userInfo.phone)){
                    Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_ALBUM);
                }else{
                    Navigator.openAlbumOwnList(activity);
                }
            }
        }else if(requestCode == Navigator.REQUEST_BIND_PHONE_ALBUM){
            // A successful binding goes straight to the album list, with no authorization check on
            // this path.
            if(resultCode == 1){
                Navigator.openAlbumOwnList(activity);
            }
        }else if(requestCode == Navigator.REQUEST_LOGIN_PLAY){
            if(resultCode == 1){
                if(StringUtils.isEmptySequence(userInfo.phone)){
                    Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_AUTH_ALBUM);
                }else{
                    if(userInfo.isUnAuth()) {
                        Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
                    }
                }
            }
        }else if(requestCode == Navigator.REQUEST_AUTH_ALBUM){
            // On this path a successful binding only leads somewhere when the account is
            // unauthorized; otherwise nothing opens.
            if(resultCode == 1){
                // Opens the certification page only when the account is still isUnAuth, as the
                // gate itself does.
                if(userInfo.isUnAuth()) {
                    Navigator.openWebPage(activity, "http://video.example/html/ugc/approve/certificationInstructions.html");
                }
            }
        }else if(requestCode == REQUEST_LOGIN_WALLET){
            if(resultCode == 1){
                openWallet(activity);
            }
        }else if(requestCode == REQUEST_LOGIN_WITHDRAW){
            if(resultCode == 1){
                if (StringUtils.isEmptySequence(userInfo.phone)) {
                    Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_WITHDRAW);
                }else{
                    // openWithdrawCash runs both checks again, so the phone test above only
                    // decides which code binding is started with.
                    openWithdrawCash(activity);
                }
            }
        }else if(requestCode == REQUEST_BIND_PHONE_WITHDRAW){
            if(resultCode == 1){
                openWithdrawCash(activity);
            }
        }else if(requestCode == REQUEST_LOGIN_GRADE){
            if(resultCode == 1){
                if (StringUtils.isEmptySequence(userInfo.phone)) {
                    Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_GRADE);
                } else {
                    // openMyGrade checks the login and phone again before opening the grade
                    // screen.
                    openMyGrade(activity);
                }
            }
        } else if(requestCode == REQUEST_BIND_PHONE_GRADE){
            if(resultCode == 1){
                openMyGrade(activity);
            }
        }
    }


    /**
     * Login with REQUEST_LOGIN_GRADE, then a phone with REQUEST_BIND_PHONE_GRADE. handleGateResult
     * calls back into this method after either step succeeds.
     */
    public static void openMyGrade(Activity activity){
        UserInfoEntity userInfo =  UserSessionHelper.getUserInfo(activity);
        if(userInfo == null) {
            Navigator.startLoginForResult(activity, Navigator.REQUEST_LOGIN_GRADE);
            return;
        }
        if (StringUtils.isEmptySequence(userInfo.phone)) {
            Navigator.openUpdatePhoneForResult(activity, Navigator.REQUEST_BIND_PHONE_GRADE);
        } else {
            activity.startActivity(new Intent(activity, MyGradeActivity.class));
        }
    }

    public static void openEarnCoin(Context context) {
        context.startActivity(new Intent(context, EarnKdsCoinActivity.class));
    }

    /**
     * An empty or null type shows a toast and returns. Known types map to launchers: 'special_hot'
     * and 'special_popular' both open openSpecialLong, 'special_news' opens openNewMovie,
     * 'special_quick' opens openSpecialShort, 'special_short' opens openSpeedMovie and
     * 'special_rank' opens openRank.
     */
    public static void openSpecialByType(Context context, String id, String type) {
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showToast(KmApplicationLike.mContext, "暂不支持该行为");
            return;
        }
        // The empty check above also rules out null, which would throw NullPointerException in a
        // String switch. Any other non-empty type does nothing, since there is no default branch.
        switch (type) {
            case "special_hot":
            case "special_popular":
                openSpecialLong(context, id);
                break;
            case "special_news":
                openNewMovie(context, id);
                break;
            case "special_quick":
                openSpecialShort(context, id);
                break;
            case "special_short":
                openSpeedMovie(context, id);
                break;
            case "special_rank":
                openRank(context, id);
                break;
        }
    }

    /**
     * Here type is an int, passed on as the 'type' extra.
     */
    public static void openSelectInterest(Context context, int type) {
        Intent intent = new Intent(context, SelectInterestActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void openGuide(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }
}
