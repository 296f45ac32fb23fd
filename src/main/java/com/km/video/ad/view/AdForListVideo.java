/*
 * Renders a large-image ad that may carry a video, reusing the ys_ad_large layout with its play
 * icon made visible. The view subscribes to EventBus while attached to a window and unsubscribes
 * on detach and in closeAd. createAPIVideoAd builds one click listener and an AdPlayerEntity that
 * the listener captures. The entity's fields are filled later in the same call, only for video
 * ads, and a click on a video ad opens the ad player with them. Exposure statistics and impression
 * URLs are sent only once the image finishes loading, not when the view is shown.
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
import com.km.video.ad.holder.AdViewHolder;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdPlayerEntity;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.ListUtils;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.LogUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AdForListVideo extends AdBaseView {
    // 标题，广告
    private TextView mAdTitle;
    private TextView mAdName;
    private TextView mAdClose;
    private TextView mAdDownload;
    private ImageView mAdView;
    private ImageView mAdMore;
    private ImageView mAdPlay;
    private ImageView mAdLogo;

    public AdForListVideo(Context context, View parent, String unique, String classifyTab, String adStyle, String advertiser) {
        super(context, parent, unique, classifyTab, adStyle, advertiser);
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(R.layout.ys_ad_large, null);
        }
        initView();
    }

    // Registered on the event bus only while attached, so an ad that fails, scrolls away or closes
    // is not kept by it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when the same subscriber is registered twice, so a repeated attach
        // without a detach in between must not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdViewHolder event) {
    }

    private void initView() {
        mAdTitle = mView.findViewById(R.id.ad_title);
        mAdName = mView.findViewById(R.id.ad_name);
        mAdView = mView.findViewById(R.id.ad_view);
        mAdClose = mView.findViewById(R.id.ad_close);
        mAdLogo = mView.findViewById(R.id.ad_logo);
        mAdDownload = mView.findViewById(R.id.ad_download);
        mAdPlay = mView.findViewById(R.id.ad_play);
        mAdMore = mView.findViewById(R.id.ad_more);
        // The play icon starts visible; createAPIVideoAd hides it again when the ad is not a
        // video.
        mAdPlay.setVisibility(VISIBLE);
    }

    @Override
    public void createQQGdtAd(int num, int pageType) {
        // Unlike the other create overrides here, no failedAd follows the base call, so this class
        // adds nothing to the QQ GDT path.
        super.createQQGdtAd(num, pageType);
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
    public void createAPIVideoAd(final AdCommEntity.InfoEntity adEntity) {
        super.createAPIVideoAd(adEntity);
        if (adEntity == null) {
            failedAd();
            return;
        }
        requestStatistics();
        mAdLogo.setVisibility(View.GONE);


        // Created before the listener so the listener can capture it; it stays empty unless the ad
        // is a video, and the listener reads its fields only when a click arrives.
        AdPlayerEntity playerEntity = new AdPlayerEntity();
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.ad_close) {
                    removeAllViews();
                    closeAd();
                } else if (id == R.id.ad_more) {
                    mAdMore.setVisibility(View.INVISIBLE);
                    mAdClose.setVisibility(VISIBLE);
                } else {
                    // A click without landing_url does nothing, even for a video ad.
                    if (TextUtils.isEmpty(adEntity.landing_url)) {
                        return;
                    }

                    if (!ListUtils.isEmpty(adEntity.click_url)) {
                        for (String click : adEntity.click_url) {
                            AdHelper.reportClick(click);
                        }
                    }

                    clickAd();
                    clickStatistics();

                    // Video is checked first, so a video ad that is also a download opens the
                    // player and never downloads; plain links open landing_url in the web activity
                    // with no deeplink.
                    if (adEntity.isVideoAd()) {
                        // 播放器广告
                        LogUtils.log("km_ad", "mAdPlayerEntity = " + playerEntity);
                        AdHelper.openAdPlayer(mContext, view, playerEntity);
                    } else if (adEntity.isDownload()) {
                        AdHelper.downloadApk(mContext, adEntity.landing_url, adEntity.title);
                    } else {
                        AdHelper.openWebShowActivity(mContext, adEntity.landing_url);
                    }

                }
            }
        };
        mAdClose.setOnClickListener(clickListener);
        mAdMore.setOnClickListener(clickListener);
        mView.setOnClickListener(clickListener);

        if (!TextUtils.isEmpty(adEntity.getHtml())) {
            AdLogger.logWarnDebug("km_ad", "网页广告，暂时不支持");
            removeAllViews();
            failedAd();
        } else {
            AdLogger.logWarnDebug("km_ad", "大图 图片广告");
            AdLogger.logWarnDebug("km_ad", "大图 图片地址：" + adEntity.image);
            AdLogger.logWarnDebug("km_ad", "大图 ：" + adEntity);
            // An empty image skips loading, exposure and impressions, yet the ad is still filled,
            // added and shown below.
            if (!TextUtils.isEmpty(adEntity.image)) {
                Uri image = Uri.parse(adEntity.image);
                // 加载大图
                GlideLoader.loadImageWithPlaceholderListener(mContext, mAdView, image, R.mipmap.ys_default_large_bg, new GlideLoader.LoadStateListener() {
                    @Override
                    public void onResourceReady() {
                        // Exposure and each impression URL are counted only on a successful load;
                        // onLoadFailed has no body, so a failed image counts neither.
                        exposuredStatistics();
                        if (!ListUtils.isEmpty(adEntity.impr_url)) {
                            for (String impr : adEntity.impr_url) {
                                AdHelper.reportRequest(impr);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
            }
            if (!TextUtils.isEmpty(adEntity.desc)) {
                mAdTitle.setText(adEntity.desc);
            } else {
                mAdTitle.setText(adEntity.title);
            }
            // With desc and title both empty the upper text is hidden; e.g. empty desc and title
            // "Clip" shows "Clip" in both lines.
            if (TextUtils.isEmpty(mAdTitle.getText().toString())) {
                mAdTitle.setVisibility(GONE);
            }
            mAdName.setText(adEntity.title);

            if (adEntity.isDownload()) {
                mAdDownload.setVisibility(VISIBLE);
            } else {
                mAdDownload.setVisibility(GONE);
            }

            // The data passed to updateData mirrors the two shown lines and carries the same click
            // listener, so data consumers reuse this player, download or link handling.
            AdDataEntity adDataEntity = new AdDataEntity();
            adDataEntity.setUrl(adEntity.image);
            adDataEntity.setTitle(mAdName.getText().toString());
            adDataEntity.setDesc(mAdTitle.getText().toString());
            adDataEntity.setUnique(unique);
            adDataEntity.setShowDownload(adEntity.isDownload());
            adDataEntity.setOnClickListener(clickListener);
            updateData(adDataEntity);
            if (!isExtraView) {
                addView(mView);
            }
            // showAd runs before playerEntity is filled below; the listener only reads the entity
            // when a click arrives.
            showAd();

            // For a video ad the player gets the display texts and images, the video url, landing
            // data, the unique, tab, style and advertiser values used for statistics, and the
            // start and over URL lists.
            if (adEntity.isVideoAd()) {
                LogUtils.log("km_ad", "收到视频广告...");
                mAdPlay.setVisibility(VISIBLE);
                playerEntity.desc = adEntity.desc;
                playerEntity.title = adEntity.title;
                playerEntity.imageUrl = adEntity.image;
                playerEntity.iconUrl = adEntity.iconUrl;
                playerEntity.url = adEntity.url;
                playerEntity.isDownload = adEntity.isDownload();
                playerEntity.landingUrl = adEntity.landing_url;
                // 广告统计信息
                playerEntity.unique = unique;
                playerEntity.adTab = classifyTab;
                playerEntity.adStyle = mStyleName;
                playerEntity.advertiser = advertiser;
                playerEntity.startUrls = adEntity.start_url;
                playerEntity.overUrls = adEntity.over_url;
            } else {
                // Non-video ads lose the play icon shown by initView and leave playerEntity empty;
                // since isVideoAd is false, their clicks never reach the player.
                mAdPlay.setVisibility(GONE);
                LogUtils.log("km_ad", "收到广告，但不是视频广告，请检查");
            }
        }
    }

    /**
     * Also undoes the EventBus.getDefault().register(this) call of onAttachedToWindow.
     */
    @Override
    public void closeAd() {
        super.closeAd();
        EventBus.getDefault().unregister(this);
    }

}
