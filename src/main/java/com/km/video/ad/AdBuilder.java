/*
 * Collects ad request settings through chained setters, then show() picks a concrete AdViewBase
 * subclass by adType. It pushes the collected settings into that view and calls requestAd. The
 * created view is kept in adView. getView exposes it for the caller to place in a layout, and
 * closeAd, pauseAd, resumeAd and releaseAd forward to it. All of these do nothing before show() or
 * after releaseAd. Setters only affect the next show(), except setShowTopLay, which also updates
 * an existing video view.
 */
package com.km.video.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.km.video.ad.bean.AdEntity;
import com.km.video.ad.constants.AdConstants.AdFormatNames;
import com.km.video.ad.view.AdForDetailHalf;
import com.km.video.ad.view.AdForHalf;
import com.km.video.ad.view.AdForLarge;
import com.km.video.ad.view.AdForListVideo;
import com.km.video.ad.view.AdForPause;
import com.km.video.ad.view.AdForSmall;
import com.km.video.ad.view.AdForSplash;
import com.km.video.ad.view.AdForVideo;
import com.km.video.ad.view.AdViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告显示类
 *
 */
public class AdBuilder {

    private Context context;
    private String adType;
    private String adUnitId;
    private String pageName;
    private String sdkName;
    private String positionName;
    private String classifyTab;
    private String token;
    private AdViewBase adView;
    private View anchorView;
    private AdEventListener closeListener;
    private List<AdEntity> adList;
    private AdSdkListener sdkListener;
    private int adNativeType;
    private boolean isShowClose, isSdkAd;
    private int unique;
    private static final String TAG = "info";

    /**
     * Only the video_behind branch of show() reads this flag.
     */
    private boolean showTopLay = true;

    /**
     * The default type "banner" matches none of the branches in show(), so show() creates no view
     * unless setAdType is called first.
     */
    public AdBuilder(Context context) {
        this.adUnitId = "";
        this.adType = "banner";
        this.pageName = "";
        this.positionName = "";
        this.anchorView = null;
        this.isShowClose = false;
        this.closeListener = null;
        this.sdkListener = null;
        this.sdkName = "";
        this.classifyTab = "";
        this.token = "";
        this.unique = 0;
        this.adList = new ArrayList<AdEntity>();
        this.adNativeType = 0;
        this.isSdkAd = false;
        this.context = context;
    }

    public AdBuilder(Context context, String adType, String adUnitId, String pageName) {
        // Same as the five-argument form with an empty positionName.
        this(context, adType, adUnitId, pageName, "");
    }

    public AdBuilder setShowTopLay(boolean showTopLay){
        this.showTopLay=showTopLay;
        // instanceof is false for null, so this only touches a video view that already exists.
        if (adView!=null&&adView instanceof AdForVideo){
            ((AdForVideo)adView).setIsShowTopLay(showTopLay);
        }
        return this;
    }

    /**
     * Fields not set here keep Java defaults: anchorView and both listeners are null, unique and
     * adNativeType are 0, isShowClose and isSdkAd are false, and showTopLay is true.
     */
    public AdBuilder(Context context, String adType, String adUnitId, String pageName, String positionName) {
        this.sdkName = "";
        this.classifyTab = "";
        this.token = "";
        this.adList = new ArrayList<AdEntity>();
        this.context = context;
        this.adType = adType;
        this.adUnitId = adUnitId;
        this.pageName = pageName;
        this.positionName = positionName;
    }

    public void closeAd() {
        if (adView != null) {
            adView.closeAd();
        }
    }

    /**
     * Dropping the reference makes later close, pause and resume calls no-ops and lets a new
     * show() build a fresh view.
     */
    public void releaseAd() {
        if (adView != null) {
            adView.closeAd();
            adView.destroyAd();
            adView = null;
        }
    }

    public void pauseAd() {
        if (adView != null) {
            adView.onPauseAd();
        }
    }

    public void resumeAd() {
        if (adView != null) {
            adView.onResumeAd();
        }
    }

    public View getView() {
        return adView != null ? adView : null;
    }

    public AdBuilder setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdBuilder setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdBuilder setSdkName(String sdkName) {
        this.sdkName = sdkName;
        return this;
    }

    public AdBuilder setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public AdBuilder setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public AdBuilder setPositionName(String positionName) {
        this.positionName = positionName;
        return this;
    }

    public AdBuilder setClassifyTab(String classifyTab) {
        this.classifyTab = classifyTab;
        return this;
    }

