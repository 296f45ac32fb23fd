/*
 * Shows a centred pause or pop-up ad built from the ad server's own entity, either as an HTML page
 * in a web view or as a single image. The Baidu and GDT variants report failure right after their
 * base calls. createAd builds nothing unless the debug flag is set. When it is, it inflates the
 * spot layout into mView, wires the close and image taps, and then takes the HTML path or the
 * image path. Only the image path calls showAd and the exposure statistic, once the image is
 * ready. Load failures end in failedAd, and closeAd empties both mView and this view before hiding
 * it.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.constants.AdConstants;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.ListUtils;
import com.km.video.ad.listener.AdActionListener;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.ScreenUtils;

/**
 * 暂停广告 弹窗广告
 */
public class AdForPause extends AdBaseView {

    public AdForPause(Context context, View view, String type, String source, String position, String extra) {
        super(context, view, type, source, position, extra);
    }

    /**
     * This variant is not displayed here: once the base call has run, failure is reported at once
     * so the caller can move on.
     */
    @Override
    public void createBaiduAd() {
        super.createBaiduAd();
        failedAd();
    }

    /**
     * The Baidu native variant at the given index fails in the same immediate way.
     */
    @Override
    public void createBaiduNativeAd(int index) {
        super.createBaiduNativeAd(index);
        failedAd();
    }

    /**
     * The GDT variant fails the same way, whatever the position and index.
     */
    @Override
    public void createQQGdtAd(int position, int index) {
        super.createQQGdtAd(position, index);
        failedAd();
    }

    @Override
    public void createAd(final AdCommEntity.InfoEntity info) {
        super.createAd(info);
        // Nothing is built, requested or reported unless the debug flag is on; with it off,
        // createAd ends after the base call and sends no failure report either.
        if (AdConstants.DEBUG_ENABLED) {
            requestStatistics();
            // The layout is inflated with a null parent, so its root layout params are dropped;
            // the match-parent params are supplied when it is added to mView below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.ys_ad_spot, null);
            final ImageView mImageView = (ImageView) view.findViewById(R.id.ad_spot_logo);
            final TextView mWord = (TextView) view.findViewById(R.id.ad_spot_word);
            final ImageView mTag = (ImageView) view.findViewById(R.id.ad_spot_tag);
            final ImageView mClose = (ImageView) view.findViewById(R.id.ad_spot_close);
            // The box is about two thirds of the screen width. On a 1080 px screen that is 540 +
            // 180 = 720, so the image ends up 864 wide (720 × 1.2) and 720 high. Each term is
            // truncated by integer division.
            final int width = ScreenUtils.getScreenWidth(mContext) / 2 + ScreenUtils.getScreenWidth(mContext) / 6;
            final int height = width;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * 1.2), height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) mView).addView(view, params);
            // The word and the tag show only for this one advertiser value, using its own logo
            // drawable. For any other advertiser the tag is removed and the word keeps the
            // visibility set in the layout.
            if ("\u54aa\u5495".equals(advertiser)) {// 为了兼容该广告主的贴片角标
                mWord.setVisibility(View.VISIBLE);
                mTag.setVisibility(View.VISIBLE);
                mTag.setImageResource(R.drawable.ys_ic_ad_logo_migulogo);
            } else {
                mTag.setVisibility(View.GONE);
            }
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close runs this class's closeAd, which clears mView and this view and
                    // hides this view.
                    closeAd();
                    removeAllViews();
                }
            });
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing without a landing URL. Otherwise the third-party click
                    // URLs are pinged first, then the click hook and the click statistic run, and
                    // then the target opens.
                    if (!TextUtils.isEmpty(info.landing_url)) {
                        if (!ListUtils.isEmpty(info.click_url)) {
                            for (String url : info.click_url) {
                                AdHelper.reportClick(url);
                            }
                        }
                        clickAd();
                        clickStatistics();
                        // The download flag chooses between downloading the file at the landing
                        // URL under the ad title and opening the landing URL in the app's web
                        // screen.
                        if (info.isDownload()) {
                            AdHelper.downloadApk(mContext, info.landing_url, info.title);
                        } else {
                            AdHelper.openWebShowActivity(mContext, info.landing_url);
                        }
                    }
                }
            });
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                    removeAllViews();
                }
            });
            // HTML takes precedence over the image. The stub is inflated into the web view, which
            // reuses the image's size and centring. The image is made INVISIBLE, so it still holds
            // its space. After inflation the stub leaves the hierarchy, so a second createAd on
            // the same mView would find no stub.
            if (!TextUtils.isEmpty(info.getHtml())) {
                ((ViewStub) mView.findViewById(R.id.ad_splash_viewstub)).inflate();
                WebView webView = (WebView) mView.findViewById(R.id.ad_webview);
                webView.setLayoutParams(layoutParams);
                webView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
                // In the HTML path a page load only pings the impression URLs; showAd and the
                // exposure statistic are not called, and a URL open only reports the click URLs.
                AdHelper.setupAdWebView(mContext, webView, info.getHtml(), new AdActionListener() {
                    @Override
                    public void onAdUrlOpen(String url) {
                        if (!ListUtils.isEmpty(info.click_url)) {// 上报点击链接
                            for (String clickUrl : info.click_url) {
                                AdHelper.reportClick(clickUrl);
                            }
                        }
                    }

                    @Override
                    public void onPageLoadFailed() {
                        failedAd();
                    }

                    @Override
                    public void onPageLoaded() {
                        if (!ListUtils.isEmpty(info.impr_url)) {// 上报展示链接
                            for (String url : info.impr_url) {
                                AdHelper.reportRequest(url);
                            }
                        }
                    }
                });
            } else {
                // Exceptions from parsing the URI or starting the load are only printed; they do
                // not lead to failedAd.
                try {
                    if (!TextUtils.isEmpty(info.image)) {
                        GlideLoader.loadImageWithListener2(mContext, mImageView, Uri.parse(info.image), new GlideLoader.LoadStateListener() {
                            @Override
                            public void onResourceReady() {
                                // Impressions are sent only once the image is actually ready,
                                // followed by showAd and the exposure statistic.
                                if (!ListUtils.isEmpty(info.impr_url)) {// 上报展示链接
                                    for (String url : info.impr_url) {
                                        AdHelper.reportRequest(url);
                                    }
                                }
                                showAd();
                                exposuredStatistics();
                            }

                            @Override
                            public void onLoadFailed() {
                                // Views are removed before failure is reported, so no half-built
                                // spot stays on screen.
                                removeAllViews();
                                failedAd();
                            }
                        });
                    } else {
                        // With neither HTML nor an image URL, the ad fails.
                        failedAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * This runs the base close and then removes mView's children when mView exists. It also
     * removes this view's own children and hides this view, so the inflated spot and any web view
     * are dropped.
     */
    @Override
    public void closeAd() {
        super.closeAd();
        if (mView != null) {
            ((ViewGroup) mView).removeAllViews();
        }
        removeAllViews();
        setVisibility(View.GONE);
    }
}
