/*
 * Shows a paged video list for one personal page, whose id and type come from the fragment
 * arguments, and lets the user sort it by time or by views ("time" or "pv"). initViews finds the
 * views, builds the adapter in initData and requests page 1; afterViews wires the sort tabs,
 * retry, item and scroll listeners. Every request goes through loadPage with a load type (1 first
 * load, 2 load more, 3 pull refresh), and VideoListCallback sends the response to showList or to
 * an error or empty state. The fields page, totalPage and sort are shared by all of these: page
 * advances once per non-empty response, and totalPage is read only while page is 1.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.PersonalActivity;
import com.km.video.adapter.HeadlineAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.base.BaseFragment;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.KmSortTabView;
import com.km.video.widget.XListView;
import com.km.video.widget.stick.KmStickHeaderLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.Call;

/**
 * Must be given a KmStickHeaderLayout through setHeaderLayout before initViews runs, or the list
 * is never bound to the sticky header and scrollToTop does nothing.
 */
public class PersonalVideoFragment extends BaseFragment
        implements MainEntityActionListener, CommErrorView.OnRetryListener, KmSortTabView.SortTabListener,
        XListView.XListViewListener {
    private KmSortTabView sortTabView;
    private XListView listView;
    private RelativeLayout statusView;
    private CommLoading loadingView;
    private CommErrorView errorView;
    private ImageView backTopView;
    private ImageView refreshView;

    private HeadlineAdapter adapter;

    private KmStickHeaderLayout headerLayout;
    /**
     * Both come from the arguments and are sent with every list request; id is also given to the
     * adapter as its parent id.
     */
    private String id;
    private String type;

    //页面
    private int page = 1;
    //总页数
    private int totalPage;
    //排序
    private String sort = "time";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_personal_video;
    }

    /**
     * Does nothing until initData has created the adapter, so a call made earlier is lost.
     */
    public void setAdapterEnabled(boolean enabled){
        if(adapter != null){
            adapter.setShowFollow(enabled);
        }
    }

    /**
     * The layout is only bound inside bindHeader, which initViews calls, so a layout set after
     * initViews needs a later bindHeader call to take effect.
     */
    public void setHeaderLayout(KmStickHeaderLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    /**
     * 初始化界面
     */
    @Override
    public void initViews(View view, Bundle bundle) {
        sortTabView = (KmSortTabView) getView().findViewById(R.id.personal_video_tab_view);
        listView = (XListView) getView().findViewById(R.id.personal_video_listview);

        bindHeader();//绑定headerLayout

        statusView = (RelativeLayout) getView().findViewById(R.id.personal_video_status_view);
        loadingView = (CommLoading) getView().findViewById(R.id.personal_video_commloading);
        errorView = (CommErrorView) getView().findViewById(R.id.personal_video_commerror);

        backTopView = (ImageView) getView().findViewById(R.id.personal_video_back_top);
        backTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                scrollToTop(false);
            }
        });
        refreshView = (ImageView) getView().findViewById(R.id.personal_video_refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop(true);
                StatisticReporter.recordPersonalRefreshButton(getActivity()
                        , getString(R.string.video_tab), sortTabView.getRightText());
            }
        });

        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The footer stays hidden until showList finds that more pages remain.
        listView.setFooterShow(false);
        // initData must come first: it fills id and type and creates the adapter, and loadPage
        // reads all three.
        initData();
        loadPage(1);
    }

    /**
     * 触发网络请求
     */
    @Override
    public void afterViews() {
        sortTabView.setmSortTabViewListener(this);
        errorView.setOnRetryListener(this);
        if (adapter != null) {
            adapter.setItemListener(this);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Idle is the one state that flushes pending tracked events, so nothing is flushed
                // in the middle of a scroll.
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
                // A fling moves the header by its full getMaxY, so the list takes the whole screen
                // while the user flings through it.
                if (headerLayout != null && state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    headerLayout.scrollBy(0, headerLayout.getMaxY());
                }
            }

            @Override
            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //暂停播放
                int position = VideoPlayerHelper.getInstance().getCurPos();
                // Subtracts the header rows to turn the adapter position into a data index.
                // Example: firstVisibleItem 3 with one header gives pos 2, and with five visible
                // rows the data rows 2 to 6 are on screen, so a player at index 8 is paused.
                int pos = firstVisibleItem - listView.getHeaderViewsCount();
                if (pos >= 0) {
                    if (position < pos ||
                            position > pos + visibleItemCount - 1) {
                        VideoPlayerHelper.getInstance().pauseByVid(
                                getActivity().getClass().getSimpleName());
                    }
                }

                // The floating back-to-top and refresh buttons appear only when more than six rows
                // are above the viewport and the list reports isPullingDown; otherwise both are
                // hidden.
                if (firstVisibleItem > 6 && listView.isPullingDown) {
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
    }


    private void initData() {
        // With no arguments, id and type stay null and are still sent with the request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            type = bundle.getString("type");
        }

        adapter = new HeadlineAdapter(getActivity(), true);
        adapter.setParentId(id);
        listView.setAdapter(adapter);
    }

    //loadType: 1 首次加载, 2 加载更多, 3 下拉刷新
    private void loadPage(int loadType) {
        // Requests whatever page currently holds; callers that start over (retry, sort change) set
        // page to 1 before calling.
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            errorView.hide();
            // The page number is sent as a string, and "video" is fixed as the content kind.
            VideoApi2.getToutiaoList(page + "", id, type, sort, "video", new VideoListCallback(loadType));
        } else {
            //没有网的异常
            listView.setFooterShow(false);
            listView.stopLoadMore();
            listView.stopRefresh(false);
            // Load more with no network keeps the list and only shows a toast. First loads and
            // refreshes also hide the loading view, and they show the no-network state only when
            // the list is empty.
            if (2 == loadType) {
                ToastUtils.showNoNetworkToast(getContext());
            } else {
                ToastUtils.showNoNetworkToast(getContext());
                loadingView.hide();
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);
                }
            }
        }
    }

    public void bindHeader() {
        if (headerLayout != null) {
            // Gives the header the list as its scrollable view and as the list it drives for pull
            // refresh.
            headerLayout.getHelper().setScrollableView(listView);
            headerLayout.setXListViewToRefresh(listView);
        }
    }


    /**
     * Casts statusView's layout params, so it must be called after initViews has found statusView.
     */
    public void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        params.bottomMargin = margin;
        statusView.setLayoutParams(params);
        if (sortTabView != null) {
            sortTabView.dismissPopups();
        }
    }

    //回到顶部刷新
    public void scrollToTop(boolean pullRefresh) {
        if (headerLayout != null && listView != null) {
            // scrollBy with zero offsets followed by scrollTo(0, 0) brings the header back to its
            // top. smoothScrollBy(0, 0) stops any running fling so that setSelection(0) takes
            // effect.
            headerLayout.scrollBy(0, 0);
            headerLayout.scrollTo(0, 0);
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(
                    getActivity().getClass().getSimpleName());

            if (pullRefresh) {
                // triggerRefresh starts the same pull-refresh path as onRefresh; offline, the list
                // is only scrolled up and a toast is shown.
                if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                    listView.triggerRefresh();
                } else {
                    ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                }
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Requests the page number currently held in page, without resetting it to 1; showList
        // prepends the items that come back.
        loadPage(3);

        StatisticReporter.recordPersonalRefresh(getActivity()
                , getString(R.string.video_tab), sortTabView.getRightText());
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onLoadMore() {
        // page already points past the last page loaded. Example: totalPage 3; after three pages
        // page is 4, 4 > 3, so load more is turned off and "no data" is shown.
        if (page > totalPage) {
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
            listView.stopLoadMore();
        } else {
            listView.setFooterShow(true);
            loadPage(2);
        }
    }

    //重试
    @Override
    public void onRetry() {
        // Starts over from page 1 and also asks a hosting PersonalActivity to reload its own data,
        // so the whole page retries together.
        page = 1;
        loadingView.show();
        loadPage(1);
        if (getActivity() instanceof PersonalActivity) {
            ((PersonalActivity) getActivity()).loadData();
        }
    }

    @Override
    public void onHotSortSelected() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            // A sort change restarts at page 1 and turns load more back on, because onLoadMore or
            // an empty page may have turned it off.
            page = 1;
            loadingView.show();
            sort = "pv";
            loadPage(1);
            listView.setPullLoadEnable(true);
            StatisticReporter.recordPersonalSort(getActivity()
                    , getString(R.string.video_tab)
                    , sortTabView.getRightText());
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    @Override
    public void onTimeSortSelected() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            page = 1;
            loadingView.show();
            sort = "time";
            loadPage(1);
            listView.setPullLoadEnable(true);
            StatisticReporter.recordPersonalSort(getActivity()
                    , getString(R.string.video_tab)
                    , sortTabView.getRightText());
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity selected) {

    }

    /**
     * item播放点击（详情页）
     */
    @Override
    public void onPlay(MainEntity mainEntity) {
        // Play and collect both record the same personal option-click event, using the item's
        // hl_id, name, vid and title.
        StatisticReporter.recordPersonalOptionClick(KmApplicationLike.mContext
                , mainEntity.hl_id
                , mainEntity.getName()
                , mainEntity.getVid(), mainEntity.getTitle());
    }

    /**
     * item喜欢点击（详情页）
     */
    @Override
    public void onCollect(MainEntity mainEntity) {
        StatisticReporter.recordPersonalOptionClick(KmApplicationLike.mContext
                , mainEntity.hl_id
                , mainEntity.getName()
                , mainEntity.getVid(), mainEntity.getTitle());
    }

    /**
     * item下载点击（详情页）
     */
    @Override
    public void onDownload(MainEntity mainEntity) {

    }

    /**
     * Called only with a non-empty list. page is advanced before the footer check, so after page 2
     * of 2 page becomes 3 and the footer is hidden. Load more appends, refresh prepends after a
     * delay, and a first load replaces the items and scrolls to the top.
     */
    private void showList(List<MainEntity> list, int loadType) {
        if (adapter != null) {
            page++;
            if (2 == loadType) {
                adapter.appendItems(list);
            } else if (3 == loadType) {
                listView.stopRefresh(true);
                final List<MainEntity> finalList = list;
                // The new items are added 800 ms after the refresh indicator stops. The activity
                // check skips the update if the fragment has lost its activity in the meantime.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        VideoPlayerHelper.getInstance().pauseByVid(
                                getActivity().getClass().getSimpleName());
                        adapter.prependItems(finalList);
                    }
                }, 800);
            } else {
                adapter.refreshItems(list);
                listView.setSelection(0);
            }
            if (page > totalPage) {
                listView.setFooterShow(false);
            } else {
                listView.setFooterShow(true);
            }
            loadingView.hide();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserSessionHelper.dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserSessionHelper.dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log("xxxxxx", "==> homepage className = " + this.getClass().getSimpleName());

        // Posts a ReleaseItemEvent named after this class, so code that subscribes to it can
        // release items tied to this screen, then unregisters this fragment from the default bus.
        EventBus.getDefault().post(new ReleaseItemEvent(this.getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Remembers the load type of one request, so each response is handled the way its request
     * began, even when requests overlap.
     */
    class VideoListCallback extends SimpleResultListener {
        /**
         * 1 first load, 2 more, 3 refresh.
         */
        int loadType = 0;

        public VideoListCallback(int type) {
            loadType = type;
        }

        @Override
        public void onSuccess(Call call, int statusCode, Object result) {
            // Responses that arrive after the fragment is marked detached are dropped before any
            // view is touched.
            if (detached) {
                return;
            }
            MainData mainData = (MainData) result;
            if (mainData != null && mainData.isSuccess()) {
                MainData.InfoEntity infoEntities = mainData.getInfo();
                if (infoEntities != null) {
                    // page is still 1 only for the first successful page, so the total page count
                    // and the item count label are read once per restart.
                    if (page == 1) {
                        totalPage = infoEntities.total_page;
                        sortTabView.setLeftText(getString(R.string.total) + infoEntities.total_num + getString(R.string.col));
                        sortTabView.setSort(true);
                    }
                    List<MainEntity> list = infoEntities.list;
                    if (list != null && list.size() > 0) {
                        sortTabView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        showList(list, loadType);
                    } else {
                        // An empty page during load more ends paging. During refresh it only stops
                        // the indicator. On a first load it clears the old items, so a sort change
                        // with no results empties the list.
                        if (2 == loadType) {
                            listView.setPullLoadEnable(false);
                            listView.stopLoadMore();
                            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                        } else if (loadType == 3) {
                            listView.stopRefresh(true);
                            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                        } else {
                            adapter.clearItems();
                        }
                        loadingView.hide();
                        listView.setFooterShow(false);
                        // The no-content state appears only when nothing is left in the adapter; a
                        // non-empty list stays visible.
                        if (adapter.isEmpty()) {
                            errorView.showState(CommErrorView.STATE_NO_CONTENT);
                        }
                    }
                } else {
                    // A successful response without an info block is treated like a failure: a
                    // full-screen error when the list is empty, a toast otherwise.
                    if (loadType == 3) {
                        listView.stopRefresh(false);
                    }
                    loadingView.hide();
                    listView.stopLoadMore();
                    listView.setFooterShow(false);
                    if (adapter.isEmpty()) {
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                    }
                }
            } else {
                if (loadType == 3) {
                    listView.stopRefresh(false);
                }
                loadingView.hide();
                listView.stopLoadMore();
                listView.setFooterShow(false);
                if (adapter.isEmpty()) {
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            // A network failure stops every indicator whatever the load type, then shows either
            // the failed state or a toast, depending on whether items are already shown.
            if (detached) {
                return;
            }
            loadingView.hide();
            listView.stopLoadMore();
            listView.stopRefresh(false);
            listView.setFooterShow(false);
            if (adapter.isEmpty()) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
            }
        }
    }
}
