/*
 * Startup screen. onCreate sends the config, settings, user-info and start-ad requests; the
 * start-ad reply decides whether a splash ad is shown through AdBuilder or the app moves straight
 * on. A shown ad starts a countdown of the configured length. Countdown end, ad failure, ad
 * interruption and request errors all call next(), which opens the guide on first launch and the
 * main page otherwise, then closes this page. A click on the ad blocks next() and stops the
 * countdown. onDestroy releases the timer and the ad.
 */
package com.km.video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.ad.AdBuilder;
import com.km.video.ad.AdSdkListener;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdSplashEntity;
import com.km.video.ad.constants.AdConstants.AdFormatNames;
import com.km.video.ad.helper.AdCountdownTimer;
import com.km.video.ad.listener.AdCountdownListener;
import com.km.video.api.ApiRequests;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.Navigator;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.StatisticReporter;

import okhttp3.Call;

/**
 * 启动页：加载配置，有开屏广告时展示广告，然后首次启动进引导页，否则进首页
 */
public class SplashActivity extends BaseActivity implements AdSdkListener, AdCountdownListener {

    private View splashView;
    private ImageView channelIcon;
    private AdBuilder adBuilder;
    private AdCountdownTimer countdownTimer;
    private AdCfgEntity adCfg;
    /**
     * Set by next() and onAdClick; once true, next() does nothing, so the app navigates at most
     * once.
     */
    private boolean isNext = false;

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is turned off for this page.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setShowStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_activity_splash);
        splashView = findViewById(R.id.splash_ad_layout);
        channelIcon = (ImageView) findViewById(R.id.splash_channel_icon);
        StatisticReporter.onAppStart(this);
        ApiRequests.loadAppConfig(new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int respCode, Object result) {
                // 频道标签图标
                GlideLoader.loadImage(SplashActivity.this, channelIcon, Uri.parse((String) result));
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
        // 同步机型配置；未登录时取本设备最近的登录方式
        ApiRequests.syncSettings();
        ApiRequests.fetchUserInfo();
        ApiRequests.fetchStartAd(new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int respCode, Object result) {
                AdSplashEntity entity = (AdSplashEntity) result;
                // A closing page, a failed reply or an empty ad list all skip the ad and move on.
                if (isFinishing() || entity == null || !entity.isSuccess() || entity.getInfo() == null
                        || entity.getInfo().getAdList() == null || entity.getInfo().getAdList().isEmpty()) {
                    next();
                    return;
                }
                // Kept so onAdSuccess can read the countdown length from it.
                adCfg = entity.getInfo();
                adBuilder = new AdBuilder(SplashActivity.this).setAdType(AdFormatNames.SPLASH)
                        .setAnchorView(splashView).setAdList(adCfg.getAdList()).setSdkListener(SplashActivity.this).show();
            }

            @Override
            public void onError(Call call, Exception e) {
                next();
            }
        });
    }

    /** 首次启动进引导页，否则进首页 */
    private void next() {
        // Several callbacks can each reach here; only the first one navigates.
        if (isNext) {
            return;
        }
        isNext = true;
        // The flag is saved before the guide opens, so later launches go to the main page.
        if (!AppPrefs.isAlreadyToGuide(this)) {
            AppPrefs.setAlreadyToGuide(this, true);
            Navigator.openGuide(this);
        } else {
            Navigator.openMain(this);
        }
        finish();
    }

    @Override
    public void onAdSuccess(String unique, boolean isApi) {
        countdownTimer = new AdCountdownTimer();
        countdownTimer.setListener(this);
        // The configured time string is parsed with Long.parseLong, so it must be numeric or this
        // throws.
        countdownTimer.start(Long.parseLong(adCfg.getTime()));
    }

    @Override
    public void onAdFailed() {
        next();
    }

    @Override
    public void onAdInterrupt() {
        next();
    }

    @Override
    public void onAdClick() {
        // 点击广告后由广告打开页面并关闭本页
        isNext = true;
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    @Override
    public void onCountdownFinish() {
        next();
    }

    @Override
    public void onCountdownTick(long secondsUntilFinished) {
    }

    @Override
    public void onAdPrepared() {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onAdFinish() {
    }

    @Override
    public void onAdFullscreen() {
    }

    @Override
    public void onAdReplay() {
    }

    @Override
    public void onAdDismiss() {
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdDataUpdate(AdDataEntity entity) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Both may be null if no ad was shown or loaded.
        if (countdownTimer != null) {
            countdownTimer.release();
        }
        if (adBuilder != null) {
            adBuilder.releaseAd();
        }
        super.onDestroy();
    }
}
