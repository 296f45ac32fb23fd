/*
 * Renders an API-delivered image ad, with a title and a download or detail label, in the
 * ys_ad_half layout. The constructor inflates that layout only when the base class has not already
 * set mView, then binds the child views. Each SDK-specific create method runs the base version and
 * then calls failedAd, so only createAd fills this layout's own views. createAd wires one click
 * listener to the close, more and root views. It then either fails the ad (HTML content or no
 * image) or loads the image, shows the ad and reports exposure and every impression URL.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.ad.AdLogger;
import com.km.video.R;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.ListUtils;
import com.km.video.ad.listener.AdViewListener;
import com.km.video.glide.GlideLoader;

public class AdForHalf extends AdBaseView {
    private TextView mAdClose;
    private TextView mAdDownload;
    private TextView mAdDetail;
    private TextView mAdTitle;
    private TextView mAdName;
    private ImageView mAdView;
    private ImageView mAdMore;
    private View mTopSpace;

    public AdForHalf(Context context, View parent, String unique, String classifyTab, String adStyle, String advertiser) {
        super(context, parent, unique, classifyTab, adStyle, advertiser);
        if (mView == null) {
            // Inflating with a null root drops the root layout params from the XML, which is why
            // createAd adds mView with explicit MATCH_PARENT params.
            mView = LayoutInflater.from(mContext).inflate(R.layout.ys_ad_half, null);
        }
        initView();
    }

    private void initView() {
        mTopSpace = mView.findViewById(R.id.ad_top_space);
        mAdView = mView.findViewById(R.id.ad_view);
        mAdTitle = mView.findViewById(R.id.ad_title);
        mAdClose = mView.findViewById(R.id.ad_close);
        mAdName = mView.findViewById(R.id.ad_name);
        mAdDownload = mView.findViewById(R.id.ad_download);
        mAdDetail = mView.findViewById(R.id.ad_detail);
        mAdMore = mView.findViewById(R.id.ad_more);
    }

    /**
     * Maps native-ad callbacks onto base actions. Pause clears and closes the ad, and an attached
     * view is removed and failed. A detached view is added full size unless isExtraView is set,
     * then shown and counted as exposure. Resume counts a click, and ready data goes to
     * updateData.
     */
    private AdViewListener mOnNativeListener = new AdViewListener() {
        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdPause() {
            removeAllViews();
            closeAd();
        }

        @Override
        public void onAdViewAttached(View v) {
            removeView(v);
            failedAd();
        }

        @Override
        public void onAdResume() {
            clickStatistics();
        }

        @Override
        public void onAdViewDetached(View v) {
            if (!isExtraView) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(v, lp);
            }
            showAd();
            exposuredStatistics();
        }

        @Override
        public void onAdComplete() {

        }

        @Override
        public void onAdDataReady(AdDataEntity adDataEntity) {
            updateData(adDataEntity);
        }

        @Override
        public void onAdError() {
        }

        @Override
        public void onAdSkip() {

        }
    };

    @Override
    public void createQQGdtAd(int num, int pageType) {
        super.createQQGdtAd(num, pageType);
        failedAd();
    }

    @Override
    public void createBaiduAd() {
        super.createBaiduAd();
        failedAd();
    }

    @Override
    public void createBaiduNativeAd(int num) {
        super.createBaiduNativeAd(num);
        failedAd();
    }

    @Override
    public void create360NativeAd() {
        super.create360NativeAd();
        failedAd();
    }

    @Override
    public void createAd(final AdCommEntity.InfoEntity info) {
        super.createAd(info);
        // This text is replaced below by desc when desc is non-empty; it only stays as-is when
        // createAd ends on the HTML or empty-image path.
        mAdTitle.setText(info.title);
        requestStatistics();
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Close clears the views and closes the ad; the more icon turns INVISIBLE, keeping
                // its layout space, and reveals the close button, so closing takes two taps.
                if (id == R.id.ad_close) {
                    removeAllViews();
                    closeAd();
                } else if (id == R.id.ad_more) {
                    mAdMore.setVisibility(View.INVISIBLE);
                    mAdClose.setVisibility(VISIBLE);
                } else {
                    // Any other clicked view counts as an ad click, whether it is the root or a
                    // view given this listener through updateData; with no landing_url it returns
                    // before anything is reported or counted.
                    if (TextUtils.isEmpty(info.landing_url)) {
                        return;
                    }

                    // Every click_url is reported before the local statistics, e.g. two URLs give
                    // two reportClick calls, then clickAd and clickStatistics run once each.
                    if (!ListUtils.isEmpty(info.click_url)) {
                        for (String click : info.click_url) {
                            AdHelper.reportClick(click);
                        }
                    }

                    clickAd();
                    clickStatistics();
                    // Download ads fetch the APK from landing_url under the ad title; all others
                    // open landing_url, passing the deeplink along.
                    if (info.isDownload()) {
                        AdHelper.downloadApk(mContext, info.landing_url, info.title);
                    } else {
                        AdHelper.openLinkWithWebShowFallback(mContext, info.landing_url, info.deeplink);
                    }

                }
            }
        };
        mAdMore.setOnClickListener(clickListener);
        mAdClose.setOnClickListener(clickListener);
        mView.setOnClickListener(clickListener);

        // Non-empty HTML content is not rendered: the views are cleared and the ad fails, even
        // though the listeners were already attached.
        if (!TextUtils.isEmpty(info.getHtml())) {
            AdLogger.logWarnDebug("km_ad", "图文 网页广告，暂时不支持");
            removeAllViews();
            failedAd();
        } else {
            AdLogger.logWarnDebug("km_ad", "图文 图片广告");
            AdLogger.logWarnDebug("km_ad", "图文 图片地址：" + info.image);
            if (!TextUtils.isEmpty(info.image)) {
                AdHelper.loadAdImage(mContext, mAdView, info.image, R.mipmap.ys_default_small_bg, new GlideLoader.LoadStateListener() {
                    @Override
                    public void onResourceReady() {
                    }
                    @Override
                    public void onLoadFailed() {
                    }
                });
                // The visible text prefers desc, so desc "Fast" and title "App" shows "Fast";
                // AdDataEntity then takes this shown text as its title and the raw desc as its
                // desc.
                if (!TextUtils.isEmpty(info.desc)) {
                    mAdTitle.setText(info.desc);
                } else {
                    mAdTitle.setText(info.title);
                }
                if (info.isDownload()) {
                    mAdDownload.setVisibility(VISIBLE);
                    mAdDetail.setVisibility(GONE);
                } else {
                    mAdDetail.setVisibility(VISIBLE);
                    mAdDownload.setVisibility(GONE);
                }

                AdDataEntity adDataEntity = new AdDataEntity();
                adDataEntity.setUrl(info.image);
                adDataEntity.setTitle(mAdTitle.getText().toString());
                adDataEntity.setUnique(unique);
                adDataEntity.setDesc(info.desc);
                adDataEntity.setShowDownload(info.isDownload());
                adDataEntity.setOnClickListener(clickListener);
                updateData(adDataEntity);
                // Only the adding is skipped when isExtraView is set; showAd and exposure
                // statistics run either way.
                if (!isExtraView) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(mView, lp);
                }
                showAd();
                exposuredStatistics();
                // Impression URLs go out once per createAd call, right after exposure statistics
                // and without waiting for the image load, whose listener does nothing.
                if (!ListUtils.isEmpty(info.impr_url)) {
                    for (String impr : info.impr_url) {
                        AdHelper.reportRequest(impr);
                    }
                }
            } else {
                AdLogger.logWarnDebug("km_ad", "图文 展示图片为空");
                removeAllViews();
                failedAd();
            }
        }
    }
}
