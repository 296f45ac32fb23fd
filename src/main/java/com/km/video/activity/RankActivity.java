/*
 * Ranking screen that fetches the categories for one special id and shows each category as a tab
 * over a fragment pager. onCreate and onNewIntent run the same sequence. They read the id from the
 * intent's URI or extras, rebuild the title, tab strip and pager adapter, and then request the
 * category list, which parseCategories turns into tabs or an error state. currentPosition and the
 * categories list are shared by the tab and page listeners. On a repeated tab click they refresh
 * the current page, and when the page changes they pause playback. Pause, resume, finish and
 * destroy also call into the shared video player helper.
 */
package com.km.video.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.gson.Gson;
import com.km.video.R;
import com.km.video.adapter.CategoryPagerAdapter;
import com.km.video.entity.CategoryData;
import com.km.video.entity.CategoryEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.SpecialStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ImmersiveUtils;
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
 * 排行榜
 */
public class RankActivity extends BaseActivity implements CommErrorView.OnRetryListener  {

    /**
     * Set by readIntentData and handed to both the pager adapter and the category request.
     */
    private String specialId;
    private String pageTitle;

    private CommLoading loadingView;
    private CommErrorView errorView;
    private CiPagerSlidingTabStrip tabStrip;
    private CategoryPagerAdapter pagerAdapter;
    private List<CategoryEntity> categories;
    /**
     * Index of the selected page. It is updated on page selection and compared with the index of a
     * clicked tab.
     */
    private int currentPosition = 0;

