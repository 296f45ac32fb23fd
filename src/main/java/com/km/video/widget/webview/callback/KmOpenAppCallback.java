/*
 * Bridges JavaScript calls from a page in KmWebView to native app actions. Most methods open a
 * screen through Navigator with the held activity; others read or write the stored user info,
 * record statistics, copy to the clipboard, or forward to KmWebView notify methods.
 * JavascriptInterface methods run on a WebView background thread, so getToken posts to the main
 * looper before it answers the page through loadUrl. needReload is a flag that share and one
 * toWebViewActicty case raise, and it is exposed through isNeedReload and setNeedReload.
 */
package com.km.video.widget.webview.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.db2.SearchRecordDao;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.webview.KmWebView;

public class KmOpenAppCallback {
    /**
     * Context for every navigation, DAO and toast call; it can be swapped through setmActivity.
     */
    private Activity activity;
    /**
     * Stays null with the one-argument constructor, so getToken, submitPhoneNumber, share,
     * toUpload and isCanGoBack need the two-argument one.
     */
    private KmWebView webView;
    private boolean needReload = false;


    /**
     * The cast throws ClassCastException if the context is not an Activity.
     */
    public KmOpenAppCallback(Context context) {
        this.activity = (Activity) context;
    }

    public KmOpenAppCallback(Context context, KmWebView webView) {
        this.activity = (Activity) context;
        this.webView = webView;
    }

    public void setmActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    @JavascriptInterface
    public void toComment(String cid, String vid) {
        LogUtils.log("toComment-" + cid + "-" + vid);
        Navigator.openPlayerComment(activity, vid, cid);

    }

    @JavascriptInterface
    public void toLike(String vid, String type) {
        Navigator.openPlayerComment(activity, vid, type);
    }

    @JavascriptInterface
    public void toFeedbackActivity() {
        Navigator.openFeedbackSuggest(activity);
    }

    @JavascriptInterface
    public void toPersonalActivity(String uid, String username) {
        Navigator.openTopicOrPersonalPage(activity, uid, "pub_account", "");
    }

    @JavascriptInterface
    public void toHeadlineWebActivity(String url, String title , String videoId, String imgSrc) {
    }

    @JavascriptInterface
    public void toDetailsPlayerActivity(String videoId) {
        // JavaScript chooses between the two toDetailsPlayerActivity overloads by how many
        // arguments it passes.
        LogUtils.log("toDetailsPlayerActivity-" + videoId);
        Navigator.openPlayerWithId(activity, videoId);
        // The event name is read from a string resource, and the event is sent after navigation
        // has started.
        EventTracker.clickEvent()
                .setEvent(activity.getString(R.string.search_result_to_detail))
                .setVid(videoId)
                .send();

    }
    //搜索页跳转详情页(带搜索关键词)
    @JavascriptInterface
    public void toDetailsPlayerActivity(String videoId, String keyword) {
        Navigator.openPlayerWithId(activity, videoId);
        EventTracker.clickEvent()
                .setEvent(activity.getString(R.string.search_result_to_detail))
                .setVid(videoId)
                .send();
    }

    @JavascriptInterface
    public void toPrivateMessageActicty(String uid, String username, String avatar) {
        Navigator.openPrivateMessage(activity, uid, username, "0");
    }

    @JavascriptInterface
    public void toAblumDetailActivity(String albumId, String cid){
        Navigator.openAlbumDetail(activity, cid, albumId);
    }

    @JavascriptInterface
    public void toAuthActivity(){
        Navigator.openAuthInstructionGate(activity);
    }

    @JavascriptInterface
    public void toMyProductActivity(){
        Navigator.openAlbumOwnListGate(activity);
    }

    @JavascriptInterface
    public void toUploadActivity(){
        Navigator.openUploadVideo(activity);
    }

