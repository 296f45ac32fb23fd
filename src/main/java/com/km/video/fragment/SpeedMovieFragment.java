/*
 * Shows a paged list of videos for one topic, filtered by a category and sorted by time or by
 * views. Loading waits until the view exists and the fragment is visible to the user; loadIfReady
 * then finds the views, builds the adapter and requests the first page once per created view.
 * Successful responses are passed through SpeedMovieHandler as messages and reach handleData,
 * which advances page and updates the list according to loadMode. Callers set page and loadMode
 * before calling loadData, and network callbacks check detached before touching views.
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
import com.km.video.adapter.SpecialTopicAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.CategoryEntity;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.SpecialStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.KmSortTabView;
import com.km.video.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 专题列表页面
 */
public class SpeedMovieFragment extends Fragment implements MainEntityActionListener, CommErrorView.OnRetryListener, KmSortTabView.SortTabListener, XListView.XListViewListener {

    private KmSortTabView sortTabView;
    private ImageView backTopView;
    private ImageView refreshView;
    /**
     * Stays null until initViews runs, so outside code must check it before use.
     */
    public XListView listView;
    /**
     * Replaced by each response's list in handleData, not collected across pages.
     */
    private ArrayList<MainEntity> dataList;//数据
    private SpecialTopicAdapter adapter;
    private String type;
    private String filter;

    //页面
    public int page = 1;
    //总页数
    private int totalPage;
    //是否有更多数据
    private boolean hasMore;

    private String categoryName = "";
    private String specialId;
    public String specialName;

    //加载动画
    public CommLoading loadingView;
    //错误图
    public CommErrorView errorView;

    //1 排序/首次加载, 2 加载更多, 3 下拉刷新, 5 重试
    private int loadMode = 1;
    private boolean viewCreated = false;//视图是否已加载
    private boolean dataLoaded = false;//数据是否已加载
    /**
     * Mirrors the last value given to setUserVisibleHint; together with viewCreated it starts the
     * first load.
     */
    private boolean userVisible = false;
    private boolean detached;//fragment是否被删除

    private String sort = "time";

    public static final int MSG_EMPTY = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_DATA = 2;

    /**
     * Created with the fragment, so this Handler runs on the Looper of the thread that builds the
     * fragment.
     */
    private SpeedMovieHandler handler = new SpeedMovieHandler(this);

    /**
     * Holds the fragment only weakly, so a message still in the queue does not keep a destroyed
     * fragment in memory; if the fragment has been collected, the message is ignored.
     */
    private static class SpeedMovieHandler extends Handler {

        private WeakReference<SpeedMovieFragment> ownerRef;

        private SpeedMovieHandler(SpeedMovieFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpeedMovieFragment fragment = ownerRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // An empty result clears the list and shows the load-failed state; MSG_REFRESH
                    // does the same with the no-network state.
                    case MSG_EMPTY:
                        fragment.setList(new ArrayList<MainEntity>());
                        fragment.showError(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case MSG_REFRESH:
                        fragment.setList(new ArrayList<MainEntity>());
                        fragment.showError(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case MSG_DATA:
                        // msg.obj carries the info block placed there by obtainMessage in
                        // loadData.
                        fragment.handleData((MainData.InfoEntity) msg.obj);
                        break;
                }
            }
        }
    }


