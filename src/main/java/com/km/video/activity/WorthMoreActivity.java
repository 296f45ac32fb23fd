/*
 * Shows one paged list of "worth" items, chosen by title, type, tab type and tab id from intent
 * extras. loadPage checks the network, shows the spinner on a first load and requests the page
 * held in the shared page field; PageLoadCallback checks the response, stores pageTotal and posts
 * the items through WeakHandler to onPageLoaded. onPageLoaded replaces or appends items, shows or
 * hides the load-more footer and advances page. Load types are 1 (first load), 2 (load more) and 3
 * (refresh), and they travel with each request. Three failure helpers stop the list's indicators
 * and pick a full-screen error state when the adapter is empty, otherwise a toast.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.km.video.R;
import com.km.video.adapter.WorthListAdapter;
import com.km.video.callback.WorthListenerAdapter;
import com.km.video.entity.worth.WorthData;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.api.WorthSpecialApi;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;

public class WorthMoreActivity extends BaseActivity implements View.OnClickListener, CommErrorView.OnRetryListener, XListView.XListViewListener {

    /**
     * Next page to request; starts at 1, grows only after a non-empty page is shown, and is set
     * back to 1 only by onRetry.
     */
    private int page = 1;
    /**
     * Parsed from the server's page_total; stays 0 when unparsable, which hides the footer.
     */
    private int pageTotal = 0;
    private String title = null;
    private String moreType = null;
    private String tabType = null;
    private String tabId = null;

    private XListView listView = null;
    private WorthListAdapter adapter = null;
    private CommTitle titleBar = null;
    private CommLoading loadingView = null;
    private CommErrorView errorView = null;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the activity; the weak reference lets the activity be collected while a message
     * is still pending.
     */
    private WeakHandler handler = new WeakHandler(this);

    private static class WeakHandler extends Handler {
        private WeakReference<WorthMoreActivity> activityRef;

        public WeakHandler(WorthMoreActivity activity) {
            activityRef = new WeakReference<WorthMoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final WorthMoreActivity activity = activityRef.get();
            // A message arriving after the activity is gone is dropped.
            if(activity == null) return;
            super.handleMessage(msg);
            // Only code FIRST_PAGE is handled: arg1 holds the load type (1, 2 or 3) from
            // PageLoadCallback and obj holds the item list.
            switch (msg.what) {
                case FIRST_PAGE: {
                    int pageNumber = msg.arg1;
                    List<WorthItemEntity> list = (List<WorthItemEntity>)msg.obj;
                    activity.onPageLoaded(list, pageNumber);
                    break;
                }
            }
        }
    }

    // Load type: 1 first load, 2 load more, 3 refresh; 1 is also the handler's message code
    public static final int FIRST_PAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_main_worth_more);
        readArguments();
        initViews();
        setListeners();
        // Initial load with page still 1.
        loadPage(FIRST_PAGE);
    }

    private void readArguments() {
        // With no extras all four strings stay null and are passed on as they are, to the title
        // bar, the report and the API.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            title = bundle.getString("worth_title");
            moreType = bundle.getString("worth_more_type");
            tabType = bundle.getString("worth_tab_type");
            tabId = bundle.getString("worth_tab_id");
        }
        StatisticReporter2.reportWorthSubVisit(this, title);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.worth_more_commtitle);
        titleBar.setTitle(title);
        titleBar.getBackBtn().setOnClickListener(this);
        titleBar.showRightBtn();
        titleBar.setRightImageResource(R.mipmap.ys_ic_search);

        loadingView = (CommLoading) findViewById(R.id.worth_more_commloading);
        errorView = (CommErrorView) findViewById(R.id.worth_more_commerror);

        adapter = new WorthListAdapter(this);
        listView = (XListView) findViewById(R.id.worth_more_listview);
        listView.setAdapter(adapter);
        // The pull gesture is enabled for load more only; pull refresh is off.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
    }

    private void setListeners() {
        listView.setXListViewListener(this);
        errorView.setOnRetryListener(this);
        titleBar.getRightBtn().setOnClickListener(this);
        adapter.setListener(new WorthItemListener());
    }

    private void loadPage(int pageNumber){
        // Offline is checked first for every load type, so no request goes out and the network
        // error is shown instead.
        if(!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            showNetworkError();
            return;
        }
        errorView.hide();
        // The spinner is shown only for a first load; load more and refresh use the list's own
        // indicators.
        if(FIRST_PAGE == pageNumber) {
            loadingView.show();
        }
        // The page parameter is the shared page field, not the load type; for example after two
        // successful loads page is 3, so a load more requests "3".
        WorthSpecialApi.getWorthMore(page + "", tabType, tabId, moreType, new PageLoadCallback(pageNumber));
    }

    private void showLoadFailed() {
        listView.stopRefresh(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        // An empty list gets the full-screen failed state; a list that already shows items keeps
        // them and gets a toast. A null adapter takes the toast branch.
        if(adapter != null && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    private void showNetworkError() {
        listView.stopRefresh(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        if(adapter != null && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        }
    }

    private void showNoData() {
        listView.stopRefresh(true);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        if(adapter != null && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
        }
    }

    private void onPageLoaded(List<WorthItemEntity> list, int pageNumber) {
        // A null list or adapter counts as a failed load.
        if(list == null || adapter == null) {
            showLoadFailed();
        } else {
            int count = list.size();
            // A second empty check; PageLoadCallback already routes empty lists to showNoData.
            // page is not advanced here.
            if(count <= 0) {
                showNoData();
            } else {
                // Load type 2 appends to the current items; types 1 and 3 replace them.
                if(FIRST_PAGE + 1 == pageNumber) {
                    adapter.addItems(list);
                } else {
                    adapter.setItems(list);
                }
                // The hint is filled with the item count but shown only for a refresh (type 3).
                String hint = String.format(KmApplicationLike.mContext.getResources().getString(R.string.xlistview_header_hint_succeed), count + "");
                if(FIRST_PAGE + 2 == pageNumber) {
                    listView.stopRefreshWithTips(hint);
                }
                // Compares the page just loaded: with pageTotal 5, page 4 keeps the footer and
                // page 5 hides it.
                if(page >= pageTotal) {
                    listView.setFooterShow(false);
                } else {
                    listView.setFooterShow(true);
                }
                // Advanced only after a successful, non-empty load, so the next load more asks for
                // the following page.
                page++;
                loadingView.hide();
                listView.stopLoadMore();
            }
        }
    }

    class WorthItemListener extends WorthListenerAdapter {

        @Override
        public void onWorthClick(WorthItemEntity entity) {
            if(entity != null) {
                // Switching on a String throws NullPointerException when style is null; unmatched
                // styles fall to the default toast.
                switch (entity.style) {
                    case "worth_album": {
                        Navigator.openAlbumDetail(WorthMoreActivity.this, entity.title, entity.id);
                        break;
                    }
                    case "worth_long": {
                        Navigator.openTopicOrPersonalPage(WorthMoreActivity.this, entity.id, "special_detail", "");
                        break;
                    }
                    case "worth_topic": {
                        Navigator.openTopicOrPersonalPage(WorthMoreActivity.this, entity.id, "topic", "");
                        break;
                    }
                    case "worth_author": {
                        Navigator.openTopicOrPersonalPage(WorthMoreActivity.this, entity.id, "pub_account", "");
                        break;
                    }
                    case "worth_special": {
                        Navigator.openSpecialByType(WorthMoreActivity.this, entity.id, entity.behavior);
                        break;
                    }
                    default: {
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.not_support_behavior));
                        break;
                    }
                }
                // For example title "Picks", id "42" and item title "Foo" give "Picks_42_Foo"; it
                // is reported for every style, the unsupported ones included.
                String label = title + "_" + entity.id + "_" + entity.title;
                StatisticReporter2.reportWorthSubClick(WorthMoreActivity.this, label);
            }
        }

        @Override
        public void onWorthLike(WorthItemEntity entity) {
            if(entity != null) {
                // A like always opens the special_detail page, whatever the item's style, and
                // reports the same click event as onWorthClick.
                Navigator.openTopicOrPersonalPage(WorthMoreActivity.this, entity.id, "special_detail", "");
                String label = title + "_" + entity.id + "_" + entity.title;
                StatisticReporter2.reportWorthSubClick(WorthMoreActivity.this, label);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by the throttle are ignored entirely.
        if(ClickThrottle.isClickAllowed()) {
            int id = v.getId();
            // Back and right buttons share this listener, so their title-bar ids tell them apart.
            if(id == titleBar.getBackId()) {
                finish();
            } else if(id == titleBar.getRightId()) {
                Navigator.openSearch(WorthMoreActivity.this);
                StatisticReporter2.reportWorthSubSearch(this, title);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Load type 3; it does not reset page, and onPageLoaded replaces the items.
        loadPage(FIRST_PAGE + 2);
    }

    @Override
    public void onLoadMore() {
        // Load type 2 appends the next page.
        loadPage(FIRST_PAGE + 1);
    }

    @Override
    public void onRetry() {
        // Page goes back to 1 before a first load so the list restarts from the top.
        page = 1;
        loadPage(FIRST_PAGE);
    }

    class PageLoadCallback extends SimpleResultListener {

        /**
         * The load type of this request, passed to the handler as arg1.
         */
        private int pageNumber;

        public PageLoadCallback(int pageNumber){
            this.pageNumber = pageNumber;
        }

        @Override
        public void onSuccess(Call call, int id, Object result) {
            // The result is cast to WorthData; a null result takes the failure branch below.
            WorthData worthData = (WorthData) result;
            if(worthData != null && worthData.isSuccess()) {
                WorthData.InfoEntity info = worthData.getInfo();
                if(info != null && info.list != null) {
                    int count = info.list.size();
                    // An empty list is handled here, so onPageLoaded is not reached for it.
                    if(count <= 0) {
                        showNoData();
                    } else {
                        // Any parse error, such as a null or non-numeric page_total, sets
                        // pageTotal to 0, so the footer hides after this page.
                        try {
                            pageTotal = Integer.parseInt(info.page_total);
                        } catch (Exception e) {
                            pageTotal = 0;
                        }
                        // Delivered through the handler instead of calling onPageLoaded directly,
                        // so a message for a collected activity is dropped.
                        handler.obtainMessage(FIRST_PAGE, pageNumber, 0, info.list).sendToTarget();
                    }
                } else {
                    showLoadFailed();
                }
            } else {
                showLoadFailed();
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            // Request errors take the same path as a bad response.
            showLoadFailed();
        }
    }
}
