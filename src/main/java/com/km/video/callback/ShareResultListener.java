/*
 * Handles the UMShareListener callbacks for one share action. onStart shows a loading message
 * naming shareInfo.payload. Every finish path (result, error or cancel) first dismisses that
 * loading and then posts a toast to the main thread. setShareInfo should be called before the
 * share starts, because onStart and the error message read shareInfo.
 */
package com.km.video.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.km.video.activity.KmApplicationLike;
import com.km.video.helper.UserSessionHelper;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareResultListener implements UMShareListener {

    public Activity activity;
    /**
     * Set through setShareInfo; while it is null, onStart shows no loading and a "2008" error
     * shows no toast.
     */
    public ShareContent shareInfo;

    public ShareResultListener(Activity activity) {
        this.activity = activity;
    }

    public void setShareInfo(ShareContent info) {
        this.shareInfo = info;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        //准备跳转到APP
        if(shareInfo != null && shareInfo.type != 6){
            UserSessionHelper.showLoading(activity, "即将跳转到"+shareInfo.payload);
        }

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        UserSessionHelper.dismissLoading();
        // The toast is posted to the main looper after 100 ms, so it is shown on the UI thread
        // even if the SDK calls back from another thread, and only after the loading has been
        // dismissed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(KmApplicationLike.mContext, "分享成功");
            }
        }, 100);

    }

    @Override
    public void onError(SHARE_MEDIA share_media, final Throwable throwable) {
        UserSessionHelper.dismissLoading();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A message containing "2008" gets a custom toast naming shareInfo.payload. Any
                // other error shows its raw message text.
                if (throwable.getMessage().toString().contains("2008")) {
                    if (shareInfo != null) {
                        ToastUtils.showToast(KmApplicationLike.mContext, "未监测到"+shareInfo.payload+"应用");
                    }
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, throwable.getMessage().toString());
                }
            }
        }, 100);

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        UserSessionHelper.dismissLoading();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(KmApplicationLike.mContext, "分享取消");
            }
        }, 100);
    }
}
