/*
 * Renders one ad inside a player area, either a video from an API response (createAPIVideoAd) or
 * an image or HTML page held on screen by a countdown (createAd). Both paths show a placeholder,
 * load content asynchronously and call showAd from their image or page load callbacks only while
 * isClose is false, so a load that finishes after closeAd or destroyAd does not show the ad again.
 * The video path is driven by AdVideoPlayer callbacks; the image and HTML path is driven by
 * mAdTimer, whose finish closes and finishes the ad. closeAd and the player's error callback both
 * go through release, which pauses the timer, hides the view and destroys the player.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.ad.AdLogger;
import com.km.video.R;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.helper.AdCountdownTimer;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.AdStatistics;
import com.km.video.ad.helper.ListUtils;
import com.km.video.ad.listener.AdActionListener;
import com.km.video.ad.listener.AdCountdownListener;
import com.km.video.ad.listener.AdPlayerListener;
import com.km.video.ad.listener.AdViewListener;
import com.km.video.ad.player.AdVideoPlayer;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.LogUtils;
import com.km.video.widget.KmTextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdForVideo extends AdBaseView {
    private ImageView mAdView;
    private RelativeLayout mAdContainer;
    private ImageView mAdBack;
    private TextView mDetailTv;
    private TextView mFullScreen;
    private TextView mCountTv;
    private TextView mSkipTv;
    private ImageView mAdTag;
    private TextView mAdWord;
    private RelativeLayout mProgBarLlyt;
    private LinearLayout mJumpLlyt;
    private TextView mReplay;
    /**
     * The video surface: initView detaches it from the container, so it is in the layout only
     * after createAPIVideoAd has added it back.
     */
    private KmTextureView mKmTextureView = null;
    /**
     * Plays the video ad; set in createAPIVideoAd and cleared by release, and onPauseAd and
     * onResumeAd use whether it is set to choose between the player and the countdown timer.
     */
    private AdVideoPlayer mAdBehindHelper = null;

    /**
     * Set by closeAd and destroyAd; the image and page load callbacks check it so that a closed ad
     * is not shown again.
     */
    private boolean isClose = false;
    /**
     * Counts down how long an image or HTML ad stays up; its listener is attached in initView.
     */
    private AdCountdownTimer mAdTimer = new AdCountdownTimer();
    /**
     * Controls the back button, except when the view turns from portrait to landscape, which
     * onSizeChanged handles.
     */
    private boolean mIsShowTopLay = true;

    public AdForVideo(Context context, View adView, String timeTwo, String toUrl, String pgcId, String adSourceType,boolean isShowTopLay) {
        super(context, adView, timeTwo, toUrl, pgcId, adSourceType);
        // If the base constructor left mView null, the video ad layout is inflated here with no
        // parent view.
        if (mView == null)
            mView = LayoutInflater.from(mContext).inflate(R.layout.ys_ad_video, null);
        isClose = false;
        mIsShowTopLay = isShowTopLay;
        // initView runs after all field initializers, so mOnAdTimerListener is already assigned
        // when it is handed to the timer.
        initView();
    }

    private void initView() {
        mAdContainer = (RelativeLayout) mView.findViewById(R.id.ad_video_container);
        mAdView = (ImageView) mView.findViewById(R.id.ad_video_logo);
        mAdBack = (ImageView) mView.findViewById(R.id.ad_video_back);
        mDetailTv = (TextView) mView.findViewById(R.id.ad_video_detail);
        mFullScreen = (TextView) mView.findViewById(R.id.ad_video_fullscreen);
        mCountTv = (TextView) mView.findViewById(R.id.ad_video_countdown);
        mSkipTv = (TextView) mView.findViewById(R.id.ad_video_skip);
        mAdTag = (ImageView) mView.findViewById(R.id.ad_video_tag);
        mAdWord = (TextView) mView.findViewById(R.id.ad_video_word);
        mProgBarLlyt = (RelativeLayout) mView.findViewById(R.id.ad_video_probar_llyt);
        mJumpLlyt = (LinearLayout) mView.findViewById(R.id.ad_video_jump);
        mReplay = (TextView) mView.findViewById(R.id.ad_video_replay);
        mKmTextureView = (KmTextureView) mView.findViewById(R.id.ad_video_player);
        // The texture view is taken out of the container here and only put back by
        // createAPIVideoAd, so image and HTML ads have no video surface in the view tree.
        mAdContainer.removeView(mKmTextureView);
        mAdTimer.setListener(mOnAdTimerListener);
        // Applies the constructor flag now that mAdBack has been found.
        setIsShowTopLay(mIsShowTopLay);
    }

    public void setIsShowTopLay(boolean isShowTopLay) {
        mIsShowTopLay = isShowTopLay;
        if (mAdBack != null) {
            mAdBack.setVisibility(mIsShowTopLay ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width greater than height counts as landscape; the back button is forced visible only
        // when the previous size was portrait.
        if (w > h) { //由小屏变大屏
            if (oldw < oldh) {
                mAdBack.setVisibility(View.VISIBLE);
            }
        } else if (w < h) {
            //由大屏变小屏
            if (oldw > oldh) {
                // Going back to portrait restores the visibility chosen by mIsShowTopLay; a change
                // to equal width and height alters nothing.
                if (mAdBack != null) {
                    mAdBack.setVisibility(mIsShowTopLay ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void createQQGdtAd(int adType, int sourceType) {
        super.createQQGdtAd(adType, sourceType);

        // None of the four SDK create methods in this class shows an ad; each calls failedAd right
        // after the base call.
        failedAd();  // 广点通QQ广告  视频广告
    }


    @Override
    public void createQQGdtVideoAd(int adType) {
        super.createQQGdtVideoAd(adType);

        failedAd();
    }


    @Override
    public void createBaiduNativeAd(int adType) {
        super.createBaiduNativeAd(adType);

        failedAd();
    }

    @Override
    public void createBaiduNativeVideoAd(int adType) {
        super.createBaiduNativeVideoAd(adType);

        failedAd();
    }

    @Override
    public void createAPIVideoAd(final AdCommEntity.InfoEntity info) {
        super.createAPIVideoAd(info);

        // Without the info or the texture view there is nothing to play, so the ad fails before
        // any view is touched.
        if (info == null || mKmTextureView == null) {
            failedAd();
            return;
        }

        // 添加播放器
        if (mKmTextureView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Re-attaches the surface full-size at child index 3 of the container, which sets its
            // place in the container's drawing order relative to the other children.
            mAdContainer.addView(mKmTextureView, 3, layoutParams);
        }

        mAdTag.setVisibility(View.GONE);
        mJumpLlyt.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
        // Until the player is prepared, the image placeholder and progress bar cover the video;
        // onAdPrepared hides them and shows the skip area.
        mAdView.setVisibility(View.VISIBLE);
        mProgBarLlyt.setVisibility(View.VISIBLE);
        mKmTextureView.setVisibility(View.VISIBLE);

        // A new player is created on each call and bound to the texture view; release destroys it
        // and clears the field.
        mAdBehindHelper = new AdVideoPlayer(mContext, mKmTextureView);
        mAdBehindHelper.setListener(new AdPlayerListener() {

            @Override
            public void onRemainingSeconds(final int seconds) {
                // A value of -1 leaves the countdown label unchanged.
                if (-1 != seconds) {
                    mCountTv.setText("" + seconds);
                }
            }

            @Override
            public void onAdCompleted(IMediaPlayer iMediaPlayer) {
                AdLogger.logWarn("km_ad", "onCompletion");

                // closeAd runs release, which destroys and nulls the player, before the completion
                // is reported to the app statistics and each over_url is sent through
                // AdHelper.reportPlayStart.
                closeAd();
                finishAd();

                // 结束视频播放
                AdStatistics.reportBehindPlayCompletion(mContext, mStyleName, advertiser, mPgcId);

                if (!ListUtils.isEmpty(info.over_url)) {
                    for (String url : info.over_url) {
                        AdHelper.reportPlayStart(url);
                    }
                }
            }

            @Override
            public void onAdPrepared(IMediaPlayer iMediaPlayer) {
                mAdView.setVisibility(View.GONE);
                mProgBarLlyt.setVisibility(View.GONE);
                mJumpLlyt.setVisibility(View.VISIBLE);

                // Playback start is reported both to the app statistics and to each start_url,
                // which is sent through AdHelper.reportExposure.
                AdStatistics.reportBehindPlayStart(mContext, mStyleName, advertiser, mPgcId);

                if (!ListUtils.isEmpty(info.start_url)) {
                    for (String url : info.start_url) {
                        AdHelper.reportExposure(url);
                    }
                }
            }

            @Override
            public boolean onAdError(IMediaPlayer iMediaPlayer, int i, int i1) {
                AdLogger.logWarn("km_ad", "onError");
                // release hides the view and frees the player before failedAd is called.
                release();
                failedAd();

                return false;
            }
        });

        // One listener serves five views and dispatches on view id: fullscreen, replay,
        // click-through on the ad body or the surface, and skip.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == mFullScreen.getId()) {
                    fullscreenAd();
                } else if (id == mReplay.getId()) {
                    // Replay clears this layout's children, calls replay and then closes the ad,
                    // which releases the player.
                    removeAllViews();

                    replay();
                    closeAd();
                } else if (id == mView.getId() || id == mKmTextureView.getId()) {
                    // A click does nothing unless landing_url is set; otherwise each click_url is
                    // reported, then download ads fetch the APK from landing_url and all others
                    // open it through openWebShowActivity.
                    if (!TextUtils.isEmpty(info.landing_url)) {
                        if (!ListUtils.isEmpty(info.click_url)) {
                            for (String url : info.click_url) {
                                Log.e("acme_statistics", "图片回调点击：" + url);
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
                } else if (id == mJumpLlyt.getId()) {
                    AdLogger.logWarn("km_ad", "点击跳过广告");

                    // Skipping removes the children and closes the ad without calling finishAd,
                    // unlike natural completion.
                    removeAllViews();
                    closeAd();
                }
            }

        };
        mFullScreen.setOnClickListener(onClickListener);
        mReplay.setOnClickListener(onClickListener);
        mView.setOnClickListener(onClickListener);
        mJumpLlyt.setOnClickListener(onClickListener);
        mKmTextureView.setOnClickListener(onClickListener);

        String htmlStr = info.getHtml();
        // HTML video ads are not played: the ad is closed and reported failed even though the
        // player and click listeners are already set up.
        if (!TextUtils.isEmpty(htmlStr)) {
            AdLogger.logWarn("km_ad", "不支持网页视频广告");
            closeAd();
            failedAd();
        } else {
            AdLogger.logWarn("km_ad", "视频广告");

            // The default large background shows while the real image loads.
            mAdView.setImageResource(R.mipmap.ys_default_large_bg);
            if (!TextUtils.isEmpty(info.image)) {
                // The image callback only shows the ad; the video load starts right away without
                // waiting for it, and a failed image load is only logged, so the video can still
                // prepare.
                GlideLoader.loadImageWithListener(mContext, mAdView, Uri.parse(info.image), R.mipmap.ys_default_large_bg, new GlideLoader.LoadStateListener() {
                    @Override
                    public void onResourceReady() {
                        if (!isClose) {
                            showAd();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        LogUtils.log("km_ad", "loadFailed");
                    }
                });
                mAdBehindHelper.loadVideo(info.url);
            } else {
                // Without an image URL the ad is closed and failed, and the video is never loaded.
                closeAd();
                failedAd();
            }
        }
    }

    @Override
    public void createAd(final AdCommEntity.InfoEntity info) {
        super.createAd(info);
        // This is the image and HTML path: it is timed by mAdTimer and does not create a video
        // player.
        requestStatistics();
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreenAd();
            }
        });

        mReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused before the children are removed and replay runs, so no tick
                // or finish callback fires in between.
                mAdTimer.pause();
                removeAllViews();

                replay();
                closeAd();
            }
        });

        mAdTag.setVisibility(View.GONE);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same click rule as the video path, but ads that are not downloads go through
                // openLinkWithWebShowFallback, which is also given the deeplink.
                if (!TextUtils.isEmpty(info.landing_url)) {
                    if (!ListUtils.isEmpty(info.click_url)) {
                        for (String url : info.click_url) {
                            Log.e("acme_statistics", "图片回调点击：" + url);
                            AdHelper.reportClick(url);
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
        });

        mJumpLlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdTimer.pause();
                removeAllViews();

                closeAd();
            }
        });

        mView.setVisibility(View.VISIBLE);
        String htmlStr = info.getHtml();
        // A non-empty HTML string selects the WebView path; otherwise the image path below is
        // used.
        if (!TextUtils.isEmpty(htmlStr)) {
            AdLogger.logWarn("km_ad", "1");

            ViewStub viewStub = (ViewStub) mView.findViewById(R.id.ad_video_viewstub);
            // Inflating the stub adds the WebView to the layout, which is then looked up by its
            // own id.
            viewStub.inflate();
            WebView webView = (WebView) mView.findViewById(R.id.ad_webview);
            AdLogger.logWarn("km_ad", "webView = " + webView);

            mProgBarLlyt.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The image is made invisible rather than gone, so it keeps its space in the layout
            // behind the page.
            mAdView.setVisibility(View.INVISIBLE);

            AdHelper.setupAdWebView(mContext, webView, htmlStr, new AdActionListener() {
                @Override
                public void onPageLoadFailed() {
                    // Page load errors close and fail the ad only while it is still open.
                    if (!isClose) {
                        AdLogger.logWarn("info", "onReceivedError");

                        closeAd();
                        failedAd();
                    }
                }

                @Override
                public void onAdUrlOpen(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // A URL ending in .apk is downloaded; any other URL notifies the SDK
                        // listener and opens as a web page. Both count as a click, and each
                        // impr_url is then reported even when the URL is empty.
                        if (url.endsWith(".apk")) {
                            AdHelper.downloadApk(mContext, url, info.title);
                        } else {
                            if (mAdSDKListener != null) {
                                mAdSDKListener.onAdClick();
                            }
                            AdHelper.openWebShowActivity(mContext, url);
                        }

                        clickAd();
                        clickStatistics();
                    }

                    if (!ListUtils.isEmpty(info.impr_url)) {
                        for (String mUrl : info.impr_url) {
                            AdHelper.reportRequest(mUrl);
                        }
                    }
                }

                @Override
                public void onPageLoaded() {
                    if (!isClose) {
                        // When the page loads, each click_url is reported first, then the ad is
                        // shown, counted as exposed and the countdown starts.
                        if (!ListUtils.isEmpty(info.click_url)) {
                            for (String url : info.click_url) {
                                Log.e("acme_statistics", "H5回调点击：" + url);
                                AdHelper.reportClick(url);
                            }
                        }

                        showAd();
                        exposuredStatistics();

                        // Stay time defaults to 5 seconds and a non-zero adstaytime replaces it: 8
                        // sets the label to 8 and starts an 8000 ms timer, while with the default
                        // of 5 the label keeps its previous text.
                        int time = 5;
                        if (info.adstaytime != 0) {
                            time = info.adstaytime;
                            mCountTv.setText("" + time);
                        }
                        mAdTimer.start(time * 1000);

                        mView.setVisibility(View.VISIBLE);
                        if (mAdSDKListener != null) {
                            mAdSDKListener.onAdPresent();
                        }
                    }
                }
            });
        } else {
            mProgBarLlyt.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(info.image)) {
                // The ad is shown once the image is ready; a failed load clears the layout, closes
                // the ad and reports the failure.
                GlideLoader.loadImageWithListener(mContext, mAdView, Uri.parse(info.image), R.mipmap.ys_default_large_bg, new GlideLoader.LoadStateListener() {
                    @Override
                    public void onResourceReady() {
                        if (!isClose) {
                            showAd();
                            exposuredStatistics();

                            // Unlike the HTML path, the label is always set: adstaytime 0 shows 5
                            // and starts a 5000 ms timer.
                            int time = 5;
                            if (info.adstaytime != 0) {
                                time = info.adstaytime;
                            }

                            mCountTv.setText("" + time);
                            mAdTimer.start(time * 1000);

                            // Each impr_url is reported only after the ad has been shown.
                            if (!ListUtils.isEmpty(info.impr_url)) {
                                for (String url : info.impr_url) {
                                    AdHelper.reportRequest(url);
                                    Log.e("acme_statistics", "图片回调展示：" + url);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        LogUtils.log("km_ad", "loadFailed");

                        removeAllViews();

                        closeAd();
                        failedAd();
                    }
                });
            } else {
                closeAd();
                failedAd();
            }
        }
    }

    @Override
    public void onPauseAd() {
        super.onPauseAd();
        // A live video player is paused; otherwise the countdown is stopped. Once release has
        // nulled the player, pause and resume act on the timer instead.
        if (null != mAdBehindHelper) {
            mAdBehindHelper.pause();
        } else {
            mAdTimer.stop();
        }
    }

    @Override
    public void onResumeAd() {
        super.onResumeAd();
        if (mAdBehindHelper != null) {
            mAdBehindHelper.resume();
        } else {
            mAdTimer.resume();
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        AdLogger.logWarn("km_ad",  "销毁广告");

        // Unlike release, destroy leaves mAdBehindHelper set after destroying the player.
        mAdTimer.pause();
        if (null != mAdBehindHelper) {
            mAdBehindHelper.destroy();
        }
        isClose = true;

        // Hides the view and strips every child from it; the cast requires mView to be a
        // RelativeLayout.
        mView.setVisibility(View.GONE);
        ((RelativeLayout) mView).removeAllViews();
    }

    @Override
    public void closeAd() {
        super.closeAd();
        // isClose is set before release so that load callbacks still pending see the ad as closed.
        isClose = true;
        AdLogger.logWarn("km_ad", "关闭广告");

        release();
    }

    private void release() {
        if (mView != null) {
            // Pausing here means no finish callback arrives after the ad is closed.
            mAdTimer.pause();
            mCountTv.setText("");
            mView.setVisibility(View.GONE);

            if (mAdView != null) {
                // The image is replaced with a plain drawable so the old ad image is no longer
                // shown.
                mAdView.setImageResource(R.drawable.translate_bg);
            }
        }

        if (null != mAdBehindHelper) {
            mAdBehindHelper.destroy();
            // Clearing the field makes later pause and resume calls use the timer, and later
            // release calls skip the player.
            mAdBehindHelper = null;
        }
    }

    /**
     * The countdown's finish callback ends the ad by closing and finishing it. Each tick writes the
     * remaining whole seconds to the label.
     */
    private AdCountdownListener mOnAdTimerListener = new AdCountdownListener() {
        @Override
        public void onCountdownFinish() {
            closeAd();
            finishAd();
        }

        @Override
        public void onCountdownTick(long secondsUntilFinished) {
            mCountTv.setText("" + secondsUntilFinished);
        }
    };

    /**
     * Maps ad view events onto this view: start and attach clear the children (attach also fails
     * the ad if it is open), complete goes full screen, skip replays, pause closes, and detach
     * shows the ad if it is open. adType keeps the constructor value.
     */
    private class AdEventHandler implements AdViewListener {
        int adType = 0;

        public AdEventHandler(int adType) {
            this.adType = adType;
        }

        @Override
        public void onAdStart() {
            removeAllViews();

            // The SDK listener is told onAdDismiss only while the ad has not been closed.
            if (!isClose) {
                if (mAdSDKListener != null) {
                    mAdSDKListener.onAdDismiss();
                }
            }
        }

        @Override
        public void onAdError() {
        }

        @Override
        public void onAdComplete() {
            fullscreenAd();
        }

        @Override
        public void onAdSkip() {
            replay();
        }

        @Override
        public void onAdPause() {
            removeAllViews();
            closeAd();
        }

        @Override
        public void onAdResume() {
        }

        @Override
        public void onAdViewAttached(View view) {
            removeAllViews();

            if (!isClose) {
                failedAd();
            }
        }

        @Override
        public void onAdViewDetached(View view) {
            if (!isClose) {
                showAd();
            }
        }

        @Override
        public void onAdDataReady(AdDataEntity adData) {
        }
    }
}
