/*
 * Runs the launch-screen ad, which is either an in-app promotion from createOtherAd or a server ad
 * from createAd shown as HTML or as an image. The promotion links into a screen of the app. The
 * constructor binds the splash views from mView and makes the skip text interrupt the ad. On
 * success both paths call successAd, and the server ad also reports splash exposure and pings its
 * impression URLs. A server-ad tap reports the click, opens the target and finishes the hosting
 * Activity, and load failures end in failedAd.
 */
package com.km.video.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.ad.AdLogger;
import com.km.video.R;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdOtherEntity;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.AdStatistics;
import com.km.video.ad.helper.ListUtils;
import com.km.video.ad.listener.AdActionListener;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.LogUtils;

/**
 * 开机广告
 */
public class AdForSplash extends AdBaseView {
    /**
     * This flag guards the web path so that success and the impression reports happen once per
     * instance. It is never reset, so one instance serves one HTML ad.
     */
    private boolean isWebFinish = false;
    private RelativeLayout mBaiduContainer;
    private ImageView mAdView, mAdTag;
    private TextView mAdJump, mAdWord, mAdClick;

    public AdForSplash(Context context, View view, String type, String source, String position, String extra) {
        super(context, view, type, source, position, extra);

        // mView must already be the splash layout supplied by the caller, because nothing is
        // inflated here; an id that is missing leaves its field null.
        mBaiduContainer = (RelativeLayout) mView.findViewById(R.id.ad_baidu_container);
        mAdView = (ImageView) mView.findViewById(R.id.ad_splash_logo);
        mAdTag = (ImageView) mView.findViewById(R.id.ad_splash_tag);
        mAdJump = (TextView) mView.findViewById(R.id.ad_splash_jumpad);
        mAdClick = (TextView) mView.findViewById(R.id.ad_splash_click);
        mAdWord = (TextView) mView.findViewById(R.id.ad_splash_word);

        // Skip is wired in the constructor so that it works before any ad loads; createOtherAd
        // sets the same behaviour again.
        mAdJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                interruptAd();
            }
        });
    }

    /**
     * The GDT and Baidu variants are not displayed here; each one fails right after its base call.
     */
    @Override
    public void createQQGdtAd(int position, int index) {
        super.createQQGdtAd(position, index);
        failedAd();
    }

    @Override
    public void createBaiduAd() {
        super.createBaiduAd();
        failedAd();
    }

    private void onAdFailedForBaidu() {
        failedAd();
        AdLogger.logWarnDebug("km_ad", "baidu native splash error");
    }

    @Override
    public void createOtherAd(AdOtherEntity.InfoEntity info, final String type) {
        super.createOtherAd(info, type);
        AdLogger.logWarn("km_ad", "创建开屏其他类型广告...");
        // Final copies let the click listener reach the view and the entity later.
        final View view = mView;
        final AdOtherEntity.InfoEntity infoEntity = info;
        final String commonImg = info.getImg();
        AdLogger.logWarn("km_ad", "展开图片 = " + commonImg);
        mAdJump.setVisibility(View.VISIBLE);
        mAdWord.setVisibility(View.VISIBLE);
        mAdJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                interruptAd();
            }
        });
        // An empty promotion image fails at once, and no click handler is set.
        if (!TextUtils.isEmpty(commonImg)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickAd();
                    LogUtils.i("km_ad", "展开类型：" + type);
                    // The type chooses the destination. Detail opens the player with the video id,
                    // and tab opens the main screen at a category. Topic and pgc open the personal
                    // page with the topic or account id plus a fixed type string. Any other type
                    // only records the click: nothing opens and the splash stays.
                    if ("detail".equals(type)) {
                        // Each branch names an explicit component. Because of the Activity cast, a
                        // non-Activity context throws ClassCastException after the new screen has
                        // already been started.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.km.video", "com.km.video.activity.DetailsPlayerActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("detail_id", infoEntity.getVid());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } else if ("tab".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.km.video", "com.km.video.activity.MainActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("cate", infoEntity.getCate());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } else if ("topic".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.km.video", "com.km.video.activity.PersonalActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("id", infoEntity.getTopicId());
                        bundle.putString("type", "topic");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } else if ("pgc".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.km.video", "com.km.video.activity.PersonalActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("id", infoEntity.getPgcId());
                        bundle.putString("type", "pub_account");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                }
            });
            // Success passes an empty string to successAd; this path sends no exposure statistic
            // and no impression URLs, and on failure children are removed first.
            GlideLoader.loadImageWithListener3(mContext, mAdView, Uri.parse(commonImg), new GlideLoader.LoadStateListener() {
                @Override
                public void onResourceReady() {
                    successAd("");
                }

                @Override
                public void onLoadFailed() {
                    removeAllViews();
                    failedAd();
                }
            });
        } else {
            failedAd();
        }
    }

    @Override
    public void createAd(final AdCommEntity.InfoEntity entity) {
        super.createAd(entity);
        // A null entity fails before any statistic is sent, although the base createAd has already
        // run with it.
        if (entity == null) {
            failedAd();
        } else {
            // The splash request is counted before the content is checked, so ads that fail
            // afterwards still count as requested.
            AdStatistics.reportSplashRequest(mContext, advertiser);
            final AdCommEntity.InfoEntity info = entity;
            final View view = mView;
            // The click text is cleared, and the word and skip controls are shown for every server
            // ad.
            mAdClick.setText("");
            mAdWord.setVisibility(View.VISIBLE);
            mAdJump.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps count only with a landing URL. The splash click statistic and the click
                    // URLs are reported first, then the SDK listener is told, then the download or
                    // link opens and the host finishes. The deeplink is passed along with the landing URL.
                    if (!TextUtils.isEmpty(info.landing_url)) {
                        AdStatistics.reportSplashClick(mContext, advertiser);
                        if (!ListUtils.isEmpty(info.click_url)) {// 上报点击链接
                            for (String url : info.click_url) {
                                AdHelper.reportClick(url);
                            }
                        }
                        if (mAdSDKListener != null) {
                            mAdSDKListener.onAdClick();
                        }
                        if (info.isDownload()) {
                            AdHelper.downloadApk(mContext, info.landing_url, info.title);
                        } else {
                            AdHelper.openLinkWithSplashFallback(mContext, info.landing_url, info.deeplink);
                        }
                        ((Activity) mContext).finish();
                    }
                }
            });
            // HTML takes precedence: the stub is inflated into the web view, and the image is made
            // INVISIBLE so it keeps its space. Once inflated, the stub is gone from mView, so
            // createAd must not run twice on one view.
            if (!TextUtils.isEmpty(info.getHtml())) {
                AdLogger.logWarn("km_ad", "添加开屏自定义H5广告....");
                ((ViewStub) mView.findViewById(R.id.ad_splash_viewstub)).inflate();
                WebView webView = (WebView) mView.findViewById(R.id.ad_webview);
                webView.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.INVISIBLE);
                // The splash click and the click URLs are reported on every URL-open signal, even
                // an empty one. Only a non-empty URL notifies the SDK listener, opens a target and
                // finishes the host.
                AdHelper.setupAdWebView(mContext, webView, info.getHtml(), new AdActionListener() {
                    @Override
                    public void onAdUrlOpen(String url) {
                        LogUtils.d("gex", "onLoadFinish: shouldOverrideUrlLoading ");
                        AdStatistics.reportSplashClick(mContext, advertiser);
                        if (!ListUtils.isEmpty(info.click_url)) {// 上报点击链接
                            for (String url1 : info.click_url) {
                                AdHelper.reportClick(url1);
                            }
                        }
                        if (!TextUtils.isEmpty(url)) {
                            if (mAdSDKListener != null) {
                                mAdSDKListener.onAdClick();
                            }
                            // A URL ending in .apk is downloaded; any other URL opens in the web
                            // page screen. Then the host finishes.
                            if (url.endsWith(".apk")) {
                                AdHelper.downloadApk(mContext, url, info.title);
                            } else {
                                AdHelper.openWebShowActivity(mContext, url);
                            }
                            ((Activity) mContext).finish();
                        }
                    }

                    @Override
                    public void onPageLoadFailed() {
                        // A page failure fails the ad but leaves the web view in place, unlike the
                        // image path, which removes its children.
                        failedAd();
                    }

                    @Override
                    public void onPageLoaded() {
                        // isWebFinish makes success (the host's countdown), the exposure statistic
                        // and the impression URLs go out at most once for this view, however often
                        // this callback fires.
                        if (!isWebFinish) {
                            isWebFinish = true;
                            successAd("");
                            AdStatistics.reportSplashExposure(mContext, advertiser);

                            LogUtils.d("gex", "onLoadFinish: ");
                            if (!ListUtils.isEmpty(info.impr_url)) {// 上报展示链接
                                for (String url : info.impr_url) {
                                    AdHelper.reportRequest(url);
                                    LogUtils.d("gex", "onLoadFinish: impr_url" +url);
                                }
                            }
                        }
                    }
                });
            } else {
                AdLogger.logWarn("km_ad", "添加开屏自定义图片广告....");
                // The image path makes the image view visible itself, the opposite of the HTML
                // path.
                mAdView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.image)) {
                    AdLogger.logWarnDebug("km_ad", "图片地址 = " + info.image);
                    GlideLoader.loadImageWithListener2(mContext, mAdView, Uri.parse(info.image), new GlideLoader.LoadStateListener() {
                        @Override
                        public void onResourceReady() {
                            // Image success follows the web path's order: successAd, then splash
                            // exposure, then the impression URLs. There is no once-only flag here.
                            successAd("");
                            AdStatistics.reportSplashExposure(mContext, advertiser);
                            if (!ListUtils.isEmpty(info.impr_url)) {// 上报展示链接
                                for (String url : info.impr_url) {
                                    AdHelper.reportRequest(url);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            // Children are removed before failure is reported, so the blank splash
                            // does not stay.
                            removeAllViews();
                            failedAd();
                        }
                    });

                } else {
                    // With neither HTML nor an image, the views are cleared and the ad fails.
                    AdLogger.logWarnDebug("km_ad", "展示图片为空");
                    removeAllViews();
                    failedAd();
                }
            }
        }
    }
}
