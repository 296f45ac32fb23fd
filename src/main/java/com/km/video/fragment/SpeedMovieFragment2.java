/*
 * Shows one topic's video list, fetched one page at a time, with sort tabs, pull-to-refresh,
 * load-more and an error view with retry. Setup is lazy: tryLoadData binds views, builds the
 * adapter and starts the first request only once the view exists and the fragment is user-visible.
 * A successful response goes through UiHandler to handleData. handleData advances the page counter
 * and replaces or appends rows according to loadType. Each entry point sets page and loadType
 * before calling loadData, and handleData reads them later. Whenever the rows or the scroll
 * position jump, the current video is paused through VideoPlayerHelper, keyed by categoryName.
 */
package com.km.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.HeadlineAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.CategoryEntity;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.KmSortTabView;
import com.km.video.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

public class SpeedMovieFragment2
        extends Fragment
        implements MainEntityActionListener,
        CommErrorView.OnRetryListener,
        KmSortTabView.SortTabListener,
        XListView.XListViewListener {
    /**
     * Message codes for UiHandler. STATE_NONE and STATE_LOADING clear the rows and show an error,
     * and STATE_DONE carries the response info in Message.obj.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;
    private XListView listView;
    private ImageView backTopButton;
    private ImageView refreshButton;
    private CommErrorView errorView;
    private CommLoading loadingView;
    private KmSortTabView sortTabView;
    private HeadlineAdapter adapter;
    /**
     * One-based page number for the next request. handleData advances it only after a page
     * arrives; refresh, retry and sort reset it to 1.
     */
    private int page = 1;
    /**
     * Taken only from a first-page response, then compared with page to decide whether more pages
     * exist.
     */
    private int totalPages;
    /**
     * Rows from the latest response only; the adapter holds the full displayed list.
     */
    private ArrayList<MainEntity> entities;
    private boolean hasMore;
    /**
     * Sort key sent with every request: "time" by default, "pv" after the hot tab is chosen.
     */
    private String sortType = "time";
    /**
     * filter, categoryType and categoryName come from the CategoryEntity argument. categoryName
     * also names the adapter channel and is the key passed to pauseByVid.
     */
    private String filter;
    private String categoryType;
    private String categoryName = "";
    /**
     * specialId selects the topic in requests; specialName is used only for statistics.
     */
    private String specialId;
    private String specialName;
    /**
     * Set in onDetach and cleared in onAttach. Request callbacks return at once while it is set,
     * so a late response does not touch views.
     */
    private boolean detached;

    /**
     * Built at field initialization, so it delivers on the looper of the thread that constructs
     * the fragment.
     */
    private SpeedMovieFragment2.UiHandler uiHandler = new SpeedMovieFragment2.UiHandler(this);

    /**
     * Stores the arguments under the keys that readArguments reads back, so both must change
     * together.
     */
    public static SpeedMovieFragment2 newInstance(CategoryEntity channel, String id, String name) {
        SpeedMovieFragment2 instance = new SpeedMovieFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_entity", channel);
        bundle.putString("special_id", id);
        bundle.putString("special_name", name);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view exists so that the first loadData already has the
        // topic id, filter and category.
        readArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ys_fragment_speed_movie_and_rank, container, false);
        // Half of the lazy-load condition; onDetach clears it.
        viewCreated = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the order where the visible hint arrived before the view existed.
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // This can arrive before the view exists, in which case tryLoadData waits for
        // onViewCreated.
        tryLoadData();
    }

    private void tryLoadData() {
        // Runs setup and the first request at most once per attachment. Example: the hint arrives
        // first with viewCreated false, so nothing happens. onViewCreated then passes all three
        // checks and loads. dataLoaded resets only in onDetach.
        if (viewCreated && visible && !dataLoaded) {
            // initViews must come first because initData hands the adapter to listView.
            initViews();
            initData();
            dataLoaded = true;
        }
    }

    private void initData() {
        // Each setup starts with a new adapter and the time sort, so earlier rows and tab choices
        // are dropped.
        entities = new ArrayList<>();
        sortType = "time";
        adapter = new HeadlineAdapter(getActivity(), false);
        adapter.setItemListener(this);
        adapter.setChannelName(categoryName);
        listView.setAdapter(adapter);
        // loadType is still LOAD_FIRST_REFRESH here, so the response replaces the rows, and an
        // offline start shows the load-failed error.
        loadData(loadType);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            specialId = bundle.getString("special_id");
            specialName = bundle.getString("special_name");
            CategoryEntity entity = (CategoryEntity) bundle.getSerializable("category_entity");
            if (entity != null) {
                filter = entity.filter;
                categoryType = entity.type;
                categoryName = entity.name;
            }
        }
    }

    private void initViews() {
        // If there is no view, nothing is bound and every view field stays null.
        View view = getView();
        if (view != null) {
            sortTabView = (KmSortTabView) getView().findViewById(R.id.tab_view);
            backTopButton = (ImageView) view.findViewById(R.id.fast_back_top);
            refreshButton = (ImageView) view.findViewById(R.id.fast_refresh);
            listView = (XListView) view.findViewById(R.id.listview);

            listView.setXListViewListener(this);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            // The footer stays hidden until handleData learns that another page exists.
            listView.setFooterShow(false);

            loadingView = (CommLoading) view.findViewById(R.id.comm_loading);
            errorView = (CommErrorView) view.findViewById(R.id.comm_error);
            bindListeners();
        }
    }

    private void bindListeners() {
        sortTabView.setmSortTabViewListener(this);
        errorView.setOnRetryListener(this);

        listView.setOnScrollListener
                (new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // Buffered analytics events are sent only when scrolling comes to rest.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            EventTracker.flushEvents();
                        }
                        // The shortcut buttons are dimmed to 0.5 while the list moves and restored
                        // to 0.9 when it stops.
                        if (scrollState != SCROLL_STATE_IDLE) {
                            if (backTopButton != null) {
                                backTopButton.setAlpha(0.5f);
                            }
                            if (refreshButton != null) {
                                refreshButton.setAlpha(0.5f);
                            }
                        } else {
                            if (backTopButton != null) {
                                backTopButton.setAlpha(0.9f);
                            }
                            if (refreshButton != null) {
                                refreshButton.setAlpha(0.9f);
                            }

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        // Pause playback once the playing item scrolls out of the visible range
                        int position = VideoPlayerHelper.getInstance().getCurPos();
                        // Header rows are subtracted to get adapter positions. Example: one
                        // header, firstVisibleItem 5 and 3 visible rows give positions 4 to 6, so
                        // a video at position 8 is paused. A negative value means a header is
                        // still on screen, and the check is skipped.
                        int firstVisiblePosition = firstVisibleItem - listView.getHeaderViewsCount();
                        if (firstVisiblePosition >= 0) {
                            if (position < firstVisiblePosition || position > firstVisiblePosition + visibleItemCount - 1) {
                                VideoPlayerHelper.getInstance().pauseByVid(categoryName);
                            }
                        }

                        // Both shortcut buttons appear only when the first visible item is past
                        // index 6 and the list reports isPullingDown; every other scroll hides
                        // them.
                        if ((firstVisibleItem > 6) && (listView.isPullingDown)) {
                            if (backTopButton != null) {
                                backTopButton.setVisibility(View.VISIBLE);
                            }
                            if (refreshButton != null) {
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (backTopButton != null) {
                                backTopButton.setVisibility(View.GONE);
                            }
                            if (refreshButton != null) {
                                refreshButton.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        backTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToTop(false);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToTop(true);
            }
        });
    }

    private void scrollToTop(boolean isShouldRefresh) {
        if (listView != null) {
            // A zero-distance smooth scroll stops any fling in progress, so the jump to row 0 is
            // not overridden.
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(categoryName);
            // Only the refresh button passes true, which starts a refresh after the jump to the
            // top.
            if (isShouldRefresh) {
                listView.triggerRefresh();
            }
        }
    }

    private void handleData(MainData.InfoEntity info) {
        // The loading view is hidden before any branch, so even a null info leaves no spinner.
        loadingView.hide();
        if (info == null) {
            return;
        }
        entities = info.list;
        // Only the first page can show the no-content error and set totalPages and the count
        // label. An empty later page is still accepted and appended.
        if (page == 1) {
            if (entities == null || entities.size() == 0) {
                showError(CommErrorView.STATE_NO_CONTENT);
                return;
            }
            totalPages = info.total_page;
            sortTabView.setLeftText("共" + info.total_num + "条");
            sortTabView.setSort(true);
        } else if (entities == null) {
            listView.stopRefresh(false);
            listView.stopLoadMore();
            listView.setFooterShow(false);
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
            return;
        }
        // Example: total_page 3. Page 1 arrives, so page becomes 2 and the footer shows. Page 2
        // makes it 3. When page 3 arrives, 3 < 3 fails, hasMore turns false and the footer hides.
        if (page < totalPages) {
            hasMore = true;
            page++;
            listView.setFooterShow(true);
        } else {
            hasMore = false;
            listView.setFooterShow(false);
        }
        listView.stopLoadMore();
        listView.stopRefresh(true);
        // loadType decides how rows merge. First and retry loads replace the list, load-more
        // appends, and pull-refresh replaces it after the header folds.
        switch (loadType) {
            case LOAD_FIRST_REFRESH:
            case LOAD_FIRST_BY_CODE:
                VideoPlayerHelper.getInstance().pauseByVid(categoryName);
                showEntities(entities);
                break;
            case LOAD_LOAD_MORE:
                appendEntities(entities);
                break;
            case LOAD_PULL_REFRESH:
                listView.stopRefresh(true);
                final ArrayList<MainEntity> refreshed = entities;
                // The new rows wait 800 ms after the refresh header is stopped. Playback is paused
                // right before the rows shift.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerHelper.getInstance().pauseByVid(categoryName);
                        showEntities(refreshed);
                    }
                }, 800);
                break;
        }
    }

    private boolean isListEmpty() {
        // An adapter not yet created counts as empty, so errors before setup go to the error view.
        return adapter == null || adapter.isEmpty();
    }

    private void showEntities(ArrayList<MainEntity> list) {
        adapter.refreshItems(list);
    }

    private void appendEntities(ArrayList<MainEntity> list) {
        adapter.addItems(list);
    }

    /**
     * On the first page, or when nothing is shown, the error view covers the list. When rows are
     * already on screen, only a toast appears and the rows stay.
     */
    private void showError(int state) {
        loadingView.hide();
        if (isListEmpty() || page == 1) {
            errorView.showState(state);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    @Override
    public void onPlay(MainEntity entity) {
        // onPlay and onCollect only report statistics, tagged with the topic name.
        SpecialStats.trackSpecialContentClick(KmApplicationLike.mContext, specialName, entity.getVid(), entity.getTitle());
    }

    @Override
    public void onCollect(MainEntity entity) {
        SpecialStats.trackSpecialPlayClick(KmApplicationLike.mContext, specialName, entity.event);
    }

    @Override
    public void onDownload(MainEntity entity) {

    }

    /**
     * type is consulted only in the offline branch. handleData reads the loadType field, so
     * callers must set that field before calling.
     */
    private void loadData(final int type) {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            errorView.hide();
            // Every request carries the current page, topic id, filter, sort key and category
            // type, so changing any of them before a call changes what is fetched.
            VideoApi2.getTopicPage(page, specialId, filter, sortType, categoryType, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object obj) {
                    // Late responses after detach are dropped because the views may no longer
                    // exist.
                    if (detached) {
                        return;
                    }
                    MainData data = (MainData) obj;
                    // A missing body or a status other than "200" toasts when rows exist and
                    // keeps them. When the list is empty, it sends STATE_NONE, which shows error
                    // state 1.
                    if (data == null || !"200".equals(data.getStatus())) {
                        if (!isListEmpty()) {
                            loadingView.hide();
                            listView.stopRefresh(false);
                            listView.stopLoadMore();
                            listView.setFooterShow(false);
                            ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                        } else {
                            uiHandler.sendEmptyMessage(STATE_NONE);
                        }
                        return;
                    }
                    // Valid info goes to handleData through uiHandler instead of being handled
                    // inline in the callback.
                    if (data.getInfo() != null) {
                        uiHandler.obtainMessage(STATE_DONE, data.getInfo()).sendToTarget();
                        return;
                    } else if (!isListEmpty()) {
                        loadingView.hide();
                        listView.stopRefresh(false);
                        listView.stopLoadMore();
                        listView.setFooterShow(false);
                        ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                    } else {
                        uiHandler.sendEmptyMessage(STATE_NONE);
                    }
                }

                @Override
                public void onError(Call call, Exception exception) {
                    // Same detach guard as onSuccess.
                    if (detached) {
                        return;
                    }
                    loadingView.hide();
                    listView.stopRefresh(false);
                    listView.stopLoadMore();
                    listView.setFooterShow(false);
                    // showError chooses between the error view and a toast, depending on the page
                    // and on whether rows exist.
                    showError(CommErrorView.STATE_LOAD_FAILED);
                }
            });
        } else {
            // Offline, every load stops its indicators and shows a no-network toast. Only
            // LOAD_FIRST_REFRESH also clears the rows and shows the load-failed error;
            // pull-refresh, load-more, retry and sort changes keep what is shown.
            listView.setFooterShow(false);
            listView.stopLoadMore();
            listView.stopRefresh(false);
            loadingView.hide();
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            if (LOAD_FIRST_REFRESH == type) {
                showEntities(new ArrayList<MainEntity>());
                showError(CommErrorView.STATE_LOAD_FAILED);
            }
        }
    }

    /**
     * Kind of the load in flight. onRefresh, onLoadMore, onRetry and sortBy set it, and handleData
     * reads it when the response arrives to choose between replacing and appending.
     */
    private int loadType = LOAD_FIRST_REFRESH;

    /**
     * Used for retries; handleData replaces rows for it just as it does for LOAD_FIRST_REFRESH.
     */
    private static final int LOAD_FIRST_BY_CODE = 5;

    private static final int LOAD_FIRST_REFRESH = 1;

    private static final int LOAD_LOAD_MORE = 2;

    private static final int LOAD_PULL_REFRESH = 3;

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes handleData reread totalPages and the count label.
        page = 1;
        loadType = LOAD_PULL_REFRESH;
        loadData(loadType);
    }

    @Override
    public void onLoadMore() {
        // page was already advanced by handleData, so it is not changed here. Once there is no
        // next page, pull-load is switched off until sortBy turns it back on.
        if (hasMore) {
            listView.setFooterShow(true);
            loadType = LOAD_LOAD_MORE;
            loadData(loadType);
        } else {
            listView.setFooterShow(false);
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.no_data));
        }
    }

    @Override
    public void onRetry() {
        // Retry restarts from the first page with the loading view showing, and its rows replace
        // the list.
        page = 1;
        loadingView.show();
        loadType = LOAD_FIRST_BY_CODE;
        loadData(loadType);
    }

    public void refreshList() {
        // Does nothing before the views are bound or while a refresh is already running; otherwise
        // it jumps to the top and then starts a refresh.
        if (listView != null && !listView.isRefreshing()) {
            listView.setSelection(0);
            listView.triggerRefresh();
        }
    }

    public void notifyDataChanged() {
        // Redraws the existing rows without fetching; does nothing before initData has created the
        // adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it in memory; a message that
     * arrives after the fragment is collected is ignored.
     */
    private static class UiHandler extends Handler {

        private WeakReference<SpeedMovieFragment2> mOwner;

        private UiHandler(SpeedMovieFragment2 reference) {
            mOwner = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpeedMovieFragment2 owner = mOwner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                // Both error codes first empty the adapter so that showError sees an empty list
                // and shows the full error view.
                case STATE_NONE:
                    owner.showEntities(new ArrayList<MainEntity>());
                    owner.showError(CommErrorView.STATE_LOAD_FAILED);
                    break;
                case STATE_LOADING:
                    owner.showEntities(new ArrayList<MainEntity>());
                    owner.showError(CommErrorView.STATE_NO_NETWORK);
                    break;
                case STATE_DONE:
                    // Runs handleData on the handler's looper with the info object sent by
                    // onSuccess.
                    owner.handleData((MainData.InfoEntity) msg.obj);
                    break;
                default:
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both flags makes a re-attached fragment bind its views again and reload through
        // tryLoadData.
        viewCreated = false;
        dataLoaded = false;
        detached = true;
    }

    @Override
    public void onHotSortSelected() {
        sortBy("pv");
    }

    @Override
    public void onTimeSortSelected() {
        sortBy("time");
    }

    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity entity) {

    }

    /**
     * A sort change restarts at page 1 with LOAD_FIRST_REFRESH, so the new order replaces the rows
     * rather than being appended.
     */
    private void sortBy(String sort) {
        page = 1;
        loadingView.show();
        sortType = sort;
        loadType = LOAD_FIRST_REFRESH;
        loadData(loadType);
        // Turns pull-load back on in case onLoadMore switched it off at the last page.
        listView.setPullLoadEnable(true);
        listView.setSelection(0);

        String sortName;
        // "pv" maps to the hot-sort label and any other key to the time-sort label, but only for
        // the statistics event.
        if ("pv".equals(sort)) {
            sortName = getString(R.string.comm_hot_sort);
        } else {
            sortName = getString(R.string.comm_time_sort);
        }
        SpecialStats.trackSpecialSortClick(KmApplicationLike.mContext, specialName, sortName);
        VideoPlayerHelper.getInstance().pauseByVid(categoryName);
    }

    /**
     * Lazy-load gates read by tryLoadData. viewCreated and dataLoaded reset on detach, while
     * visible follows setUserVisibleHint.
     */
    private boolean viewCreated = false;
    private boolean dataLoaded = false;
    private boolean visible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Clearing the flag lets the callbacks of requests made after this attach reach the views.
        detached = false;
    }
}
