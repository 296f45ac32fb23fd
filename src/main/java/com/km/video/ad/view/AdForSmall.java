/*
 * Shows a small in-feed ad with a text line, an advertiser name, three thumbnails in a row and a
 * download badge, filled from the ad server's own entity. The constructor inflates the small
 * layout only if the base supplied no view, and sizes the thumbnails to share the screen width.
 * createAd binds the text and one click listener, which is shared by close, more and the whole
 * card, and then starts the image loads. HTML ads and ads without an image fail at once, and the
 * Baidu, Baidu native and 360 variants fail right after their base calls. A built card is passed
 * to updateData and, unless it is an extra view, added as a child before showAd and the impression
 * pings.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.km.video.utils.ScreenUtils;

/**
 * 动态内容广告 信息流小图广告
 */
public class AdForSmall extends AdBaseView {
    /**
     * These views are looked up once from mView in initView and reused by createAd.
     */
    private View mTopSpace;
    private TextView mAdTitle, mAdClose, mAdName, mAdDownload;
    private ImageView mAdLeftView, mAdMidView, mAdRightView, mAdMore;

    public AdForSmall(Context context, View view, String type, String source, String position, String extra) {
        super(context, view, type, source, position, extra);
        // The base may supply its own view; only when it does not is the small layout inflated, so
        // a supplied view must contain the same ids.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.ys_ad_small, null);
        }
        initView();
    }

    private void initView() {
        mTopSpace = mView.findViewById(R.id.ad_top_space);
        mAdTitle = (TextView) mView.findViewById(R.id.ad_title);
        mAdClose = (TextView) mView.findViewById(R.id.ad_close);
        mAdName = (TextView) mView.findViewById(R.id.ad_name);
        mAdDownload = (TextView) mView.findViewById(R.id.ad_download);
        mAdLeftView = (ImageView) mView.findViewById(R.id.ad_small_left_logo);
        mAdMidView = (ImageView) mView.findViewById(R.id.ad_small_middle_logo);
        mAdRightView = (ImageView) mView.findViewById(R.id.ad_small_right_logo);
        mAdMore = (ImageView) mView.findViewById(R.id.ad_more);
        // Both values are dp converted to pixels: 12 dp of margin on each side and 6 dp on each
        // side of the middle thumbnail.
        int sp12 = ScreenUtils.dpToPx(mContext, 12);
        int sp6 = ScreenUtils.dpToPx(mContext, 6);
        // This gives three equal columns after taking out the two side margins and the middle
        // image's two margins. On a 1080 px screen at 3× density, sp12 = 36 and sp6 = 18, so (1080
        // − 72 − 36) / 3 = 324.
        int itemWidth = (ScreenUtils.getScreenWidth(mContext) - sp12 * 2 - sp6 * 2) / 3;
        // The ratio is meant to be 16:10, but dividing first truncates: 324 / 16 = 20, and 20 × 10
        // = 200 rather than 202.
        int itemHeight = itemWidth / 16 * 10;
        // The casts require each thumbnail's parent to be a LinearLayout. Each view's own params
        // object is changed in place and set back so that the new size is applied.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAdMidView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        // Only the middle thumbnail gets horizontal margins, which matches the two sp6 subtracted
        // from the width above.
        params.setMargins(sp6, 0, sp6, 0);
        mAdMidView.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) mAdLeftView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        mAdLeftView.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) mAdRightView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        mAdRightView.setLayoutParams(params);
    }

    /**
     * The network variants are not displayed in this slot; each one reports failure right after
     * its base call.
     */
    @Override
    public void createBaiduAd() {
        super.createBaiduAd();
        failedAd();
    }

    @Override
    public void createBaiduNativeAd(int index) {
        super.createBaiduNativeAd(index);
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
        // The request statistic is sent before any check, so HTML ads and ads with an empty image
        // are counted as requested even though they then fail.
        requestStatistics();
        mAdTitle.setText(info.title);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves three targets, told apart by view id. Close removes the
                // views and closes the ad. More swaps the more icon for the close text. Any other
                // view, namely the card, counts as a click only when there is a landing URL.
                int viewId = v.getId();
                if (viewId == R.id.ad_close) {
                    removeAllViews();
                    closeAd();
                } else if (viewId == R.id.ad_more) {
                    mAdMore.setVisibility(View.INVISIBLE);
                    mAdClose.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(info.landing_url)) {
                    if (!ListUtils.isEmpty(info.click_url)) {// 上报点击链接
                        for (String url : info.click_url) {
                            AdHelper.reportClick(url);
                        }
                    }
                    clickAd();
                    clickStatistics();
                    if (info.isDownload()) {
                        AdHelper.downloadApk(mContext, info.landing_url, info.title);
                    } else {
                        AdHelper.openWebShowActivity(mContext, info.landing_url);
                    }
                }
            }
        };
        // The card itself is mView, so taps on it that no child consumes reach the click branch.
        mAdMore.setOnClickListener(onClickListener);
        mAdClose.setOnClickListener(onClickListener);
        mView.setOnClickListener(onClickListener);
        // HTML content is not handled in this slot: children are removed and the ad fails.
        if (!TextUtils.isEmpty(info.getHtml())) {
            AdLogger.logWarnDebug("info","图文 网页广告，暂时不支持");
            removeAllViews();
            failedAd();
        } else {
            AdLogger.logWarnDebug("info","图文 图片广告");
            AdLogger.logWarnDebug("info", "图文 图片地址：" + info.image);
            // info.image must be non-empty even though the thumbnails come from info.images; it is
            // also passed on as the card's URL.
            if (!TextUtils.isEmpty(info.image)) {
                // Thumbnails load only when there are at least three images, and only the first
                // three are used. With fewer, the exposure statistic is skipped, but display and
                // the impression pings still go ahead.
                if (info.images != null && 3 <= info.images.size()) {
                    // Load results are not acted on, so a thumbnail that fails does not fail the
                    // ad.
                    AdHelper.loadAdImage(mContext, mAdLeftView, info.images.get(0), R.mipmap.ys_default_small_bg, new GlideLoader.LoadStateListener() {
                        @Override
                        public void onResourceReady() {
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    });
                    AdHelper.loadAdImage(mContext, mAdMidView, info.images.get(1), R.mipmap.ys_default_small_bg, new GlideLoader.LoadStateListener() {
                        @Override
                        public void onResourceReady() {
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    });
                    AdHelper.loadAdImage(mContext, mAdRightView, info.images.get(2), R.mipmap.ys_default_small_bg, new GlideLoader.LoadStateListener() {
                        @Override
                        public void onResourceReady() {
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    });
                    // Exposure is counted as soon as the loads are started, not when the images
                    // arrive.
                    exposuredStatistics();
                }
                // The text line prefers desc and falls back to title, while the name line always
                // shows title.
                if (TextUtils.isEmpty(info.desc)) {
                    mAdTitle.setText(info.title);
                } else {
                    mAdTitle.setText(info.desc);
                }
                mAdName.setText(info.title);
                // The text line is hidden when both desc and title are empty, so no blank line
                // takes space.
                if (TextUtils.isEmpty(mAdTitle.getText().toString())) {
                    mAdTitle.setVisibility(View.GONE);
                } else {
                    mAdTitle.setVisibility(View.VISIBLE);
                }
                if (info.isDownload()) {
                    mAdDownload.setVisibility(View.VISIBLE);
                } else {
                    mAdDownload.setVisibility(View.GONE);
                }
                // The shown data is packaged for updateData together with the shared click
                // listener and the unique id. Title and desc are read back from the views, so they
                // match what is on screen.
                AdDataEntity mineAdData = new AdDataEntity();
                mineAdData.setUrl(info.image);
                mineAdData.setTitle(mAdName.getText().toString());
                mineAdData.setDesc(mAdTitle.getText().toString());
                mineAdData.setUnique(unique);
                mineAdData.setShowDownload(info.isDownload());
                mineAdData.setOnClickListener(onClickListener);
                mineAdData.setImages(info.images);
                updateData(mineAdData);
                // When isExtraView is true the card is not added here, and only the updateData
                // hand-off above applies.
                if (!isExtraView) {// 不为true进行addview
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(mView, lp);
                }
                // showAd runs before the impression pings, and both run whether or not the
                // thumbnails loaded.
                showAd();
                if (!ListUtils.isEmpty(info.impr_url)) {// 上报展示链接
                    for (String url : info.impr_url) {
                        AdHelper.reportRequest(url);
                    }
                }
            } else {
                // With no image, children are removed before failure is reported.
                Log.e("info", "图文 展示图片为空");
                removeAllViews();
                failedAd();
            }
        }
    }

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
        public void onAdViewAttached(View adView) {
            removeView(adView);
            failedAd();
        }

        @Override
        public void onAdResume() {
            clickStatistics();
        }

        @Override
        public void onAdViewDetached(View adView) {
            RelativeLayout.LayoutParams lp;
            if (!isExtraView) {// 不为true进行addview
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(adView, lp);
            }
            showAd();
            exposuredStatistics();
        }

        @Override
        public void onAdComplete() {
        }

        @Override
        public void onAdSkip() {
        }

        @Override
        public void onAdDataReady(AdDataEntity data) {
            updateData(data);
        }

        @Override
        public void onAdError() {
        }
    };

}
