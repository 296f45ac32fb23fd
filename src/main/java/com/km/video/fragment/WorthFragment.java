/*
 * Shows a row of tabs over a pager whose tab list is fetched from the network. initViews finds the
 * loading, error and tab views and attaches the adapter; onViewCreated then calls loadData, which
 * uses those views. loadData checks connectivity, shows loading and requests the tab list; success
 * hands the tabs to the adapter and tab strip, while failure shows the error view, whose retry
 * reruns loadData. Hiding or showing this fragment pauses or resumes the adapter's current page.
 */
package com.km.video.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.WorthPagerAdapter;
import com.km.video.entity.worth.WorthData;
import com.km.video.entity.worth.WorthTabEntity;
import com.km.video.base.BaseFragment;
import com.km.video.helper.ClickThrottle;
import com.km.video.api.WorthSpecialApi;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WorthFragment extends BaseFragment implements CommErrorView.OnRetryListener {


    /**
     * Replaced by the response's tab list, which may be null; the tab click listener checks it
     * before indexing.
     */
    private List<WorthTabEntity> worthTabs = new ArrayList<>();

    private ViewPager viewPager = null;
    private CiPagerSlidingTabStrip tabStrip = null;
    private WorthPagerAdapter pagerAdapter = null;
    private CommLoading loadingView = null;
    private CommErrorView errorView = null;

    /**
     * 构造方法
     */
    public static WorthFragment newInstance() {
        WorthFragment fragment = new WorthFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Data is requested only after the base class has handled view creation, since loadData
        // uses the views found in initViews.
        super.onViewCreated(view, savedInstanceState);

        loadData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_main_worth;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        loadingView = (CommLoading) findView(R.id.main_worth_commloading);
        errorView = (CommErrorView) findView(R.id.main_worth_commerror);
        tabStrip = (CiPagerSlidingTabStrip) findView(R.id.main_worth_slid_tab);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Left/right tab padding comes from the size_10 dimension, resolved through the host
        // activity.
        tabStrip.setTabPaddingLeftRight(activity.getResources().getDimensionPixelSize(R.dimen.size_10));
        tabStrip.setShowNewTips(false);
        tabStrip.setShouldExpand(true);

        pagerAdapter = new WorthPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) findView(R.id.main_worth_viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Without a network no request is made and the no-network state is shown directly.
        if(!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)){
            showNetworkError();
            return;
        }
        loadingView.show();
        errorView.hide();
        WorthSpecialApi.getWorthTab(new SimpleResultListener() {
            @Override
            public void onSuccess(Call call,int statusCode,Object response) {
                // Results arriving while the detached flag is set are dropped so the views are not
                // touched.
                if (detached) return;
                WorthData worthData = (WorthData)response;
                // A null or unsuccessful response, like a missing info entity below, ends in the
                // load-failed state.
                if (worthData == null || !worthData.isSuccess()) {
                    showLoadError();
                    return;
                }
                WorthData.InfoEntity entity = worthData.getInfo();
                if (entity == null) {
                    showLoadError();
                    return;
                }
                worthTabs = entity.worth_tab;
                // The adapter gets the tabs first, then the strip rebuilds from the adapter's
                // updated count.
                pagerAdapter.setTabs(worthTabs);
                tabStrip.notifyDataSetChanged();
                loadingView.hide();
            }

            @Override
            public void onError(Call call,Exception exception) {
                if (detached) return;
                showLoadError();
            }
        });
    }

    /**
     * Both error helpers hide the loading view first; they differ only in the error state shown.
     */
    private void showLoadError(){
        loadingView.hide();
        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
    }

    private void showNetworkError(){
        loadingView.hide();
        errorView.showState(CommErrorView.STATE_NO_NETWORK);
    }

    @Override
    public void afterViews() {
        tabStrip.setTabClickListener(tabClickListener);
        errorView.setOnRetryListener(this);
    }

    @Override
    public void onRetry() {
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before initViews has created the adapter there is no page to pause or resume.
        if (pagerAdapter == null) {
            return;
        }
        if (hidden){
            pagerAdapter.pauseCurrentPage();
        }else{
            pagerAdapter.resumeCurrentPage();
        }
    }

    private final CiPagerSlidingTabStrip.OnTabClickListener tabClickListener = new CiPagerSlidingTabStrip.OnTabClickListener() {


        @Override
        public void onTabClick(int position) {
            // Only reports the click, and only for an index inside the current tab list; page
            // switching is left to the tab strip.
            if (ClickThrottle.isClickAllowed() && worthTabs != null && position < worthTabs.size()) {
                StatisticReporter2.reportWorthTabClick(activity, worthTabs.get(position).title);
            }
        }
    };

}