    @JavascriptInterface
    public void getToken() {
        // loadUrl must run on the UI thread, but this method is called on the bridge thread, so
        // the work is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A logged-out user gets an empty token, so the page receives
                // j_front_getToken('').
                String token = "";
                boolean isLogin = UserSessionHelper.isLoggedIn(activity);
                if (isLogin){
                    token = AppPrefs.getToken(KmApplicationLike.mContext);
                }
                // The token is placed inside a single-quoted JavaScript string literal and passed
                // to the page's callback.
                webView.loadUrl("javascript:j_front_getToken('"+token+"')");
            }
        });
    }

    @JavascriptInterface
    public void changeRegType(String regType){
        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(activity);
        // If no user info is stored, nothing is saved and the call does nothing.
        if (userInfo != null){
            userInfo.reg_type = regType;
            UserInfoDao.getInstance(activity).saveUserInfo(userInfo);
        }
    }

    @JavascriptInterface
    public void toWebViewActicty(String webUrl) {
        // When the throttle rejects a rapid repeat call, the method neither navigates nor sets the
        // flag.
        if (ClickThrottle.isClickAllowed()) {
            Navigator.openWebPage(activity, webUrl);
            // Only a URL that contains the message page address marks the current page for reload.
            if (webUrl.contains("http://web.example/app/html/message/index.php?ctl=messageNew")) {
                needReload = true;
            }
        }
    }

    @JavascriptInterface
    public void tjEvent(String data) {
        StatisticReporter.recordH5(activity, data);
    }

    @JavascriptInterface
    public void submitPhoneNumber(final String phone) {
        // When offline, a toast is shown and no request is made.
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ApiRequests.submitPhoneNumber(activity, phone, webView);
                }
            });
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 交由KmWebView分享
     */
    @JavascriptInterface
    public void share(String url, String title, String content, String platform) {
        LogUtils.log("dev", "url" + url + "title" + title + "img" + content + "type" + platform);
        // Sharing always marks the page for reload before the data goes to KmWebView.
        needReload = true;
        webView.notifyDataEvent(url,title,content,platform);
    }

    @JavascriptInterface
    public void copy(final String copy_url) {
        // A null or empty URL shows a failure toast instead of copying.
        if (TextUtils.isEmpty(copy_url)) {
            ToastUtils.showToast(KmApplicationLike.mContext, "地址获取失败！");
        } else {
            ClipboardUtil.copyToClipboard(KmApplicationLike.mContext, copy_url);
            ToastUtils.showToast(KmApplicationLike.mContext, "网页地址复制成功");
        }
    }

    @JavascriptInterface
    public void toSearch(String keyword) {
        // An empty keyword is ignored; otherwise the results screen opens, the keyword is saved to
        // search history, and the current activity closes.
        if (!TextUtils.isEmpty(keyword)) {
            LogUtils.log("dev", "search " + keyword);
            Navigator.openSearchResult(activity, keyword);
            new SearchRecordDao(KmApplicationLike.mContext).saveSearchRecord(keyword);

            activity.finish();
        }
    }

    @JavascriptInterface
    public void statisticSearchExposure(String keyword, String type, String element_num) {
    }

    @JavascriptInterface
    public void statisticSearchClick(String keyword, String type, String element_num, String click_type) {
    }

    @JavascriptInterface
    public void toUpload(String title) {
        webView.notifyUrlChanged(title);
    }

    @JavascriptInterface
    public void isCanGoBack(String url) {
        webView.notifyOpenUrl(url);
    }

    @JavascriptInterface
    public void getCoin() {
        Navigator.openEarnCoin(activity);
    }

    @JavascriptInterface
    public void updateUserInfo(String user) {
        try {
            Gson gson = new Gson();
            // fromJson can return null, for example on empty input, and nothing is saved then;
            // malformed JSON is caught below and leaves the stored user info unchanged.
            UserInfoEntity userInfo = gson.fromJson(user, UserInfoEntity.class);
            if (userInfo != null) {
                UserInfoDao.getInstance(activity).saveUserInfo(userInfo);
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