    /**
     * Stores the category, topic id and topic name under the keys that readArguments reads back in
     * onCreate.
     */
    public static SpeedMovieFragment newInstance(CategoryEntity categoryEntity, String specialId, String specialName) {
        SpeedMovieFragment fragment = new SpeedMovieFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_entity", categoryEntity);
        args.putString("special_id", specialId);
        args.putString("special_name", specialName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a category entity, filter and type stay null and categoryName stays "", and that
     * empty name is then the key used to pause the player.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            specialId = args.getString("special_id");
            specialName = args.getString("special_name");
            CategoryEntity tmpEntity = (CategoryEntity) args.getSerializable("category_entity");
            if (tmpEntity != null) {
                filter = tmpEntity.filter;
                type = tmpEntity.type;
                categoryName = tmpEntity.name;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    private void loadIfReady() {
        // dataLoaded limits this to one run per view. onCreateView clears it so a new view
        // loads again.
        if (viewCreated && userVisible && !dataLoaded) {
            initViews();
            initAdapter();
            dataLoaded = true;
        }
    }

    /**
     * Runs once per view, after initViews, and starts the load with loadMode, which onCreateView
     * has just set to 1.
     */
    private void initAdapter() {
        dataList = new ArrayList<MainEntity>();
        adapter = new SpecialTopicAdapter(getActivity());
        adapter.setListener(this);
        adapter.setCategory(categoryName);
        listView.setAdapter(adapter);
        loadData(loadMode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view resets page and loadMode and clears dataLoaded, so a rebuilt view loads
        // its first page again.
        View root = inflater.inflate(R.layout.ys_fragment_speed_movie_and_rank, container, false);
        viewCreated = true;
        dataLoaded = false;
        page = 1;
        loadMode = 1;
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is available only from this point, which is why loadIfReady is tried here as
        // well as when visibility changes.
        loadIfReady();
    }

    private void initViews() {
        View rootView = getView();
        if (rootView != null) {
            sortTabView = (KmSortTabView) getView().findViewById(R.id.tab_view);

            backTopView = (ImageView) rootView.findViewById(R.id.fast_back_top);
            refreshView = (ImageView) rootView.findViewById(R.id.fast_refresh);
            listView = (XListView) rootView.findViewById(R.id.listview);
            listView.setXListViewListener(this);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
            listView.setFooterShow(false);

            loadingView = (CommLoading) rootView.findViewById(R.id.comm_loading);
            errorView = (CommErrorView) rootView.findViewById(R.id.comm_error);

            setListeners();
        }
    }

    private void setListeners() {
        sortTabView.setmSortTabViewListener(this);
        errorView.setOnRetryListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //滚动停止后 上传触发的动作
                    EventTracker.flushEvents();
                }

                if (state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (backTopView != null) {
                        backTopView.setAlpha(0.5f);
                    }
                    if (refreshView != null) {
                        refreshView.setAlpha(0.5f);
                    }
                } else {
                    if (backTopView != null) {
                        backTopView.setAlpha(0.9f);
                    }
                    if (refreshView != null) {
                        refreshView.setAlpha(0.9f);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int position = VideoPlayerHelper.getInstance().getCurPos();
                int pos = firstVisibleItem - listView.getHeaderViewsCount();
                if (pos >= 0) {
                    if (position < pos ||
                            position > pos + visibleItemCount - 1) {
                        // Pauses the player keyed by categoryName when the playing index scrolls
                        // out of the visible data rows.
                        VideoPlayerHelper.getInstance().pauseByVid(categoryName);
                    }
                }

                if (firstVisibleItem > 6 &&
                        listView.isPullingDown) {
                    if (backTopView != null) {
                        backTopView.setVisibility(View.VISIBLE);
                    }
                    if (refreshView != null) {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backTopView != null) {
                        backTopView.setVisibility(View.GONE);
                    }
                    if (refreshView != null) {
                        refreshView.setVisibility(View.GONE);
                    }
                }
            }
        });
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(false);
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(true);
            }
        });
    }

    /**
     * Any network check is left to loadData, which stops the refresh indicator and shows a toast
     * when offline.
     */
    private void scrollToTop(boolean pullRefresh) {
        if (listView == null) {
            return;
        }
        listView.smoothScrollBy(0, 0);
        listView.setSelection(0);
        VideoPlayerHelper.getInstance().pauseByVid(
                categoryName);
        if (pullRefresh) {
            listView.triggerRefresh();
        }
    }

    /**
     * Runs on the handler's Looper. On page 1 an empty list shows the no-content state; otherwise
     * totalPage and the item count label are set. On later pages only a null list is rejected with
     * a toast, so an empty list still goes on to paging.
     */
    private void handleData(MainData.InfoEntity entity) {
        loadingView.hide();
        if (entity == null) {
            return;
        }
        dataList = entity.list;

        if (page == 1) {
            if (dataList == null || dataList.size() == 0) {
                showError(CommErrorView.STATE_NO_CONTENT);
                return;
            } else {
                totalPage = entity.total_page;
                sortTabView.setLeftText("共" + entity.total_num + "条");
                sortTabView.setSort(true);
            }
        } else {
            if (dataList == null) {
                listView.stopRefresh(false);
                listView.stopLoadMore();
                listView.setFooterShow(false);
                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                return;
            }
        }

        // Example: totalPage 3. Loading page 1 sets hasMore and moves page to 2; loading page 3
        // clears hasMore and leaves page at 3, so onLoadMore then reports no data.
        if (page < totalPage) {
            hasMore = true;
            page++;
            listView.setFooterShow(true);
        } else {
            hasMore = false;
            listView.setFooterShow(false);
        }

        listView.stopLoadMore();
        listView.stopRefresh(true);

        // Modes 1 and 5 replace the items, 2 appends, and 3 replaces them 800 ms after the refresh
        // stops.
        switch (loadMode) {
            // A first load, a sort change or a retry replaces the items and pauses the player
            // before the rows change.
            case 1:
            case 5:
                VideoPlayerHelper.getInstance().pauseByVid(
                        categoryName);
                setList(dataList);
                break;
            case 2:
                appendList(dataList);
                break;
            case 3:
                listView.stopRefresh(true);
                final ArrayList<MainEntity> refreshed = dataList;
                // The refreshed items replace the list 800 ms later, after the refresh indicator
                // has stopped.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerHelper.getInstance().pauseByVid(
                                categoryName);
                        setList(refreshed);
                    }
                }, 800);
                break;
        }
    }

    /**
     * Also true before initAdapter, so early errors take the full-screen error path.
     */
    public boolean isListEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    /**
     * Sets the subtitle to the topic name before each replacement, so every new set of rows shows
     * it.
     */
    public void setList(ArrayList<MainEntity> list) {
        adapter.setSubtitle(specialName);
        adapter.refreshItems(list);
    }

    public void appendList(ArrayList<MainEntity> list) {
        adapter.addItems(list);
    }


    /**
     * Shows the error view when nothing is listed or page is 1, which also holds after a refresh
     * resets page; later pages with items on screen get a toast instead.
     */
    public void showError(int state) {
        loadingView.hide();
        if (isListEmpty() || page == 1) {
            errorView.showState(state);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    @Override
    public void onPlay(MainEntity data) {
        // A play tap is counted as content opened by topic name, vid and title; a collect tap is
        // counted as a play click carrying the item's event field.
        SpecialStats.trackSpecialContentClick(KmApplicationLike.mContext,
                specialName, data.getVid(), data.getTitle());
    }

    @Override
    public void onCollect(MainEntity data) {
        SpecialStats.trackSpecialPlayClick(KmApplicationLike.mContext,
                specialName, data.event);
    }

    @Override
    public void onDownload(MainEntity data) {

    }

    /**
     * loadFlag is used only by the offline branch. The online request always sends the shared
     * page, sort, filter and type fields, so they must be set before the call.
     */
    private void loadData(final int loadFlag) {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            if (detached) {
                return;
            }
            errorView.hide();
            VideoApi2.getTopicPage(page, specialId,
                    filter, sort, type,
                    new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int statusCode, Object result) {
                            if (detached) {
                                return;
                            }
                            MainData mainData = (MainData) result;
                            // The status is compared as the string "200"; any other status, or a
                            // null body, counts as a failure.
                            if (mainData != null && "200".equals(mainData.getStatus())) {
                                if (mainData.getInfo() != null) {
                                    // The info block is handed to the handler, so handleData runs
                                    // on the handler's Looper rather than on the thread that
                                    // delivered the callback.
                                    handler.obtainMessage(MSG_DATA, mainData.getInfo()).sendToTarget();
                                } else {
                                    // With items already listed, a failure stops the indicators
                                    // and shows a toast; with nothing listed, MSG_EMPTY clears the
                                    // list and shows the failed state.
                                    if (!isListEmpty()) {
                                        loadingView.hide();
                                        listView.stopRefresh(false);
                                        listView.stopLoadMore();
                                        listView.setFooterShow(false);
                                        ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                                    } else {
                                        handler.sendEmptyMessage(MSG_EMPTY);
                                    }
                                }
                            } else {
                                if (!isListEmpty()) {
                                    loadingView.hide();
                                    listView.stopRefresh(false);
                                    listView.stopLoadMore();
                                    listView.setFooterShow(false);
                                    ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                                } else {
                                    handler.sendEmptyMessage(MSG_EMPTY);
                                }
                            }
                        }

                        // Unlike onSuccess, errors update the views directly, without going
                        // through the handler.
                        @Override
                        public void onError(Call call, Exception e) {
                            if (detached) {
                                return;
                            }
                            loadingView.hide();
                            listView.stopRefresh(false);
                            listView.stopLoadMore();
                            listView.setFooterShow(false);
                            showError(CommErrorView.STATE_LOAD_FAILED);
                        }
                    });
        } else {
            listView.setFooterShow(false);
            listView.stopLoadMore();
            listView.stopRefresh(false);
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            // Offline, a first load or a retry (mode 5) clears the list and shows state 5.
            // Refresh and load-more only stop their indicators and show a toast.
            if (1 == loadFlag || 5 == loadFlag) {
                setList(new ArrayList<MainEntity>());
                showError(CommErrorView.STATE_NO_NETWORK);
            }
        }
    }


    @Override
    public void onRefresh() {
        // Refresh goes back to page 1; handleData then replaces the whole list after the 800 ms
        // delay.
        page = 1;
        loadMode = 3;
        loadData(loadMode);
    }

    @Override
    public void onLoadMore() {
        // hasMore starts false and is set only by handleData, so pulling up before any data has
        // loaded turns load more off and shows "no data".
        if (hasMore) {
            listView.setFooterShow(true);
            loadMode = 2;
            loadData(loadMode);
        } else {
            listView.setFooterShow(false);
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.no_data));
        }
    }

    @Override
    public void onRetry() {
        // Mode 5 behaves like a first load, and when offline it clears the list and shows the
        // no-network state.
        page = 1;
        loadingView.show();
        loadMode = 5;
        loadData(loadMode);
    }

    /**
     * Does nothing while a refresh is running, so taps cannot stack refresh requests.
     */
    public void scrollToFirst() {
        if (listView != null &&
                !listView.isRefreshing()) {
            listView.setSelection(0);
            listView.triggerRefresh();
        }
    }


    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        // Clearing viewCreated and dataLoaded makes a later attach wait for a new view before
        // loading. detached makes responses that are still in flight return early.
        super.onDetach();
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
    public void onEntitySelected(CommTabEntity.SecTabEntity selected) {

    }

    /**
     * A sort change starts over at page 1 in mode 1 and turns load more back on. The localized hot
     * or time label is what gets reported to the stats.
     */
    private void sortBy(String sort) {
        page = 1;
        loadingView.show();
        this.sort = sort;
        loadMode = 1;
        loadData(loadMode);
        listView.setPullLoadEnable(true);
        listView.setSelection(0);
        String sortDegree = "pv".equals(sort)
                ? getString(R.string.comm_hot_sort) : getString(R.string.comm_time_sort);
        SpecialStats.trackSpecialSortClick(KmApplicationLike.mContext,
                specialName, sortDegree);
        VideoPlayerHelper.getInstance().pauseByVid(
                categoryName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reattaching clears detached so that new requests and their responses are handled again.
        detached = false;
    }
}
