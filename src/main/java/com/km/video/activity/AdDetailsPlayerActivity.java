/*
 * Plays a video ad full page from the AdPlayerEntity passed in the intent, with the ad's icon,
 * title, description and one action button. onCreate finishes at once when the entity is missing.
 * Otherwise initViews fills the header and initPlayer builds an AdPlayerHelper. Its listener
 * reports start on prepare and completion at the end, both to AdStatistics and to every tracking
 * URL in the entity's lists. The lifecycle callbacks forward resume, pause and release to the
 * helper.
 */
package com.km.video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.ad.bean.AdPlayerEntity;
import com.km.video.ad.constants.AdDetailPlayerConfig;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.AdStatistics;
import com.km.video.ad.helper.ListUtils;
import com.km.video.ads.AdPlayerHelper;
import com.km.video.ads.AdPlayerListener;
import com.km.video.callback.SimpleCallback;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.ImmersiveUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频广告播放页（列表视频广告点击进入），数据为 extra "detail_player" 的 AdPlayerEntity
 */
public class AdDetailsPlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; every later use comes after the null check there.
     */
    private AdPlayerEntity playerEntity;
    private AdPlayerHelper playerHelper;
    private TextView actionButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerEntity = getIntent().getParcelableExtra(AdDetailPlayerConfig.DETAIL_PLAYER);
        // Without the entity there is nothing to show, so the page closes before any layout or
        // player is set up.
        if (playerEntity == null) {
            finish();
            return;
        }
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_ad_details_player);
        initViews();
        initPlayer();
    }

    private void initViews() {
        ImageView iconView = (ImageView) findViewById(R.id.ad_details_icon);
        // An empty icon URL hides the icon view instead of leaving a blank slot.
        if (!TextUtils.isEmpty(playerEntity.iconUrl)) {
            GlideLoader.loadImage(this, iconView, Uri.parse(playerEntity.iconUrl));
        } else {
            iconView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.ad_details_title)).setText(playerEntity.title);
        ((TextView) findViewById(R.id.ad_details_desc)).setText(playerEntity.desc);
        actionButton = (TextView) findViewById(R.id.ad_details_action);
        // isDownload drives both this label and the action taken in onClick, so the two always
        // match.
        actionButton.setText(getString(playerEntity.isDownload ? R.string.ad_details_download : R.string.ad_details_open));
        actionButton.setOnClickListener(this);
    }

    private void initPlayer() {
        View playerView = findViewById(R.id.ad_details_player_view);
        // 与 TransitionLauncher 的默认共享元素名一致
        ViewCompat.setTransitionName(playerView, "share_view");
        playerHelper = new AdPlayerHelper(this, playerView, true);
        playerHelper.setListener(new AdPlayerListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                AdStatistics.reportMainPlayCompletion(AdDetailsPlayerActivity.this, playerEntity.adTab, playerEntity.adStyle, playerEntity.advertiser);
                // A null or empty overUrls list skips the per-URL reporting; otherwise each URL
                // gets its own request.
                if (!ListUtils.isEmpty(playerEntity.overUrls)) {
                    for (String url : playerEntity.overUrls) {
                        AdHelper.reportPlayStart(url);
                    }
                }
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // 播放器准备好后自动开始，控制器开始刷新进度
                playerHelper.startControllerUpdates();
                AdStatistics.reportMainPlayStart(AdDetailsPlayerActivity.this, playerEntity.adTab, playerEntity.adStyle, playerEntity.advertiser);
                // Same guard as on completion; each start URL is reported once per onPrepared
                // call.
                if (!ListUtils.isEmpty(playerEntity.startUrls)) {
                    for (String url : playerEntity.startUrls) {
                        AdHelper.reportPlayStart(url);
                    }
                }
            }
        });
        // 控制器的返回按钮
        playerHelper.setBackCallback(new SimpleCallback() {
            @Override
            public void onDone() {
                finish();
            }
        });
        // setVideoPath is called last in the chain, after the cover and error UI are set.
        playerHelper.setCoverUrl(playerEntity.imageUrl).setShowErrorUi(true).setVideoPath(playerEntity.url);
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            // 下载类广告下载APK，否则打开落地页
            if (playerEntity.isDownload) {
                // landingUrl is the APK address for download ads and the page address otherwise;
                // the ad title is passed along with the download.
                AdHelper.downloadApk(this, playerEntity.landingUrl, playerEntity.title);
            } else {
                AdHelper.openWebShowActivity(this, playerEntity.landingUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerHelper stays null when onCreate finished early, so each lifecycle call is guarded.
        if (playerHelper != null) {
            playerHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerHelper != null) {
            playerHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerHelper != null) {
            playerHelper.release();
        }
    }
}
