/*
 * Shows the wallet's income and expense records as a paged list, with filter buttons for record
 * type. onCreate asks for page 1. Each loadDetail result goes to showDetail, which replaces or
 * appends rows and sets currentPage and totalPage; onLoadMore reads those two fields to ask for
 * the next page. A type click sets currentType, clears the list and reloads page 1. Callbacks
 * check the type they were sent with against currentType, so a late reply for an old filter is
 * dropped. On failure the error view shows only when no rows are visible, and onRetry reloads page
 * 1.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.MoneyDetailAdapter;
import com.km.video.api.ApiRequests;
import com.km.video.entity.wallet.MoneyDetailEntity;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.XListView;

import java.util.List;

import okhttp3.Call;

/**
 * 钱包明细：按类型分页展示收支记录
 */
public class MoneyDetailActivity extends BaseActivity implements XListView.XListViewListener, CommErrorView.OnRetryListener {
    private CommTitle titleBar;
    private LinearLayout typeLayout;  // 类型筛选
    private XListView listView;
    private CommLoading loadingView;
    private CommErrorView errorView;
    private MoneyDetailAdapter adapter;

    /**
     * selectType turns a null type into "", so the equals checks in the callbacks never see null.
     */
    private String currentType = "";  // 当前类型，为空时由服务端决定
    /**
     * Set only in showDetail after a page is shown, so it holds the last loaded page; onLoadMore
     * asks for currentPage + 1.
     */
    private int currentPage = 1;      // 下一次请求的页码
    /**
     * Stays 0 until the first success, so onLoadMore asks for nothing before then.
     */
    private int totalPage = 0;        // 总页数（info.page）

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_money_detail);
        initViews();
        loadDetail(1);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.money_detail_title);
        titleBar.setTitle(getString(R.string.money_detail));
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typeLayout = (LinearLayout) findViewById(R.id.money_detail_type_ll);
        loadingView = (CommLoading) findViewById(R.id.money_detail_loading);
        // The spinner stays up until the first request ends; each path of loadDetail hides it.
        loadingView.show();
        errorView = (CommErrorView) findViewById(R.id.money_detail_error);
        errorView.setOnRetryListener(this);
        listView = (XListView) findViewById(R.id.money_detail_listview);
        // 只有加载更多，没有下拉刷新
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        // The footer stays hidden until showDetail knows there is another page.
        listView.setFooterShow(false);
        listView.setXListViewListener(this);
        adapter = new MoneyDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * @param page 1 为刷新，大于 1 为加载更多
     */
    private void loadDetail(final int page) {
        // With no network the spinners stop, and the error state shows only if the list is empty,
        // so rows already shown stay up after a failed load-more.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetworkToast(this);
            loadingView.hide();
            listView.stopLoadMore();
            listView.setFooterShow(false);
            if (adapter.isEmpty()) {
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
            return;
        }
        // Keeps the type this request was sent with, for the callbacks to compare against
        // currentType.
        final String requestType = currentType;
        ApiRequests.fetchMoneyDetail(String.valueOf(page), requestType, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object o) {
                // Drops the reply if the page is closing or the filter changed meanwhile; e.g. a
                // reply for type "a" that comes after the user picked "b" is ignored.
                if (isFinishing() || !requestType.equals(currentType)) {
                    return;
                }
                loadingView.hide();
                listView.stopLoadMore();
                MoneyDetailEntity data = (MoneyDetailEntity) o;
                // Rows are shown only if the reply is non-null, reports success and has info;
                // otherwise any notice from the server is toasted and the failure state is used.
                if (data != null && data.isSuccess() && data.info != null) {
                    showDetail(page, data.info);
                } else {
                    if (data != null && data.notice != null) {
                        ToastUtils.showToast(KmApplicationLike.mContext, data.notice);
                    }
                    showFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (isFinishing() || !requestType.equals(currentType)) {
                    return;
                }
                loadingView.hide();
                listView.stopLoadMore();
                // The toast uses the application context rather than this activity.
                ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                showFailed();
            }
        });
    }

    private void showDetail(int page, MoneyDetailEntity.InfoEntity info) {
        // Filter buttons are built once, from the first successful reply; later replies never
        // rebuild them.
        if (typeLayout.getChildCount() == 0) {
            showTypes(info.types);
        }
        List<MoneyDetailEntity.DetailEntity> list = info.list;
        // Page 1 replaces all rows and scrolls to the top; any other page is appended.
        if (page == 1) {
            adapter.refreshItems(list);
            listView.setSelection(0);
        } else {
            adapter.appendItems(list);
        }
        totalPage = info.page;
        currentPage = page;
        // 当前页小于总页数且本页有数据时还能加载更多
        boolean hasMore = currentPage < totalPage && list != null && !list.isEmpty();
        listView.setPullLoadEnable(hasMore);
        listView.setFooterShow(hasMore);
        if (adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            errorView.hide();
        }
    }

    /**
     * Leaves the rows already shown; the failed state appears only when there are none.
     */
    private void showFailed() {
        listView.setFooterShow(false);
        if (adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        }
    }

    /**
     * 类型筛选，点击后按该类型从第一页重新加载
     */
    private void showTypes(List<MoneyDetailEntity.TypeEntity> types) {
        // With no types in the reply the filter bar is hidden.
        if (types == null || types.isEmpty()) {
            typeLayout.setVisibility(View.GONE);
            return;
        }
        typeLayout.setVisibility(View.VISIBLE);
        int padding = ScreenUtils.dpToPx(this, 12);
        for (MoneyDetailEntity.TypeEntity type : types) {
            TextView typeView = new TextView(this);
            typeView.setPadding(padding, padding, padding, padding);
            typeView.setTextColor(getResources().getColor(R.color.color_222222));
            typeView.setText(type.name);
            // The type code rides in the view's tag; the click reads it back, and selectType
            // compares it against each child's tag to color them.
            typeView.setTag(type.type);
            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectType must run before loadDetail, so the request carries the new type.
                    // Clearing the rows first makes the empty-state checks apply to the new
                    // filter.
                    selectType((String) v.getTag());
                    adapter.clearItems();
                    errorView.hide();
                    loadingView.show();
                    loadDetail(1);
                }
            });
            typeLayout.addView(typeView);
        }
    }

    private void selectType(String type) {
        currentType = type == null ? "" : type;
        // Recolors every button: the one whose tag matches the type gets the highlight color, all
        // others the default.
        for (int i = 0; i < typeLayout.getChildCount(); i++) {
            TextView child = (TextView) typeLayout.getChildAt(i);
            child.setTextColor(getResources().getColor(currentType.equals(child.getTag()) ? R.color.color_ff7701 : R.color.color_222222));
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Before the first success totalPage is 0, so this only stops the footer.
        if (currentPage < totalPage) {
            loadDetail(currentPage + 1);
        } else {
            listView.stopLoadMore();
            listView.setFooterShow(false);
        }
    }

    @Override
    public void onRetry() {
        errorView.hide();
        loadingView.show();
        loadDetail(1);
    }
}
