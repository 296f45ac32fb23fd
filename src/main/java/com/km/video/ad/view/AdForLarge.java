/*
 * Renders an API-delivered large-image ad in the ys_ad_large layout, with a description line, an
 * advertiser-name line and a download or detail label. The constructor inflates only when mView is
 * unset and binds the child views, and each SDK-specific create method ends in failedAd. createAd
 * fails at once on null info, hides the logo and wires one click listener to the close, more and
 * root views. It then either fails (HTML content or empty image) or loads the image, fills the
 * texts, adds and shows the view and reports exposure and impression URLs.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.ad.AdLogger;
import com.km.video.R;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.ListUtils;
import com.km.video.glide.GlideLoader;

public class AdForLarge extends AdBaseView {
    // 标题，广告
    private TextView mAdTitle;
    private TextView mAdName;
    private TextView mAdClose;
    private TextView mAdDownload;
    private TextView mAdDetail;
    private ImageView mAdView;
    private ImageView mAdLogo;
    private ImageView mAdMore;

    public AdForLarge(Context context, View parent, String unique, String classifyTab, String adStyle, String advertiser) {
        super(context, parent, unique, classifyTab, adStyle, advertiser);
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(R.layout.ys_ad_large, null);
        }
        initView();
    }

    private void initView() {
        mAdTitle = mView.findViewById(R.id.ad_title);
        mAdName = mView.findViewById(R.id.ad_name);
        mAdView = mView.findViewById(R.id.ad_view);
        mAdClose = mView.findViewById(R.id.ad_close);
        mAdLogo = mView.findViewById(R.id.ad_logo);
        mAdDownload = mView.findViewById(R.id.ad_download);
        mAdDetail = mView.findViewById(R.id.ad_detail);
        mAdMore = mView.findViewById(R.id.ad_more);
    }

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
        // Null info fails before any statistics are requested or listeners set.
        if (info == null) {
            failedAd();
            return;
        }
        requestStatistics();
        mAdLogo.setVisibility(View.GONE);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.ad_close) {
                    removeAllViews();
                    closeAd();
                } else if (id == R.id.ad_more) {
                    // More becomes GONE here, so its space collapses when the close button
                    // appears.
                    mAdMore.setVisibility(View.GONE);
                    mAdClose.setVisibility(VISIBLE);
                } else {
                    // A click without landing_url is ignored entirely: no click URL reports, no
                    // clickAd and no statistics.
                    if (TextUtils.isEmpty(info.landing_url)) {
                        return;
                    }

                    // Each click_url is reported once per click, then clickAd and clickStatistics;
                    // download ads fetch the APK from landing_url, others open landing_url
                    // together with the deeplink.
                    if (!ListUtils.isEmpty(info.click_url)) {
                        for (String click : info.click_url) {
                            AdHelper.reportClick(click);
                        }
                    }

                    clickAd();
                    clickStatistics();
                    if (info.isDownload()) {
                        AdHelper.downloadApk(mContext, info.landing_url, info.title);
                    } else {
                        AdHelper.openLinkWithWebShowFallback(mContext, info.landing_url, info.deeplink);
                    }

                }
            }
        };
        mAdClose.setOnClickListener(clickListener);
        mAdMore.setOnClickListener(clickListener);
        mView.setOnClickListener(clickListener);

        // An HTML ad is cleared and failed even though the listeners above are already attached to
        // mView.
        if (!TextUtils.isEmpty(info.getHtml())) {
            AdLogger.logWarnDebug("km_ad", "网页广告，暂时不支持");
            removeAllViews();
            failedAd();
        } else {
            AdLogger.logWarnDebug("km_ad", "大图 图片广告");
            AdLogger.logWarnDebug("km_ad", "大图 图片地址：" + info.image);
            if (!TextUtils.isEmpty(info.image)) {
                Uri image = Uri.parse(info.image);
                // With a null listener, load success or failure does not change the flow; the ad
                // is shown and exposure counted right after the load is requested.
                GlideLoader.loadImageWithPlaceholderListener(mContext, mAdView, image, R.mipmap.ys_default_large_bg, null);
                // desc wins over title for the upper text, and if both are empty that text is
                // hidden; e.g. empty desc and title "App" shows "App" in both mAdTitle and
                // mAdName.
                if (!TextUtils.isEmpty(info.desc)) {
                    mAdTitle.setText(info.desc);
                } else {
                    mAdTitle.setText(info.title);
                }
                if (TextUtils.isEmpty(mAdTitle.getText().toString())) {
                    mAdTitle.setVisibility(GONE);
                }
                mAdName.setText(info.title);

                if (info.isDownload()) {
                    mAdDownload.setVisibility(VISIBLE);
                    mAdDetail.setVisibility(GONE);
                } else {
                    mAdDownload.setVisibility(GONE);
                    mAdDetail.setVisibility(VISIBLE);
                }

                // The data mirrors the two shown lines, mAdName text as title and mAdTitle text as
                // desc, and carries the same click listener, so data consumers reuse this click
                // handling.
                AdDataEntity adDataEntity = new AdDataEntity();
                adDataEntity.setUrl(info.image);
                adDataEntity.setTitle(mAdName.getText().toString());
                adDataEntity.setDesc(mAdTitle.getText().toString());
                adDataEntity.setUnique(unique);
                adDataEntity.setShowDownload(info.isDownload());
                adDataEntity.setOnClickListener(clickListener);
                updateData(adDataEntity);
                if (!isExtraView) {
                    // Added with no explicit layout params; when isExtraView is set the adding is
                    // skipped while showAd and exposure still run.
                    addView(mView);
                }
                showAd();
                exposuredStatistics();
                // Impression URLs are reported once each after exposure statistics, regardless of
                // whether the image loads.
                if (!ListUtils.isEmpty(info.impr_url)) {
                    for (String impr : info.impr_url) {
                        AdHelper.reportRequest(impr);
                    }
                }
            } else {
                AdLogger.logWarnDebug("km_ad", "展示图片为空");
                removeAllViews();
                failedAd();
            }
        }
    }

}