    /**
     * View toggled by scrollListener according to how far the tab strip extends past its right
     * edge.
     */
    private View coverView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title padding adds the status bar height on newer APIs. For example, if
        // getStatusBarHeight returns 72 and dpToPx(48) returns 144, the padding is 216; otherwise
        // it is 144.
        int titleTopPadding = ImmersiveUtils.isApiAtLeast19() ? ImmersiveUtils.getStatusBarHeight(this)
                + ScreenUtils.dpToPx(this, 48) : ScreenUtils.dpToPx(this, 48);
        ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_speed_movie_and_rank, R.mipmap.ys_detail_default_bg,
                titleTopPadding);
        readIntentData();
        initViews();
        loadCategories();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Returns false, so the base activity's swipe-back option is off for this screen.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, or readIntentData would read the old intent. The views, the
        // adapter and the categories list are then rebuilt and loaded again for the new id.
        setIntent(intent);
        readIntentData();
        initViews();
        loadCategories();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        CommTitle titleView = (CommTitle) findViewById(R.id.title);
        titleView.setBackImg(R.mipmap.ys_ic_nav_back_light);
        titleView.setTitleBackgroudDrawable(R.drawable.translate);
        pageTitle = "人气排行";
        titleView.setTitle(pageTitle);
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightImageResource(R.mipmap.ys_ic_nav_search_light);
        titleView.showRightBtn();
        titleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSearch(RankActivity.this);
            }
        });

        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_16));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.size_10));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        categories = new ArrayList<CategoryEntity>();
        // The adapter is built with specialId and pageTitle, so readIntentData must run before
        // initViews.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), specialId, pageTitle);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabClickListener(tabClickListener);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        loadingView = (CommLoading)findViewById(R.id.common_loading);
        // The loading view stays visible until a callback or showError hides it.
        loadingView.show();

        errorView = (CommErrorView) findViewById(R.id.common_error);
        errorView.setOnRetryListener(this);

        coverView = findViewById(R.id.strip_cover);
        tabStrip.setmOnScrollListener(scrollListener);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            // The id query parameter of a data URI wins over the special_id extra; a URI without
            // that parameter gives null rather than falling back. With no intent at all, specialId
            // keeps its previous value.
            if (uri != null) {
                specialId = uri.getQueryParameter("id");
            } else {
                specialId = intent.getStringExtra("special_id");
            }
        }
    }

    public void refreshPager(){
        // Used when the already selected tab is clicked again.
        pagerAdapter.resumeCurrent();
    }

    private final CiPagerSlidingTabStrip.OnScrollListener scrollListener = new CiPagerSlidingTabStrip.OnScrollListener() {
        @Override
        public void onScrolled(View view, int scrollX, int oldScrollX, int dx, int dy) {
            // The cover is shown while the strip's content, minus 30dp, reaches past the visible
            // right edge. With content width 1200, 30dp as 90 and width 1080, scroll 0 gives 1110
            // > 1080, so it is shown; at scroll 120, 1110 > 1200 is false, so it is gone.
            if (((HorizontalScrollView)view).getChildAt(0).getMeasuredWidth() - ScreenUtils.dpToPx(KmApplicationLike.mContext, 30)
                    > view.getScrollX() + view.getWidth()){
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
        }
    };
    private final CiPagerSlidingTabStrip.OnTabClickListener tabClickListener = new CiPagerSlidingTabStrip.OnTabClickListener() {

        @Override
        public void onTabClick(int position) {
            // Throttled clicks do nothing. The index lookup relies on the tabs matching categories
            // one to one.
            if(ClickThrottle.isClickAllowed()) {
                if (currentPosition == position) {
                    refreshPager();
                }
                CategoryEntity entity = categories.get(position);
                if (entity != null) {
                    SpecialStats.trackSpecialTripTabClick(KmApplicationLike.mContext, pageTitle, entity.name);
                }
            }
        }
    };
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Recorded first, so a later click on this tab counts as a repeat.
            currentPosition = position;
            if (categories!=null){
                // Pauses list playback, then passes the category name of the new page to
                // pauseByVid.
                VideoPlayerHelper.getInstance().pauseListPlayer();
                CategoryEntity entity = categories.get(position);
                if (entity != null) {
                    VideoPlayerHelper.getInstance().pauseByVid(entity.name);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Empty
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Empty
        }
    };

    /**
     * Created when the activity is constructed and reused by every parseCategories call.
     */
    private Gson gson = new Gson();

    private void loadCategories() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            VideoApi2.getNavList(specialId, new SimpleResultListener(){
                @Override
                public void onSuccess(Call call, int statusCode, Object object) {
                    // The reply arrives as a raw JSON string and is parsed here rather than by the
                    // request layer.
                    loadingView.hide();
                    if (object!=null){
                        String json = (String) object;
                        parseCategories(json);
                    }else {
                        showError(CommErrorView.STATE_LOAD_FAILED);
                    }
                }

                @Override
                public void onError(Call call, Exception ex) {
                    // showError also hides the loading view, which this path has not hidden yet.
                    showError(CommErrorView.STATE_LOAD_FAILED);
                }
            });
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            // 5: no network
            showError(CommErrorView.STATE_NO_NETWORK);
        }
    }

    private void parseCategories(String json) {
        try {
            CategoryData categoryData = gson.fromJson(json, CategoryData.class);
            // Cleared up front. On every path below except success it stays empty, and the adapter
            // is not given a new list.
            categories.clear();
            if (categoryData != null && categoryData.isSuccess()) {
                CategoryData.InfoEntity info = categoryData.getInfo();
                if (info != null) {
                    List<CategoryEntity> list = info.getCategory();
                    if (list != null && list.size() > 0) {
                        categories.addAll(info.getCategory());
                        // The adapter gets the new list, the pager moves to the first tab and the
                        // strip rebuilds its tabs.
                        pagerAdapter.replaceCategories(categories);
                        tabStrip.setPagerCurrentItem(0);
                        tabStrip.notifyDataSetChanged();
                    } else {
                        // 6: no categories
                        showError(CommErrorView.STATE_NO_CONTENT);
                    }
                } else {
                    showError(CommErrorView.STATE_LOAD_FAILED);
                }
            } else {
                showError(CommErrorView.STATE_LOAD_FAILED);
            }
        } catch (Exception ex) {
            // Any exception thrown while parsing or reading the nested data, such as malformed
            // JSON, ends in the load-failed state.
            ex.printStackTrace();
            showError(CommErrorView.STATE_LOAD_FAILED);
        }
    }

    private void showError(int errorType) {
        loadingView.hide();
        errorView.showState(errorType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In portrait, back closes the page and the event is consumed. Otherwise back only
            // switches to portrait and returns false.
            if (OrientationUtils.isPortrait(this)) {
                finish();
                return true;
            } else {
                OrientationUtils.switchToPortrait(this);
            }
        }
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
        // exit2 runs before super.finish, so both the title back button and the back key pass
        // through the player helper.
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Posts a release event tagged with this class's simple name, then unregisters from the
        // default bus, both before super.onDestroy.
        EventBus.getDefault().post(new ReleaseItemEvent(this.getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        // Retry from the error view reruns loadCategories with the current specialId.
        loadCategories();
    }
}
