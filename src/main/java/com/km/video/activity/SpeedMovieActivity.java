/*
 * Hosts a tabbed pager of video categories for one special id. The id comes from a deep-link query
 * or an extra, the category list is fetched with VideoApi2.getNavList, and Gson parses it into
 * CategoryData for CategoryListPagerAdapter, whose pages the tab strip mirrors. onCreate and
 * onNewIntent both run parseIntent, initViews and loadCategories in that order, because the
 * adapter is built with specialId and title and the load writes into the views and list that
 * initViews creates. Failures and empty results go to CommErrorView, whose retry runs the load
 * again. Page changes, finish and destroy notify VideoPlayerHelper or EventBus so list playback
 * follows the screen.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.km.video.R;
import com.km.video.adapter.CategoryListPagerAdapter;
import com.km.video.entity.CategoryData;
import com.km.video.entity.CategoryEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.SpecialStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 速看电影
 */

public class SpeedMovieActivity extends BaseActivity implements CommErrorView.OnRetryListener {

    private CommLoading loadingView;
    private CommErrorView errorView;
    private CiPagerSlidingTabStrip tabStrip;
    private CategoryListPagerAdapter pagerAdapter;
    private List<CategoryEntity> categories;
    /**
     * Index of the selected page, updated in onPageSelected; a tab click that matches it means the
     * visible tab was tapped again.
     */
    private int currentPosition = 0;
    private String title;
    private String specialId;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The height passed for the title area is 48 dp converted to pixels, plus the status bar
        // height when ImmersiveUtils.isApiAtLeast19 holds.
        ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_speed_movie_and_rank, R.mipmap.ys_detail_default_bg,
                ImmersiveUtils.isApiAtLeast19()
                        ? ScreenUtils.dpToPx(this, 48) + ImmersiveUtils.getStatusBarHeight(this)
                        : ScreenUtils.dpToPx(this, 48));
        parseIntent();
        initViews();
        loadCategories();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent();
        initViews();
        loadCategories();
    }

    private void initViews() {
        CommTitle commTitle = (CommTitle) findViewById(R.id.title);
        commTitle.setBackImg(R.mipmap.ys_ic_nav_back_light);
        commTitle.setTitleBackgroudDrawable(R.drawable.translate);
        // title must be set before the pager adapter is constructed below, because the adapter
        // receives it together with specialId.
        title = "速看电影";
        commTitle.setTitle(title);
        commTitle.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        commTitle.setRightImageResource(R.mipmap.ys_ic_nav_search_light);
        commTitle.showRightBtn();

        commTitle.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedMovieActivity.this.finish();
            }
        });
        commTitle.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSearch(SpeedMovieActivity.this);
            }
        });

        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_16));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.size_10));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        categories = new ArrayList<>();
        pagerAdapter = new CategoryListPagerAdapter(getSupportFragmentManager(), specialId, title);
        viewPager.setAdapter(pagerAdapter);


        tabStrip.setViewPager(viewPager);
        tabStrip.setTabClickListener(tabClickListener);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        loadingView = (CommLoading) findViewById(R.id.common_loading);
        errorView = (CommErrorView) findViewById(R.id.common_error);
        errorView.setOnRetryListener(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A deep-link URI takes priority over the extra. A URI without an id query
                // parameter leaves specialId null and does not fall back to the extra.
                specialId = uri.getQueryParameter("id");
            } else {
                specialId = intent.getStringExtra("special_id");
            }
        }
    }

    private final CiPagerSlidingTabStrip.OnTabClickListener tabClickListener = new CiPagerSlidingTabStrip.OnTabClickListener() {
        @Override
        public void onTabClick(int position) {
            // Taps refused by ClickThrottle do nothing at all: no refresh and no stats event.
            if (ClickThrottle.isClickAllowed()) {
                // Tapping the already-selected tab refreshes that page; switching to another tab
                // is left to the tab strip and recorded by onPageSelected.
                if (currentPosition == position) {
                    refreshCurrentPage();
                }
                CategoryEntity categoryItem = categories.get(position);
                if (categoryItem != null) {
                    SpecialStats.trackSpecialTripTabClick(KmApplicationLike.mContext, title, categoryItem.name);
                }
            }
        }
    };

    private void refreshCurrentPage() {
        pagerAdapter.refreshCurrent();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Pausing on every page change stops a video that was playing in the page just left.
            VideoPlayerHelper.getInstance().pauseListPlayer();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void loadCategories() {

        // Without a network no request is made, and the toast and the no-network state are shown
        // at once.
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            VideoApi2.getNavList(specialId, new SimpleResultListener() {

                @Override
                public void onSuccess(Call call, int id, Object data) {
                    // Loading is hidden before parsing, because a successful parse shows no other
                    // state. A non-null payload is cast to String as the raw JSON.
                    loadingView.hide();
                    if (data != null) {
                        String json = (String) data;
                        parseCategories(json);
                    } else {
                        showErrorState(CommErrorView.STATE_LOAD_FAILED);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    showErrorState(CommErrorView.STATE_LOAD_FAILED);
                }
            });

        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            showErrorState(CommErrorView.STATE_NO_NETWORK);
        }
    }

    private void parseCategories(String json) {
        try {
            CategoryData homeCategories = gson.fromJson(json, CategoryData.class);
            // categories is emptied before any check, so every failure path below leaves it empty.
            categories.clear();

            if (homeCategories != null && homeCategories.isSuccess()) {
                CategoryData.InfoEntity infoEntity = homeCategories.getInfo();
                if (infoEntity != null) {
                    List<CategoryEntity> categoryEntities = infoEntity.getCategory();
                    // Only a non-empty category list replaces the pages. A successful response
                    // with no categories shows the no-content state instead of blank tabs.
                    if (categoryEntities != null && categoryEntities.size() > 0) {
                        categories.addAll(infoEntity.getCategory());
                        pagerAdapter.replaceCategories(categories);
                        // Selection is reset to the first tab, and the strip is told its data
                        // changed so its tabs match the new adapter contents.
                        tabStrip.setPagerCurrentItem(0);
                        tabStrip.notifyDataChanged();
                    } else {
                        showErrorState(CommErrorView.STATE_NO_CONTENT);
                    }
                } else {
                    showErrorState(CommErrorView.STATE_LOAD_FAILED);
                }
            } else {
                showErrorState(CommErrorView.STATE_LOAD_FAILED);
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON from Gson or an unexpected response shape,
            // ends in the load-failed state instead of crashing the screen.
            e.printStackTrace();
            showErrorState(CommErrorView.STATE_LOAD_FAILED);
        }
    }

    private void showErrorState(int state) {
        loadingView.hide();
        errorView.showState(state);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In portrait, back closes the screen. In landscape, the first back press only rotates
            // to portrait, and a later one closes it.
            if (OrientationUtils.isPortrait(this)) {
                finish();
                return true;
            } else {
                OrientationUtils.switchToPortrait(this);
            }
        }
        // Other keys and the landscape back press return false, leaving the event unconsumed.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayerHelper.getInstance().resume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerHelper.getInstance().stopPlayer(this);
    }

    @Override
    public void finish() {
        // The title back button, the back key and every other finish call pass through here, so
        // the player helper is told to exit before the activity finishes.
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Subscribers receive this class's simple name, which tells them which screen's items to
        // release. The post happens before unregistering and before super.onDestroy.
        EventBus.getDefault().post(new ReleaseItemEvent(this.getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        // A retry repeats the whole load, including the network check.
        loadCategories();
    }

}
