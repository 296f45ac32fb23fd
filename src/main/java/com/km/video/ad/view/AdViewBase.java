/*
 * Abstract RelativeLayout that declares the ad lifecycle each ad view implements, from request
 * through show, pause, resume, close and destroy, and carries public tags (unique, isSdkAd,
 * classifyTab, token) that plain setters assign.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.video.ad.AdSdkListener;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdEntity;

import java.util.List;

public abstract class AdViewBase extends RelativeLayout {
    /**
     * The tags default to 0, false and empty strings until the setters below or a caller change
     * them.
     */
    public int unique = 0;
    public boolean isSdkAd = false;
    public String classifyTab = "";
    public String token = "";

    public AdViewBase(Context context) {
        super(context);
    }

    public abstract void interruptAd();

    public abstract void finishAd();

    public abstract void clickAd();

    public abstract void replay();

    public abstract void fullscreenAd();

    public abstract void successAd(String adData);

    public abstract void updateData(AdDataEntity adData);

    public abstract void closeAd();

    public abstract void requestAd(String eventId);

    public abstract void destroyAd();

    public abstract void showClose(boolean isAlwaysShow);

    public abstract void onPauseAd();

    public abstract void onResumeAd();

    public abstract void setAdList(List<AdEntity> mAdList);

    public abstract void setAdSDKListener(AdSdkListener adSDKListener);

    public abstract void setChangeScreen(int changeScreen);

    public abstract void setVideoType(int type);

    public abstract void setAdNativeType(int adType);

    public void setUnique(int unique) {
        this.unique = unique;
    }

    private View.OnClickListener mOnClickListener = null;
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is kept in this class's own field and super.setOnClickListener is not
        // called, so View itself does not register it as this view's click listener.
        mOnClickListener = listener;
    }

    public void setSdkAd(boolean sdkAd) {
        isSdkAd = sdkAd;
    }

    public void setClassifyTab(String classifyTab) {
        this.classifyTab = classifyTab;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