    public AdBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Copies into the builder's own list, so repeated calls replace the contents instead of
     * appending. A null argument keeps the previous list.
     */
    public AdBuilder setAdList(List<AdEntity> adList) {
        Log.i(TAG, "设置广告列表 ....");
        if (adList != null) {
            this.adList.clear();
            this.adList.addAll(adList);
        }
        return this;
    }

    public AdBuilder setAdNativeType(int adNativeType) {
        this.adNativeType = adNativeType;
        return this;
    }

    public AdBuilder setShowClose(boolean isShow) {
        this.isShowClose = isShow;
        return this;
    }

    public AdBuilder setSdkListener(AdSdkListener sdkListener) {
        this.sdkListener = sdkListener;
        return this;
    }

    public AdBuilder setCloseListener(AdEventListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public AdBuilder setUnique(int unique) {
        this.unique = unique;
        return this;
    }

    public AdBuilder setSdkAd(boolean isSdkAd) {
        this.isSdkAd = isSdkAd;
        return this;
    }

    /**
     * 显示广告
     */
    public AdBuilder show() {
        // If adType matches no branch, adView keeps what it held before: null on the first call,
        // otherwise the view from an earlier show(), which then gets the settings and requestAd
        // below.
        if (AdFormatNames.SPLASH.equals(adType)) {
            // 开屏广告
            AdLogger.logWarnDebug(TAG, "广告类型:开屏");
            // Splash, large, half, small, detail-half and list-video views get an empty position.
            // Only the pause and video_behind views receive positionName.
            adView = new AdForSplash(context, anchorView, adUnitId, sdkName, pageName, "");
        } else if (AdFormatNames.SPOT.equals(adType)) {
            // 暂停广告
            AdLogger.logWarnDebug(TAG, "广告类型:暂停");
            adView = new AdForPause(context, anchorView, adUnitId, sdkName, pageName, positionName);
        } else if (AdFormatNames.VIDEO_BEHIND.equals(adType)) {
            // 后贴片广告
            AdLogger.logWarnDebug(TAG, "广告类型:后贴片");
            adView = new AdForVideo(context, anchorView, adUnitId, sdkName, pageName, positionName,showTopLay);
        } else if (AdFormatNames.IMAGE_LARGE.equals(adType)) {
            AdLogger.logWarnDebug(TAG, "广告类型:通栏");
            adView = new AdForLarge(context, anchorView, adUnitId, sdkName, pageName, "");
        } else if (AdFormatNames.IMAGE_HALF.equals(adType)) {
            AdLogger.logWarnDebug(TAG, "广告类型:半屏图文");
            adView = new AdForHalf(context, anchorView, adUnitId, sdkName, pageName, "");
        } else if (AdFormatNames.IMAGE_SMALL.equals(adType)) {
            AdLogger.logWarnDebug(TAG, "广告类型:3张图片");
            adView = new AdForSmall(context, anchorView, adUnitId, sdkName, pageName, "");
        } else if (AdFormatNames.IMAGE_DETAIL_HALF.equals(adType)) {
            AdLogger.logWarnDebug(TAG, "广告类型:详情页半屏图文");
            adView = new AdForDetailHalf(context, anchorView, adUnitId, sdkName, pageName, "");
        } else if (AdFormatNames.VIDEO_LIST.equals(adType)) {
            AdLogger.logWarnDebug(TAG, "广告类型:列表内视频广告");
            adView = new AdForListVideo(context, anchorView, adUnitId, sdkName, pageName, "");
        }

        // Every setting is applied before requestAd, so the request runs with the full
        // configuration.
        if (adView != null) {
            AdLogger.logWarn(TAG, "设置广告列表 = " + adList);
            adView.setAdList(adList);
            adView.setAdNativeType(adNativeType);
            adView.setAdSDKListener(sdkListener);
            adView.setUnique(unique);
            adView.setSdkAd(isSdkAd);
            adView.showClose(isShowClose);
            adView.setClassifyTab(classifyTab);
            adView.setToken(token);
            adView.requestAd(adType);
        }

        return this;
    }

    /**
     * Returns the builder's own list, not a copy, so edits change what later show() calls pass on.
     */
    public List<AdEntity> getAdList() {
        return adList;
    }

    /**
     * 广告事件监听
     */
    public interface AdEventListener {
        /**
         * Callback carrying a single string message.
         */
        void onAdEvent(String message);
    }
}
