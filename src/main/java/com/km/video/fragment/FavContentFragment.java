/*
 * Shows a paged feed of content from followed accounts, with a horizontal strip of account headers
 * above it, loaded through FollowApi.getFavContent. Every load path (first load, retry,
 * pull-to-refresh, load-more) sets currentPage and loadMode before calling loadData, which checks
 * the network and requests currentPage. ContentCallback sends empty, missing or failed responses
 * to state views and posts non-empty pages through FavContentHandler to handleContent.
 * handleContent sets maxPage and the headers on page 1, advances currentPage while pages remain,
 * and then replaces or appends list items according to loadMode. FollowEvent and LoginSuccessEvent
 * only set needRefresh, which the next visibility change or resume turns into a pull refresh.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.MainActivity;
import com.km.video.adapter.HeaderAdapter;
import com.km.video.adapter.HeadlineSmallVideoAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainEntity;
import com.km.video.entity.follow.FavContentDataEntity;
import com.km.video.entity.follow.HeaderInfoEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.eventbus.LoginSuccessEvent;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.base.BaseFragment;
import com.km.video.api.FollowApi;
import com.km.video.statistic.FollowStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @category 关注feed流
 */
public class FavContentFragment extends BaseFragment implements MainEntityActionListener,
        CommErrorView.OnRetryListener, XListView.XListViewListener {

    /**
     * Holds the fragment only weakly, and runs handleContent for each successful page on the
     * looper of the thread that created the fragment.
     */
    private FavContentHandler handler = new FavContentHandler(this);

    /**
     * The only message code FavContentHandler acts on; its payload is a FavContentEntity.
     */
    private static final int MSG_LOAD_CONTENT = 1;

    private TextView refreshTimeView;
    private RecyclerView headerListView;
    private XListView listView;
    private LinearLayout emptyView;
    private HeadlineSmallVideoAdapter listAdapter;
    private HeaderAdapter headerAdapter;

    private CommErrorView errorView;
    private CommLoading loadingView;

    /**
     * Page number the next request asks for. It is reset to 1 by refresh and retry, and
     * handleContent increments it after a page when more pages remain.
     */
    private int currentPage = 1; // 默认第一页
    /**
     * Taken from the response only when page 1 is handled, so later pages cannot change the page
     * limit.
     */
    private int maxPage; // 最大页
    /**
     * handleContent treats 5 the same as 1 and replaces the list.
     */
    private int loadMode = 1; // 1 首次加载，2 上拉加载，3 下拉刷新

    /**
     * Set by handleContent. onLoadMore reads it to decide whether to request another page or to
     * stop pull-loading.
     */
    private boolean hasMore = false;
    /**
     * Set by the follow and login events, and cleared once setUserVisibleHint or onResume has
     * started a refresh.
     */
    private boolean needRefresh;

    /**
     * Shared with headerAdapter. setHeaders changes it in place so the adapter keeps seeing the
     * same list, so this field must not be reassigned.
     */
    private ArrayList<HeaderInfoEntity> headerInfos = new ArrayList<>();

    public static FavContentFragment newInstance() {
        FavContentFragment fragment = new FavContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_fav_content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (needRefresh) {
                // 登录，关注成功后需要刷新
                startPullRefresh();
                needRefresh = false;
            }
            FollowStats.trackContentVisits(KmApplicationLike.mContext);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initViews(View parentView, Bundle savedInstanceState) {
        // The inflated header becomes a list header view, so list positions are offset by
        // listView.getHeaderViewsCount() relative to adapter positions.
        View headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.ys_fragment_fav_content_header_view, null);
        refreshTimeView = (TextView) headerView.findViewById(R.id.fav_content_refresh_time);
        headerListView = (RecyclerView) headerView.findViewById(R.id.fav_content_header_listview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerListView.setLayoutManager(manager);
        headerAdapter = new HeaderAdapter(getActivity(), headerInfos);
        headerListView.setAdapter(headerAdapter);

        emptyView = findView(R.id.fav_content_empty_view);
        listView = findView(R.id.fav_content_listview);
        listView.setPullRefreshEnable(true);
        // Pull-loading is enabled, but the footer stays hidden until handleContent finds that more
        // pages exist.
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        listView.setXListViewListener(this);
        // The empty view appears whenever the adapter holds no items, for example after
        // showEmptyState clears it.
        listView.setEmptyView(emptyView);
        listView.addHeaderView(headerView);

        listAdapter = new HeadlineSmallVideoAdapter(getActivity());
        listAdapter.setItemListener(this);
        listView.setAdapter(listAdapter);

        errorView = (CommErrorView) parentView.findViewById(R.id.fav_content_commerror);
        loadingView = (CommLoading) parentView.findViewById(R.id.fav_content_commloading);

        // The first request uses the default state: page 1 in mode 1.
        loadData();
    }

    @Override
    public void afterViews() {
        errorView.setOnRetryListener(this);
        findView(R.id.btn_add_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((MainActivity) activity).selectWorthTab();
                }
                FollowStats.trackToAddFollowClick(KmApplicationLike.mContext);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Buffered analytics events are flushed each time scrolling comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    EventTracker.flushEvents();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 播放中view不可见，需要暂停
                int curPos = VideoPlayerHelper.getInstance().getCurPos();
                // Converts the first visible list position into an adapter position. Example: with
                // 1 header, firstVisibleItem 3 and visibleItemCount 4 give firstItemPos 2 and a
                // visible range of 2..5, so a playing item at position 7 is paused. While the
                // header is still on screen, firstItemPos is -1 and nothing is paused.
                int firstItemPos = firstVisibleItem - listView.getHeaderViewsCount();
                if (firstItemPos >= 0 && (curPos < firstItemPos || curPos > (firstItemPos + visibleItemCount - 1))) {
                    VideoPlayerHelper.getInstance().pauseByVid(getActivity().getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Uses the full-screen offline state only when there is nothing to show, and a toast
     * otherwise.
     */
    private void showOfflineState() {
        loadingView.hide();
        listView.stopLoadMore();
        listView.setFooterShow(false);
        listView.stopRefresh(false);
        if (listAdapter == null || listAdapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    private void showLoadFailed() {
        loadingView.hide();
        listView.stopLoadMore();
        listView.setFooterShow(false);
        listView.stopRefresh(false);
        // A failed refresh or first load leaves currentPage at 1 and gets the full error view. A
        // failed load-more has currentPage of 2 or more and only shows a toast over the existing
        // items.
        if (listAdapter == null || listAdapter.isEmpty() || currentPage == 1) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
        }
    }

    private void showEmptyState() {
        // During load-more, an empty page keeps the items already shown. In every other mode the
        // list is cleared, so the empty view appears.
        if (listAdapter != null && loadMode != 2) {
            listAdapter.clearItems();
        }
        loadingView.hide();
        listView.stopLoadMore();
        listView.stopRefresh(false);
    }

    private void loadData() {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            showOfflineState();
        } else {
            FollowApi.getFavContent(currentPage, new ContentCallback());
        }
    }

    /**
     * Called only from FavContentHandler, after ContentCallback has checked that followInfos is
     * non-empty.
     */
    private void handleContent(FavContentDataEntity.FavContentEntity contentEntity) {
        errorView.hide();
        loadingView.hide();
        if (contentEntity == null) {
            showLoadFailed();
        } else {
            //第一次加载设置最大页并刷新头部
            if (currentPage == 1) {
                maxPage = contentEntity.page;
                headerInfos.clear();
                setHeaders(contentEntity.headerInfos);
                if (!TextUtils.isEmpty(contentEntity.lastUpdate)) {
                    refreshTimeView.setText(contentEntity.lastUpdate + "最后更新");
                    refreshTimeView.setVisibility(View.VISIBLE);
                } else {
                    refreshTimeView.setVisibility(View.GONE);
                }

            }

            // Example: with maxPage 3, handling page 1 sets hasMore and moves currentPage to 2.
            // After page 3, currentPage 3 is not below 3, so hasMore becomes false and the footer
            // is hidden.
            if ((currentPage < maxPage)) { // 有更多
                hasMore = true;
                listView.setFooterShow(true);
                currentPage++;
            } else {
                hasMore = false;
                listView.setFooterShow(false);
            }

            listView.stopRefresh(true);
            listView.stopLoadMore();

            switch (loadMode) {
                case 1: // 首次加载
                case 5:
                    listAdapter.refreshItems(contentEntity.followInfos);
                    break;
                case 2: // 上拉加载
                    listAdapter.addItems(contentEntity.followInfos);
                    break;
                case 3: // 下拉刷新
                    // Pauses the player for this activity before the items are replaced, so
                    // playback does not continue on a row that is being swapped out.
                    VideoPlayerHelper.getInstance().pauseByVid(getActivity().getClass().getSimpleName());
                    listAdapter.refreshItems(contentEntity.followInfos);
                    break;
            }
        }
    }

    /**
     * Rebuilds the strip from the server headers and appends a local "更多" entry, so the entry is
     * always the last one. The strip then scrolls back to its start.
     */
    private void setHeaders(List<HeaderInfoEntity> headers) {
        headerInfos.clear();
        headerInfos.addAll(headers);
        HeaderInfoEntity headerInfoEntity = new HeaderInfoEntity();
        headerInfoEntity.name = "更多";
        headerInfoEntity.is_red = "0";
        headerInfos.add(headerInfoEntity);
        headerListView.scrollToPosition(0);
        headerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ReleaseItemEvent uses the activity's simple class name, the same key passed to
        // pauseByVid.
        EventBus.getDefault().post(new ReleaseItemEvent(getActivity().getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
    }

    /**
     * 重试操作
     */
    @Override
    public void onRetry() { // 点击更新
        errorView.hide();
        loadingView.show();

        currentPage = 1;
        loadMode = 1;
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        if (event != null) {
            needRefresh = true;
        }
    }

    @Override
    public void onResume() {
        if (needRefresh) {
            // 登录，关注成功后需要刷新
            startPullRefresh();
            needRefresh = false;
        }
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        loadMode = 3;
        listView.setPullLoadEnable(true);
        loadData();
    }

    /**
     * Does nothing before initViews has created the list, or while a refresh is already running.
     */
    private void startPullRefresh() {
        if (listView != null && !listView.isRefreshing()) {
            listView.triggerRefresh();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (hasMore) {
            listView.setFooterShow(true);
            loadMode = 2;
            loadData();
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.no_data));

            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessEvent event) {
        if (event != null) {
            needRefresh = true;
        }
    }

    /**
     * 播放
     */
    @Override
    public void onPlay(MainEntity entity) {
        StringBuilder startEvent = new StringBuilder();
        if (VideoPlayerHelper.getInstance().isSameVid(entity.getVid())) {
            startEvent.append(String.format(getResources().getString(R.string.km_statistic_main_click_playing),
                    "关注页", "关注"));
        } else {
            startEvent.append(String.format(getResources().getString(R.string.km_statistic_main_click),
                    "关注页", "关注"));
        }
        // 统计网络播放播放事件参数
        if (!TextUtils.isEmpty(entity.parentId)) {
            startEvent.append("_").append(entity.parentId);
        }
        sendStatistics("play", entity, startEvent.toString());
    }

    @Override
    public void onDownload(MainEntity entity) {
    }

    @Override
    public void onCollect(MainEntity entity) {
        FollowStats.trackPlayClick(KmApplicationLike.mContext, entity.event);
        sendStatistics("click", entity, String.format(getResources().getString(R.string.km_statistic_main_play)
                , "关注页", "关注"));
    }


    /**
     * Sends one EventTracker record with the entity's vid, recommendation source and trace id.
     */
    private void sendStatistics(String action, MainEntity entity, String event) {
        EventTracker.baseEvent().setVid(entity.getVid())
                .setAction(action).setEvent(event).setRectype(entity.from).setTraceId(entity.traceId).send();
    }


    /**
     * Results arriving after the fragment detaches are ignored. A non-empty list goes to the
     * handler. An empty list, missing info or a no-data response shows the empty state. Any other
     * unsuccessful response or error shows the failure state.
     */
    private class ContentCallback extends SimpleResultListener {

        @Override
        public void onSuccess(Call call, int statusCode, Object responseEntity) {
            if (!detached) {
                FavContentDataEntity dataEntity = (FavContentDataEntity) responseEntity;
                if (dataEntity != null && dataEntity.isSuccess()) {
                    FavContentDataEntity.FavContentEntity contentEntity = dataEntity.info;
                    if (contentEntity != null && contentEntity.followInfos != null) {
                        if (contentEntity.followInfos.size() <= 0) {
                            showEmptyState();
                        } else {
                            handler.obtainMessage(MSG_LOAD_CONTENT, contentEntity).sendToTarget();
                        }
                    } else {
                        showEmptyState();
                    }
                } else {
                    if (dataEntity != null && dataEntity.isNoData()) {
                        showEmptyState();
                    } else {
                        showLoadFailed();
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            if (!detached) {
                showLoadFailed();
            }
        }
    }

    /**
     * Static with a weak reference, so a queued message does not keep the fragment alive, and it
     * is dropped if the fragment is gone.
     */
    private static class FavContentHandler extends Handler {

        private WeakReference<FavContentFragment> fragmentRef;

        private FavContentHandler(FavContentFragment fragment) {
            this.fragmentRef = new WeakReference<FavContentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FavContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_LOAD_CONTENT: // 处理数据
                        FavContentDataEntity.FavContentEntity contentEntity = (FavContentDataEntity.FavContentEntity) msg.obj;
                        fragment.handleContent(contentEntity);
                        break;
                }
            }
        }
    }
}
