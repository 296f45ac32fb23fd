/*
 * Runs the home screen: a bottom bar of four tabs that switch fragments inside one container. The
 * recommend fragment is created at start with the cate extra and shown first. The other three are
 * created on first tap and afterwards only hidden and shown, so each keeps its state. onCreate
 * also sets the application flag other screens check for a live home screen, starts several
 * background refreshes and may open interest selection once. EventBus events update the own tab's
 * red dot and the recommend tab's refresh animation, and exiting needs two back presses within two
 * seconds.
 */
package com.km.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.km.video.R;
import com.km.video.api.ApiRequests;
import com.km.video.eventbus.OwnRedEvent;
import com.km.video.eventbus.StopRefreshEvent;
import com.km.video.fragment.MainFavFragment;
import com.km.video.fragment.OwnFragment;
import com.km.video.fragment.RecommendFragment;
import com.km.video.fragment.WorthFragment;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.FloatAdManager;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.service.UpdateChecker;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.MainRecTextView;
import com.km.video.widget.MainTabView;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：推荐、值得看、关注、我的 四个底部标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainTabView.TabClickListener {

    /** 首次加载推荐列表时作为 is_restart 上报，加载成功后置空 */
    public String startTab = "1";

    private MainRecTextView recTab;
    private MainTabView worthTab, favTab, ownTab;
    private RecommendFragment recommendFragment;
    private WorthFragment worthFragment;
    private MainFavFragment favFragment;
    private OwnFragment ownFragment;
    private Fragment currentFragment;
    /**
     * Zero at first, so the first back press is always more than two seconds after it.
     */
    private long lastBackTime = 0;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_activity_main);
        // Cleared again in onDestroy; KmWebSplashActivity reads it to decide whether to open the
        // home screen.
        KmApplicationLike.sMianActive = true;
        EventBus.getDefault().register(this);
        recTab = (MainRecTextView) findViewById(R.id.main_tab_rec);
        worthTab = (MainTabView) findViewById(R.id.main_tab_worth);
        favTab = (MainTabView) findViewById(R.id.main_tab_fav);
        ownTab = (MainTabView) findViewById(R.id.main_tab_own);
        worthTab.setText(getString(R.string.main_tab_worth));
        worthTab.setImageSource(R.drawable.ys_main_tab_selector);
        favTab.setText(getString(R.string.main_tab_fav));
        favTab.setImageSource(R.drawable.ys_main_tab_selector);
        ownTab.setText(getString(R.string.main_tab_own));
        ownTab.setImageSource(R.drawable.ys_main_tab_selector);
        recTab.setOnClickListener(this);
        worthTab.setOnMainTabListener(this);
        favTab.setOnMainTabListener(this);
        ownTab.setOnMainTabListener(this);

        recommendFragment = RecommendFragment.newInstance();
        // The cate extra is put into the fragment's arguments before the fragment is added, so its
        // first load uses it. An intent without the extra gives an empty string.
        recommendFragment.getArguments().putString("cate", getCate(getIntent()));
        selectTab(recommendFragment);
        updateOwnRed();
        // 启动后：刷新登录状态、更新首页频道（下次启动使用）
        UserSessionHelper.refreshUserInfo(this);
        ApiRequests.fetchCategories();
        FloatAdManager.getInstance().showFloatAd(this);
        UpdateChecker.getInstance().checkUpdate(this);
        // 新用户：从推荐页进入兴趣选择
        if (!AppPrefs.isAlreadyToInterest(this) && SharedPrefsUtils.getObject(this, "interest_list_key") != null) {
            AppPrefs.setAlreadyToInterest(this, true);
            Navigator.openSelectInterest(this, SelectInterestActivity.TYPE_RECOMMEND);
        }
    }

    private String getCate(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null ? "" : extras.getString("cate", "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String cate = getCate(intent);
        // A new intent with an empty cate leaves the current tab alone; otherwise the recommend
        // tab is shown and switched to that category.
        if (!cate.isEmpty()) {
            selectTab(recommendFragment);
            recommendFragment.setCate(cate);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void selectWorthTab() {
        onTabClick(worthTab);
    }

    @Override
    public void onClick(View v) {
        // 推荐标签再次点击时刷新
        if (currentFragment == recommendFragment) {
            StatisticReporter.recordMainRefreshClick(this);
            recommendFragment.refresh();
        } else {
            onTabClick(v);
        }
    }

    @Override
    public void onTabClick(View view) {
        // The list player is paused on every tab tap, including a tap on the tab already shown.
        VideoPlayerHelper.getInstance().pauseListPlayer();
        if (view == recTab) {
            StatisticReporter.recordMainBottomTab(this, getString(R.string.main_tab_rec));
            selectTab(recommendFragment);
        } else if (view == worthTab) {
            StatisticReporter.recordMainBottomTab(this, getString(R.string.main_tab_worth));
            if (worthFragment == null) {
                worthFragment = WorthFragment.newInstance();
            }
            selectTab(worthFragment);
        } else if (view == favTab) {
            StatisticReporter.recordMainBottomTab(this, getString(R.string.main_tab_fav));
            if (favFragment == null) {
                favFragment = MainFavFragment.newInstance();
            }
            selectTab(favFragment);
        } else if (view == ownTab) {
            StatisticReporter.recordMainBottomTab(this, getString(R.string.main_tab_own));
            if (ownFragment == null) {
                ownFragment = OwnFragment.newInstance();
            }
            selectTab(ownFragment);
        }
    }

    private void selectTab(Fragment fragment) {
        // Selecting the visible fragment again does nothing, so no empty transaction is committed.
        if (fragment == currentFragment) {
            return;
        }
        // The null check is needed on the first call: currentFragment and ownFragment are then
        // both null and compare equal.
        if (currentFragment == ownFragment && ownFragment != null) {
            ownFragment.dismissGuide();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Fragments are added on first show and afterwards only hidden or shown, so their views
        // and state survive tab switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_fragment_container, fragment);
        }
        // Allowing state loss lets a tab switch commit even after the activity state is saved.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        // All four tabs are updated each time, so exactly the tab of the shown fragment is marked
        // selected.
        recTab.setSelected(fragment == recommendFragment);
        worthTab.setTitleSelected(fragment == worthFragment);
        favTab.setTitleSelected(fragment == favFragment);
        ownTab.setTitleSelected(fragment == ownFragment);
    }

    private void updateOwnRed() {
        // The red dot shows when any of the four flags is set.
        ownTab.setRedDotVisible(AppPrefs.isMyVersionUpdateRed(this) || AppPrefs.isKdsCoinRed()
                || AppPrefs.isMyMessageRed(this) || AppPrefs.isFeedbackRed(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OwnRedEvent event) {
        updateOwnRed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StopRefreshEvent event) {
        // isStop true stops the recommend tab's animation; false starts it.
        if (event.isStop) {
            recTab.stopAnimation();
        } else {
            recTab.startAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Navigator.handleGateResult(this, requestCode, resultCode);
    }

    /** 按两次返回键退出 */
    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms stores 10000 and shows the tip. A second press at 11500
        // exits, while one at 12500 counts as a new first press.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            StatisticReporter.recordExitFirstClick(this);
            ToastUtils.showToast(this, getString(R.string.main_exit_tips));
        } else {
            StatisticReporter.recordExitSecondClick(this);
            StatisticReporter.onAppExit(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the web splash page no longer treats the home screen as live.
        KmApplicationLike.sMianActive = false;
        EventBus.getDefault().unregister(this);
        FloatAdManager.getInstance().clearInstance();
        super.onDestroy();
    }
}
