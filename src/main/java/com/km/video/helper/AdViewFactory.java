/*
 * Creates and shows ads of fixed formats. Each public method passes its format and arguments to
 * newBuilder, some add options, then each calls show() and returns the builder. SDK callbacks go
 * through ListenerAdapter, which forwards a subset to the caller's AdListener and ignores the
 * rest. A null AdListener turns every forward into a no-op.
 */
package com.km.video.helper;

import android.content.Context;
import android.view.View;

import com.km.video.ad.AdBuilder;
import com.km.video.ad.AdSdkListener;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdEntity;
import com.km.video.ad.constants.AdConstants.AdFormatNames;
import com.km.video.callback.AdListener;

import java.util.List;

/**
 * 按位置创建并展示广告，广告视图的回调转给 AdListener
 */
public class AdViewFactory {

    /**
     * 暂停（插屏）广告
     */
    public static AdBuilder buildSpotAd(Context context, View container, List<AdEntity> adList, AdListener listener,
                                        String pageName, String positionName, String classifyTab) {
        // Only this and the after-video ad pass classifyTab through; the other two pass null.
        return newBuilder(context, AdFormatNames.SPOT, container, adList, listener, pageName, positionName, classifyTab).show();
    }

    /**
     * 后贴片广告，isLand 决定是否显示顶部栏
     */
    public static AdBuilder buildVideoBehindAd(Context context, View container, List<AdEntity> adList, AdListener listener,
                                               String pageName, String positionName, String classifyTab, boolean isLand) {
        return newBuilder(context, AdFormatNames.VIDEO_BEHIND, container, adList, listener, pageName, positionName, classifyTab)
                .setShowTopLay(isLand).show();
    }

    /**
     * 详情页半屏图文广告
     */
    public static AdBuilder buildDetailHalfAd(Context context, View container, List<AdEntity> adList, int nativeType,
                                              String pageName, String positionName, boolean showClose, int unique, AdListener listener) {
        return newBuilder(context, AdFormatNames.IMAGE_DETAIL_HALF, container, adList, listener, pageName, positionName, null)
                .setAdNativeType(nativeType).setShowClose(showClose).setUnique(unique).show();
    }

    /**
     * 通栏图文广告
     */
    public static AdBuilder buildLargeAd(Context context, View container, List<AdEntity> adList, int nativeType,
                                         String pageName, String positionName, boolean showClose, int unique, AdListener listener) {
        return newBuilder(context, AdFormatNames.IMAGE_LARGE, container, adList, listener, pageName, positionName, null)
                .setAdNativeType(nativeType).setShowClose(showClose).setUnique(unique).show();
    }

    /**
     * The builder is returned unshown, so each caller must still call show() after adding its own
     * options.
     */
    private static AdBuilder newBuilder(Context context, String adType, View container, List<AdEntity> adList, AdListener listener,
                                        String pageName, String positionName, String classifyTab) {
        AdBuilder builder = new AdBuilder(context)
                .setAdType(adType)
                .setAnchorView(container)
                .setAdList(adList)
                .setPageName(pageName)
                .setPositionName(positionName)
                .setSdkListener(new ListenerAdapter(listener));
        // Passing null skips setClassifyTab, so the builder keeps whatever tab it had by default.
        if (classifyTab != null) {
            builder.setClassifyTab(classifyTab);
        }
        return builder;
    }

    /**
     * 把广告视图的回调转成 AdListener 的回调
     */
    public static class ListenerAdapter implements AdSdkListener {
        /**
         * May be null; every forwarding method checks it first.
         */
        private final AdListener listener;

        public ListenerAdapter(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdPrepared() {
        }

        @Override
        public void onAdShow() {
            if (listener != null) listener.onShow();
        }

        /**
         * Show and present both end in onShow, so a listener sees one callback for either event.
         */
        @Override
        public void onAdPresent() {
            if (listener != null) listener.onShow();
        }

        @Override
        public void onAdFailed() {
            // A failure calls onFailed and then onAdFailed on the same listener.
            if (listener != null) {
                listener.onFailed();
                listener.onAdFailed();
            }
        }

        /**
         * Success and clicks are dropped; AdItemAdapter overrides onAdClick to handle clicks
         * itself.
         */
        @Override
        public void onAdSuccess(String unique, boolean isApiAd) {
        }

        @Override
        public void onAdClick() {
        }

        /**
         * Closing fires both onClose and onAdClosed, while a dismiss fires only onClose.
         */
        @Override
        public void onAdClose() {
            if (listener != null) {
                listener.onClose();
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdDismiss() {
            if (listener != null) listener.onClose();
        }

        /**
         * Playback events (fullscreen, interrupt, finish, replay) each map to one listener
         * callback.
         */
        @Override
        public void onAdFullscreen() {
            if (listener != null) listener.onClickFullWindow();
        }

        @Override
        public void onAdInterrupt() {
            if (listener != null) listener.onInterrupt();
        }

        @Override
        public void onAdFinish() {
            if (listener != null) listener.onFinish();
        }

        @Override
        public void onAdReplay() {
            if (listener != null) listener.onReplay();
        }

        @Override
        public void onAdDataUpdate(AdDataEntity entity) {
            // Updated ad data reaches the listener as onAdLoaded.
            if (listener != null) listener.onAdLoaded(entity);
        }
    }
}
