/*
 * Shows the recommendation home page: a search bar, a row of category tabs and a pager of category
 * pages inside a sticky-header layout. initViews wires the views and pager adapter, then loadData
 * reads the category JSON from preferences (falling back to the bundled asset) and parseData hands
 * the parsed list to the adapter and tab strip. afterViews attaches the tab, page-change, click
 * and header-scroll listeners, so it relies on the views that initViews found. The cate field
 * names a category to preselect, and selectCateTab moves the pager to it whenever the list or cate
 * changes. Selecting a page clears that tab's "new" marker in shared preferences, rebinds the
 * child page to the sticky header and pauses list playback.
 */
package com.km.video.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.CategoryPagerAdapter2;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.CategoryData;
import com.km.video.entity.CategoryEntity;
import com.km.video.eventbus.UpdateItemEvent;
import com.km.video.base.BaseFragment;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.FloatAdManager;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.AssetUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.CommLoading;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment implements OnClickListener {

    /**
     * Page last reported by onPageSelected; a tab click on this same index counts as a refresh
     * request rather than a page switch. Starts at 0, the pager's initial page.
     */
    private int currentTabIndex = 0;

    /**
     * Category key to preselect, from the "cate" argument or setCate; null or empty means no
     * preselection, since selectCateTab tests it with TextUtils.isEmpty.
     */
    private String cate = "";

    /**
     * Category list last parsed; parseData replaces it with the response's list, which may be
     * null, so the listeners check it before use.
     */
    private List<CategoryEntity> categories = new ArrayList<CategoryEntity>();

    private KmStickHeaderLayout stickHeader;
    private RelativeLayout searchTopLayout = null;
    private CommLoading loadingView = null;

    private View coverView;
    private ImageView searchLogo;
    private CiPagerSlidingTabStrip tabStrip = null;
    private CategoryPagerAdapter2 pagerAdapter = null;


    /**
     * Stores the key and tries to select it at once; while categories is still the empty initial
     * list the loop finds nothing and the pager stays put, and parseData calls selectCateTab again
     * once data exists.
     */
    public void setCate(String cate) {
        this.cate = cate;
        selectCateTab(categories);
    }

    /**
     * 构造方法
     */
    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The floating ad views follow this fragment's show/hide state, so they appear only while this
     * page is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            FloatAdManager.getInstance().setViewsVisible(false);
        } else {
            FloatAdManager.getInstance().setViewsVisible(true);
        }
    }


    /**
     * cate becomes the bundle's "cate" string, which is null when the key is absent.
     */
    private void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            cate = bundle.getString("cate");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_main_rec;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // Runs first so cate is set before loadData reaches parseData and selectCateTab.
        readArguments();

        stickHeader = (KmStickHeaderLayout) findView(R.id.rec_root);
        stickHeader.setAlwaysStickByScroll(true);
        stickHeader.setEnableRebound(true);

        searchTopLayout = (RelativeLayout) findView(R.id.main_search_top_rlyt);
        loadingView = (CommLoading) findView(R.id.rec_loading);
        searchLogo = (ImageView) findView(R.id.main_search_top_logo);
        coverView = findView(R.id.rec_cover);
        tabStrip = (CiPagerSlidingTabStrip) findView(R.id.rec_slid_tab);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Left/right tab padding comes from the size_10 dimension, resolved to pixels through the
        // application context.
        tabStrip.setTabPaddingLeftRight(KmApplicationLike.mContext.getResources().getDimensionPixelSize(R.dimen.size_10));
        // Tips are enabled here, but whether each tab's tip shows is decided per tab by
        // tabUpdateTipsListener.
        tabStrip.setShowNewTips(true);

        ViewPager categoryViewPager = (ViewPager) findView(R.id.rec_viewpager);
        // Uses the child fragment manager so the category pages are nested inside this fragment's
        // lifecycle.
        pagerAdapter = new CategoryPagerAdapter2(getChildFragmentManager());
        // Pages get the sticky header so they can bind their scrolling to it, as onPageSelected
        // later requests.
        pagerAdapter.setHeaderLayout(stickHeader);
        categoryViewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(categoryViewPager);

        // hide the fade cover once the tab row is scrolled to its end
        tabStrip.setmOnScrollListener(new CiPagerSlidingTabStrip.OnScrollListener() {

            @Override
            public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
                // Hides the cover once the visible right edge is within 50dp of the tab row's end.
                // Example: content 2000px wide, 50dp = 150px, strip width 1080px: the cover goes
                // at scrollX >= 2000 - 150 - 1080 = 770.
                if (((HorizontalScrollView) v).getChildAt(0).getMeasuredWidth() - ScreenUtils.dpToPx(KmApplicationLike.mContext, 50) <= v.getScrollX() + v.getWidth()) {
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }
            }

        });

        // Loading is synchronous, so tabs are populated before initViews returns.
        loadData();
    }

    /**
     * Prefers the category JSON cached in preferences; when that is empty it reads the asset text
     * and writes it into preferences so later launches skip the asset read. start only feeds the
     * timing log.
     */
    private void loadData(){
        long start = System.currentTimeMillis();
        loadingView.show();
        String category = AppPrefs.getMainRecTab(activity);
        if(TextUtils.isEmpty(category)){
            category = AssetUtils.readAssetText(activity, "main_rec_tab.json");
            AppPrefs.setMainRecTab(activity,category);
            LogUtils.log("info","读取Assets缓存数据时间："+(System.currentTimeMillis()-start));
        }
        parseData(category);
    }

    @Override
    public void afterViews() {
        // The tab strip calls this listener per tab to decide each "new" tip's visibility.
        tabStrip.setOnUpdateTipsListener(tabUpdateTipsListener);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setTabClickListener(tabClickListener);
        searchTopLayout.setOnClickListener(this);
        searchLogo.setOnClickListener(this);
        stickHeader.setOnScrollListener(new KmStickHeaderLayout.OnScrollListener() {
            @Override
            public void onScroll(int distanceX, int offsetY) {
                // Forwards the header's scroll distances to the adapter, which passes them on to
                // its pages.
                if (pagerAdapter != null) {
                    pagerAdapter.dispatchOffset(distanceX, offsetY);
                }
            }
        });
    }


    /**
     * 初始化数据
     */
    private void parseData(String categoryStr){
        // Accepts the data only when the result is non-null, reports success and carries an info
        // entity; otherwise, or on any exception, it just hides the loading view and no error
        // state is shown.
        try{
            CategoryData categoryData = new Gson().fromJson(categoryStr, CategoryData.class);
            if (categoryData != null && categoryData.isSuccess()) {
                CategoryData.InfoEntity entity = categoryData.getInfo();
                if(entity!=null) {
                    List<CategoryEntity> categories = entity.getCategory();
                    this.categories = categories;
                    if (categories != null) {
                        LogUtils.log("info", "本地数据使用");
                        // Order matters: the adapter gets the list, the strip rebuilds its tabs,
                        // then selectCateTab can move to an index that now exists.
                        pagerAdapter.setCategories(categories);
                        tabStrip.notifyDataSetChanged();
                        selectCateTab(categories);
                        loadingView.hide();
                    }
                }else{
                    loadingView.hide();
                }
            }else{
                loadingView.hide();
            }
        }catch (Exception e){
            e.printStackTrace();
            loadingView.hide();
        }
    }

    /**
     * Shows a tab's tip when its entity has is_new "1" and the stored flag is not 1; the
     * preference file and key are both the category's cate. Example: cate "movie", is_new "1",
     * nothing stored, so the default 0 makes the tip visible until onPageSelected stores 1.
     */
    private final CiPagerSlidingTabStrip.OnUpdateTipsListener tabUpdateTipsListener = new CiPagerSlidingTabStrip.OnUpdateTipsListener() {

        @Override
        public void onUpdateTips(int index, View tips) {
            if(categories != null) {
                // The index comes from the tab strip and is assumed to be within the list.
                CategoryEntity entity = categories.get(index);
                if (entity != null) {
                    String key = entity.cate;
                    long f = SharedPrefsUtils.getLongFromPrefs(KmApplicationLike.mContext, key, key, 0);
                    if ("1".equals(entity.is_new) && 1 != f) {
                        tips.setVisibility(View.VISIBLE);
                    } else {
                        tips.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;

            if (pagerAdapter != null) {
                // Reads the adapter's list, which parseData set to the same list held in
                // categories.
                CategoryEntity categoryEntity = pagerAdapter.getCategories().get(position);
                String key = categoryEntity.cate;
                long f = SharedPrefsUtils.getLongFromPrefs(KmApplicationLike.mContext, key, key, 0);
                if ("1".equals(categoryEntity.is_new) && 1 != f) {
                    // Marks the category as seen once, so its tip stays hidden on later launches
                    // too.
                    SharedPrefsUtils.putLongInPrefs(KmApplicationLike.mContext, key, key, 1);
                    tabStrip.hideNewTips(position);
                }

                // Each of the three page types has its own way of re-attaching to the shared
                // sticky header, so the newly shown page takes over the header scrolling.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment != null) {
                    if (fragment instanceof MainListFragment2) {
                        ((MainListFragment2) fragment).refreshStickHeader();
                    } else if (fragment instanceof MainListFragment) {
                        ((MainListFragment) fragment).bindStickHeader();
                    } else if (fragment instanceof CommentWebFragment) {
                        ((CommentWebFragment) fragment).bindStickHeaderHelper();
                    }
                }
            }
            // Switching pages pauses any playing list video and posts an UpdateItemEvent to
            // EventBus subscribers.
            VideoPlayerHelper.getInstance().pauseListPlayer();
            EventBus.getDefault().post(new UpdateItemEvent());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final CiPagerSlidingTabStrip.OnTabClickListener tabClickListener = new CiPagerSlidingTabStrip.OnTabClickListener() {

        @Override
        public void onTabClick(int position) {
            // Throttled so rapid taps are ignored. A tap on the current tab sends a refresh event
            // and refreshes that page, and every allowed tap then records a top-tab click, so
            // tapping the current tab sends two tracker events.
            if (ClickThrottle.isClickAllowed()) {
                if (currentTabIndex == position) {
                    if (activity != null) {
                        String activityName = activity.getClass().getSimpleName();
                        // The event text is a string resource formatted with the activity's simple
                        // name and the category name.
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_toptab_refresh), activityName, categories.get(position).name);
                        sendStatistic("click", categories.get(position), event);
                    }
                    refresh();
                }
                CategoryEntity category = categories.get(position);
                if (category != null) {
                    StatisticReporter.recordMainTopTab(KmApplicationLike.mContext, category.name);

                    String activityName = activity.getClass().getSimpleName();
                    String event = String.format(activity.getResources().getString(R.string.km_statistic_main_click_tab), activityName, category.name);
                    sendStatistic("click", categories.get(position), event);
                }
            }
        }
    };

    /**
     * Builds a tracker event from the category's name, from (as rec type) and traceId; a null
     * category sends nothing.
     */
    private void sendStatistic(String action, CategoryEntity category, String event) {
        if (category != null) {
            EventTracker.baseEvent().setAction(action)
                    .setCategory(category.name)
                    .setEvent(event)
                    .setRectype(category.from)
                    .setTraceId(category.traceId)
                    .send();
        }
    }

    /**
     * Delegates to the adapter's current-page refresh; does nothing before initViews has created
     * the adapter.
     */
    public void refresh() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshCurrent();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the search bar and the logo open search and record the same search statistic; only
        // the tracked event string depends on which view was tapped.
        if (ClickThrottle.isClickAllowed() && activity != null) {
            Navigator.openSearch(activity);
            StatisticReporter.recordMainSearch(activity);
            String activityName = activity.getClass().getSimpleName();
            String event;
            if (view.getId() == searchLogo.getId()) {
                event = String.format(activity.getResources().getString(R.string.km_statistic_main_click_logo), activityName);
            } else {
                event = String.format(activity.getResources().getString(R.string.km_statistic_main_search), activityName);
            }
            EventTracker.clickEvent().setEvent(event).send();
        }
    }

    /**
     * Finds the first entry whose cate equals the target. Index 0 is used both for "no match" and
     * for a match at 0, and in either case the pager is left where it is. Example: cate "music"
     * found at position 3 calls setPagerCurrentItem(3).
     */
    private void selectCateTab(List<CategoryEntity> categories){
        if (!TextUtils.isEmpty(cate) && categories != null) {
            int index = 0;
            int size = categories.size();
            for (int j = 0; j < size; j++) {
                CategoryEntity categoryEntity = categories.get(j);
                if (categoryEntity != null && cate.equals(categoryEntity.cate)) {
                    index = j;
                    break;
                }
            }
            if (index != 0) {
                tabStrip.setPagerCurrentItem(index);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume so Umeng times this page by its class's simple name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

}
