/*
 * Shows one category's video feed in a pull-to-refresh list, loading pages from the network or
 * from a copy cached in shared preferences that counts as fresh for one hour. Requests go through
 * loadData, and LoadCallback hands each successful result to ListHandler, whose handleResult
 * either appends a page or replaces the list behind a tab row, then advances the page counter and
 * sets the footer. Failed and empty loads reach the handler after a one-second delay. Adapter
 * callbacks send play and click statistics, open pages or insert a recommended item. Scroll events
 * pause off-screen playback and toggle a floating back-to-top button.
 */
package com.km.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.MainActivity;
import com.km.video.adapter.FeedAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.MainEntityListener;
import com.km.video.callback.MainEntityListenerAdapter;
import com.km.video.entity.CategoryEntity;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.eventbus.StopRefreshEvent;
import com.km.video.base.LazyFragment;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.FloatAdManager;
import com.km.video.helper.GuidePopupHelper;
import com.km.video.helper.Navigator;
import com.km.video.api.ApiRequests;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.statistics.model.KmObj;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.XListView;
import com.km.video.widget.stick.KmStickHeaderLayout;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * A lazily loaded page that also answers the floating subject's click (scroll to top), the error
 * view's retry button and the list's pull-to-refresh and load-more gestures.
 */
public class MainListFragment2 extends LazyFragment implements
        FloatAdManager.OnSubjectClickListener, CommErrorView.OnRetryListener,
        XListView.XListViewListener{
    private static final String TAG = "listfragment";

    /**
     * Load modes passed to loadData and handleResult. ListHandler reuses them as message codes
     * with other meanings: LOAD_INITIAL carries a result, LOAD_MORE starts a network load,
     * LOAD_REFRESH reports a failure and LOAD_NO_DATA reports an empty page.
     */
    private static final int LOAD_INITIAL = 1;
    private static final int LOAD_MORE = 2;
    private static final int LOAD_REFRESH = 3;
    private static final int LOAD_NO_DATA = 4;

    /**
     * Next page number to request. It starts at 1, goes up once for each result handleResult
     * applies, and is reset only by onRetry. Statistics report page - 1 as the page last shown.
     */
    private int page = 1;

    /**
     * Filled from the category entity in readArguments and left as empty strings when none is
     * passed; type and cate also form every cache key.
     */
    private String categoryId = "", cid = "", type = "", cate = "", categoryName = "";
    /**
     * Stay empty in this class and are passed unchanged into every list request.
     */
    private String tabParam = "", cacheKeyParam = "";

    private XListView listView = null;

    private CommLoading loadingView = null;
    private CommErrorView errorView = null;

    private FeedAdapter adapter = null;

    /**
     * Created in initViews before any load, so cache and network results can always be posted to
     * it.
     */
    private ListHandler mHandler;

    /**
     * Set from outside through setStickHeader; both onLazyLoad and refreshStickHeader attach the
     * list to it.
     */
    private KmStickHeaderLayout mStickHeader;

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_main_list;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        // Arguments are read before the views are built because the adapter's channel id comes
        // from categoryName.
        readArguments();
        initViews(rootView);
        StatisticReporter.recordMainVisits(KmApplicationLike.mContext, categoryName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Only the visible page registers itself, so the shared floating button scrolls the
            // list the user is looking at.
            FloatAdManager.getInstance().setSubjectListener(this);
        }

        if (adapter != null) {
            if (isVisibleToUser) {
                adapter.resumeAds();
            } else {
                adapter.pauseAds();
            }
        }
    }

    @Override
    public void onDestroy() {
        // categoryName tells listeners which channel's items to release; the event is posted
        // before the adapter clears its items.
        EventBus.getDefault().post(new ReleaseItemEvent(categoryName));

        if (null != adapter) {
            adapter.clearItems2();
        }
        super.onDestroy();
    }


    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // If the bundle has no entity, all category fields keep their empty defaults.
            CategoryEntity entity = (CategoryEntity) args.getSerializable("category_entity");

            if (entity != null) {
                categoryId = entity.id;
                cid = entity.cid;
                cate = entity.cate;
                type = entity.type;

                categoryName = entity.name;
            }
        }

    }

    private void initViews(View rootView) {
        mHandler = new ListHandler(this);

        listView = (XListView) rootView.findViewById(R.id.main_list_listview);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setSaveFooterHeight(true);

        errorView = (CommErrorView) rootView.findViewById(R.id.main_list_commerror);
        loadingView = (CommLoading) rootView.findViewById(R.id.main_list_commloading);

        // Both listeners are attached before the adapter goes to the list, so no row is bound
        // without them.
        adapter = new FeedAdapter(activity);
        adapter.setVisibilityListener(tabListener);
        adapter.setItemListener(itemListener);
        adapter.setChannelId(categoryName);
        listView.setAdapter(adapter);

        GuidePopupHelper.showMainGuide(activity);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            // The same string serves as preference file and key, as written by LoadCallback; the
            // default 0 makes the first visit always load from the network.
            long timeCache = SharedPrefsUtils.getLongFromPrefs(KmApplicationLike.mContext, getTimeCacheKey(), getTimeCacheKey(), 0);
            // 60 * 60 * 1000 is 3,600,000 ms. A cache saved 30 minutes ago is reused, one saved 90
            // minutes ago triggers a network load.
            if ((System.currentTimeMillis() - timeCache) > 60 * 60 * 1000) {
                loadData(LOAD_INITIAL);
            } else {
                loadFromCache();
            }
        } else {
            loadFromCache();
        }
        // Attaches the sticky header if it was set before this lazy load ran.
        if (mStickHeader != null) {
            mStickHeader.getHelper().setScrollableView(listView);
            mStickHeader.setXListViewToRefresh(listView);
        }

    }

    private void loadData(int status) {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            // Any error view left from an earlier attempt is hidden before the new request.
            errorView.hide();

            if (status == LOAD_MORE) {
                listView.setFooterShow(true);

                //第一页已下载，直接获取第二页
                if (page == 1) {
                    page = 2;
                }
            }

            if (status == LOAD_INITIAL) {
                loadingView.show();
            }

            // The mode is stored in the callback so the result is applied as append, refresh or
            // initial load.
            final int loadType = status;

            // The page goes as a string, and the boolean is true for every mode except load-more.
            VideoApi2.getVideoList(page + "", type, cate, categoryId, cid, LOAD_MORE != loadType, tabParam, cacheKeyParam, new LoadCallback(loadType));
        } else {
            // Offline: a load-more only closes the footer, while other modes keep the current list
            // with a failed refresh or, when the list is empty, show the no-network state.
            if (LOAD_MORE == status) {
                listView.setFooterShow(false);
                listView.stopLoadMore();
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            } else {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                if (null != adapter && !adapter.isEmpty()) {
                    listView.stopRefresh(false);
                } else {
                    loadingView.hide();
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);
                }
            }
            // Posted in every offline case so any outer refresh indicator stops too.
            EventBus.getDefault().post(new StopRefreshEvent(true));
        }
    }

    private void loadFromCache() {
        // Prefs are read on a cached executor, off the main thread; results and fallbacks go back
        // through mHandler.
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<MainEntity> entityList = (List<MainEntity>) SharedPrefsUtils.getObject(KmApplicationLike.mContext, getCacheKey());

                    final List<MainData.InfoEntity.TabEntity> tabList = (List<MainData.InfoEntity.TabEntity>) SharedPrefsUtils.getObject(KmApplicationLike.mContext, getTabCacheKey());

                    // A missing or empty cache falls back to the network: ListHandler maps the
                    // LOAD_MORE message to loadData(LOAD_INITIAL).
                    if (entityList != null && entityList.size() > 0) {
                        LogUtils.debug(TAG, "");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 6 matches none of the load constants, so handleResult treats it
                                // like an initial load: it shows the tabs and replaces the items
                                // at once.
                                handleResult(tabList, entityList, 6);
                            }
                        });
                    } else {
                        LogUtils.debug(TAG, "");
                        mHandler.sendEmptyMessage(LOAD_MORE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.debug(TAG, "");
                    mHandler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });
    }


    @Override
    public void afterViews() {
        listView.setXListViewListener(this);

        errorView.setOnRetryListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pending analytics events are flushed only when scrolling stops.
                if (SCROLL_STATE_IDLE == scrollState) {
                    if (null != adapter) {
                        EventTracker.flushEvents();
                    }
                }
                FloatAdManager.getInstance().updateSubjectAlpha(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs only while this page is visible and the host's current fragment is a
                // RecommendFragment; the cast needs the host to be MainActivity.
                if (visible &&
                        ((MainActivity) getActivity()).getCurrentFragment() instanceof RecommendFragment) {

                    int curPos = VideoPlayerHelper.getInstance().getCurPos();
                    // Header views are subtracted so the first visible row matches adapter
                    // positions used by the player.
                    int firstPos = firstVisibleItem - listView.getHeaderViewsCount();

                    if (0 <= firstPos) {
                        // With firstPos 3 and 4 visible rows the window is 3..6; a video playing
                        // at position 8 lies outside it and is paused.
                        if (curPos < firstPos || curPos > (firstPos + visibleItemCount - 1)) {
                            VideoPlayerHelper.getInstance().pauseByVid(categoryName);
                        }

                    }
                    // The floating button appears only past the seventh row and only while the
                    // list is being pulled down.
                    if (6 >= firstVisibleItem) {
                        FloatAdManager.getInstance().setSubjectVisible(false);
                    } else if (listView.isPullingDown) {
                        FloatAdManager.getInstance().setSubjectVisible(true);
                    } else {
                        FloatAdManager.getInstance().setSubjectVisible(false);
                    }
                }
            }

        });
    }


    private void scrollToTop() {
        if (null != listView) {
            // A zero-distance smooth scroll interrupts any fling in progress, so the jump to row 0
            // is not overridden.
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(categoryName);
        }
    }

    private void handleResult(final List<MainData.InfoEntity.TabEntity> tabList, final List<MainEntity> entities, final int loadType) {
        LogUtils.debug(TAG, "");

        // A null list is treated as a failure and handled one second later by onLoadFailed.
        if (entities == null) {
            mHandler.removeMessages(LOAD_REFRESH);
            mHandler.sendEmptyMessageDelayed(LOAD_REFRESH, 1000);

            return;
        }

        final int size = entities.size();

        // An empty list returns without changing the footer, indicators or items.
        if (0 == size) {
            return;
        }

        //是否展示翻页
        if (6 > (LOAD_MORE == loadType ? adapter.getSize() : 0) + size) {
            // Only load-more counts the items already shown. A refresh with 5 items gives 0 + 5 <
            // 6 and hides the footer; a load-more of 3 onto 20 gives 23 and shows it.
            listView.setFooterShow(false);
        } else {
            listView.setFooterShow(true);
        }

        if (adapter != null) {
            // The ad interval is set from the page just loaded, before the counter moves on.
            adapter.setAdInterval(page);
            // After an initial load of page 1 the counter becomes 2, so the next load-more asks
            // for page 2.
            page++;

            LogUtils.debug(TAG, "parseData mCurPage = " + page + " loadType = " + loadType);

            if (LOAD_MORE == loadType) {
                adapter.appendItems(entities);
            } else {
                //显示标签栏
                showTabs(tabList);

                // A refresh swaps the list 800 ms later, while the stop event and tips below run
                // right away.
                if (LOAD_REFRESH == loadType) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoPlayerHelper.getInstance().pauseListPlayer();
                            saveAndShow(entities);

                        }
                    }, 800);
                } else {
                    VideoPlayerHelper.getInstance().pauseListPlayer();
                    saveAndShow(entities);
                }

            }

            // The tip reports how many items this response held, not the list's total.
            String refreshText = String.format(KmApplicationLike.mContext.getResources().getString(R.string.xlistview_header_hint_succeed), size + "");

            if (LOAD_REFRESH == loadType) {
                EventBus.getDefault().post(new StopRefreshEvent(true));
            }

            listView.stopRefreshWithTips(refreshText);

            loadingView.hide();
            listView.stopLoadMore();
        }
    }


    private void showTabs(List<MainData.InfoEntity.TabEntity> tabList) {
        // Any old tab row is removed first so repeated refreshes don't stack rows; a null tab list
        // leaves no tab row.
        removeVerticalItem();

        if (tabList != null) {
            // A synthetic item styled "vertical" holds the tabs; removeVerticalItem finds it again
            // by that style.
            MainEntity entity = new MainEntity();
            entity.setStyle("vertical");
            entity.tabList = tabList;

            adapter.addItemFirst(entity);
            // The adapter is told to keep this first row in place.
            adapter.setKeepFirst(true);
        }
    }

    private void removeVerticalItem() {
        List<MainEntity> items = adapter.getItems();

        MainEntity entityToRemove = null;

        if (items != null) {
            // Only the first match is taken, and removal happens after the loop so the list is not
            // changed while being iterated.
            for (MainEntity entity : items) {
                if (entity != null && "vertical".equals(entity.getStyle())) {
                    entityToRemove = entity;

                    break;
                }
            }
        }

        if (entityToRemove != null) {
            adapter.removeItem(entityToRemove);
        }
    }

    private void saveAndShow(List<MainEntity> list) {
        // The tag equals getCacheKey's value; its timestamp goes under its own key, separate from
        // getTimeCacheKey.
        String tag = type + "_" + cate;
        LogUtils.debug(TAG, tag + "");

        SharedPrefsUtils.putLongInPrefs(KmApplicationLike.mContext, "key_headline_name_" + tag, tag, System.currentTimeMillis());
        adapter.setItems(list);
    }

    @Override
    public void onRefresh() {
        LogUtils.debug(TAG, "onRefresh");

        // A refresh requests the current page value; the counter is not reset here.
        loadData(LOAD_REFRESH);

        String fromV = this.activity.getClass().getSimpleName();

        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_pull_refresh), fromV, categoryName);

        EventTracker.clickEvent()
                .setCategory(categoryName)
                .setEvent(event)
                .setPage(((page - 1) + ""))
                .send();
    }

    @Override
    public void onLoadMore() {
        LogUtils.debug(TAG, "onLoadMore");

        loadData(LOAD_MORE);
    }

    @Override
    public void onRetry() {
        // Retry starts over from the first page.
        page = 1;

        LogUtils.debug(TAG, "onRetryOrLocal");

        loadData(LOAD_INITIAL);
    }

    public void finishRefresh() {
        // Skipped while a refresh is already running, so a second tap does not restart it.
        if (listView != null && !listView.isRefreshing()) {
            listView.setSelection(0);
            listView.triggerRefresh();

            // false marks a refresh starting; every completion path posts true.
            EventBus.getDefault().post(new StopRefreshEvent(false));
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSubjectClick() {
        // 返回顶部
        scrollToTop();
    }

    /**
     * Failure path shared by the handler and LoadCallback: the full-page error shows only when
     * nothing is listed, otherwise a toast keeps the current items.
     */
    private void onLoadFailed() {
        listView.stopRefresh(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        EventBus.getDefault().post(new StopRefreshEvent(true));

        if (null != adapter && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    /**
     * Same shape as onLoadFailed, but with the no-content state and message.
     */
    private void onNoData() {
        listView.stopLoadMore(true);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        EventBus.getDefault().post(new StopRefreshEvent(true));

        if (null != adapter && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
        }
    }

    private final MainEntityActionListener itemListener = new MainEntityActionListener() {

        @Override
        public void onCollect(MainEntity entity) {
            ApiRequests.addWork(cate, entity.getVid());

            StatisticReporter.recordMainItemClick(KmApplicationLike.mContext, categoryName, entity.getVid());
        }

        @Override
        public void onPlay(final MainEntity entity) {
            // An empty oldId marks an ordinary list play; otherwise the play is logged as a click
            // on an inserted recommendation.
            if (TextUtils.isEmpty(entity.oldId)) {
                StatisticReporter.recordListPlayerPlayClick(KmApplicationLike.mContext, getString(R.string.main_tab_rec), categoryName, entity.event);
            } else {
                StatisticReporter.recordMainRecommendClick(KmApplicationLike.mContext, entity.oldId, entity.getVid());
            }

            if (null != adapter) {
                String fromV = activity.getClass().getSimpleName();
                List<KmObj> eventList = new ArrayList<>();

                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_play), fromV, categoryName);

                eventList.add(buildStatistic("play", entity, event, "1"));

                // The previous item's position is looked up before setMainEntity replaces it with
                // the new one.
                int oldVpos = adapter.getItems().indexOf(VideoPlayerHelper.getInstance().getMainEntity());

                int curPos = VideoPlayerHelper.getInstance().getCurPos();

                // If the player has no current position (-1), the clicked item's index in the
                // adapter is used.
                if (-1 == curPos)
                    curPos = adapter.getItems().indexOf(entity);

                VideoPlayerHelper.getInstance().setMainEntity(entity);

                if (-1 != oldVpos && oldVpos != curPos) {
                    event = String.format(activity.getResources().getString(R.string.km_statistic_main_interval), fromV, categoryName);
                    // Counts the rows skipped between the two videos: moving from position 2 to 5
                    // gives |5 - 2| - 1 = 2.
                    int value = Math.abs(curPos - oldVpos) - 1;
                    eventList.add(buildStatistic("click", entity, event, value + ""));
                }

                EventTracker.uploadEvents(eventList);
            }
        }

        @Override
        public void onDownload(MainEntity entity) {

        }
    };

    private final MainEntityListener tabListener = new MainEntityListenerAdapter() {
        @Override
        public void onTabSelected(MainData.InfoEntity.TabEntity tabEntity) {
            // Rapid repeat taps are dropped.
            if (ClickThrottle.isClickAllowed()) {
                // Each tab behavior opens a different page; unknown behaviors do nothing, and only
                // "h5" also records a statistic.
                switch (tabEntity.behavior) {
                    case "topic":
                    case "pub_account":
                    case "special_detail": {
                        Navigator.openTopicOrPersonalPage(activity, tabEntity.id, tabEntity.type, tabEntity.pic);
                        break;
                    }
                    case "special_news": {
                        Navigator.openNewMovie(activity, tabEntity.id);
                        break;
                    }
                    case "special_rank": {
                        Navigator.openRank(activity, tabEntity.id);
                        break;
                    }
                    case "special_short": {
                        Navigator.openSpeedMovie(activity, tabEntity.id);
                        break;
                    }
                    case "special_hot":
                    case "special_popular": {
                        Navigator.openSpecialLong(activity, tabEntity.id);
                        break;
                    }
                    case "special_quick": {
                        Navigator.openSpecialShort(activity, tabEntity.id);
                        break;
                    }
                    case "album_detail": {
                        Navigator.openAlbumDetail(activity, tabEntity.title, tabEntity.id);
                        break;
                    }
                    case "h5": {
                        Navigator.openWebPage(activity, tabEntity.h5_link);
                        StatisticReporter.recordMainRecClick(activity, categoryName, tabEntity.title);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemClick(final MainEntity entity) {
            super.onItemClick(entity);

            if (entity == null) {
                return;
            }

            // Asks the server for a recommendation to place after the clicked item.
            VideoApi2.addRecOne(entity.getVid(), cid, type, cate,
                    new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int result, Object response) {

                            // The answer can arrive after the view is gone; then it is ignored.
                            if (!viewCreated || activity == null) {
                                return;
                            }

                            MainData recData = (MainData) response;

                            if (recData != null && recData.isSuccess()) {
                                MainData.InfoEntity info = recData.getInfo();

                                if (info != null && info.list != null && info.list.size() > 0) {
                                    MainEntity recEntity = info.list.get(0);

                                    // The first recommendation is inserted only if the player's
                                    // current video id matches its oldId.
                                    if (VideoPlayerHelper.getInstance().isSameVid(recEntity.oldId)) {
                                        recEntity.showAnim = true;

                                        // The ad interval is refreshed before inserting so ad
                                        // placement accounts for the new row.
                                        adapter.setAdInterval(page);
                                        adapter.insertAfter(entity, recEntity);

                                        StatisticReporter.recordMainRecommendAdd(activity,
                                                entity.getVid(), recEntity.getVid());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }
                    });
        }

        @Override
        public void onReport(String vid, String url, String channelId) {
            // The url is passed as the page type and the picture is left empty.
            Navigator.openTopicOrPersonalPage(activity, vid, url, "");

            StatisticReporter.recordMainAccountClick(KmApplicationLike.mContext, categoryName);
        }
    };

    /**
     * Static, holding the fragment weakly, so delayed messages don't keep a destroyed fragment in
     * memory.
     */
    private static class ListHandler extends Handler {

        private final WeakReference<MainListFragment2> fragmentRef;

        ListHandler(MainListFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            MainListFragment2 fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected are dropped.
            if (fragment == null)
                return;

            switch (what) {
                case LOAD_MORE:
                    fragment.loadData(LOAD_INITIAL);
                    break;
                case LOAD_REFRESH:
                    fragment.onLoadFailed();
                    break;
                case LOAD_NO_DATA:
                    fragment.onNoData();
                    break;
                case LOAD_INITIAL: {
                    MainData.InfoEntity info = (MainData.InfoEntity) msg.obj;
                    int loadType = msg.arg1;
                    // For a result message, obj holds the info entity and arg1 the load mode.
                    fragment.handleResult(info.tab_list, info.list, loadType);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's views, adapter and handler directly.
     */
    private class LoadCallback extends SimpleResultListener {
        private final int loadType;

        LoadCallback(int loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onSuccess(Call call, int result, Object response) {
            // Responses that arrive with no activity are ignored.
            if (activity != null) {
                MainData mainData = (MainData) response;

                if (mainData != null && mainData.isSuccess()) {
                    MainData.InfoEntity data = mainData.getInfo();

                    // A successful response without info is handled here like onLoadFailed, except
                    // that the footer is left as it is.
                    if (data == null) {
                        listView.stopRefresh(false);
                        listView.stopLoadMore();
                        loadingView.hide();
                        EventBus.getDefault().post(new StopRefreshEvent(true));

                        if (null != adapter && adapter.isEmpty()) {
                            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                        }

                        return;
                    }

                    List<MainEntity> list = data.list;

                    if (list != null && list.size() > 0) {
                        // The result is applied on the main thread through the handler; caching
                        // below happens right after.
                        mHandler.obtainMessage(LOAD_INITIAL, loadType, 0, data).sendToTarget();

                        // Only first-page loads replace the cache; load-more pages are never
                        // stored.
                        if (LOAD_REFRESH == loadType || LOAD_INITIAL == loadType) {
                            SharedPrefsUtils.putObject(KmApplicationLike.mContext.getApplicationContext(), getTabCacheKey(), data.tab_list);
                            SharedPrefsUtils.putObject(KmApplicationLike.mContext.getApplicationContext(), getCacheKey(), list);
                            SharedPrefsUtils.putLongInPrefs(KmApplicationLike.mContext.getApplicationContext(), getTimeCacheKey(), getTimeCacheKey(), System.currentTimeMillis());
                        }
                    } else {
                        // An empty page hides the footer now and shows the no-data state one
                        // second later.
                        listView.setFooterShow(false);

                        mHandler.removeMessages(LOAD_NO_DATA);
                        mHandler.sendEmptyMessageDelayed(LOAD_NO_DATA, 1000);
                    }

                    // Exposure ids are reported for every successful response, even one with an
                    // empty list.
                    String ids = data.getIds();

                    if (!TextUtils.isEmpty(ids)) {
                        StatisticReporter.recordMainExposured(KmApplicationLike.mContext, categoryName, ids);
                    }
                } else {
                    // A null or unsuccessful response fails right away, without the one-second
                    // delay.
                    onLoadFailed();
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            LogUtils.error("info", "==> onFailed");

            if (activity != null) {
                // Pending failure messages are removed first so several errors produce one failure
                // state.
                mHandler.removeMessages(LOAD_REFRESH);
                mHandler.sendEmptyMessageDelayed(LOAD_REFRESH, 1000);
            }
        }
    }

    private KmObj buildStatistic(String act, MainEntity entity, String event, String value) {
        // A null entity gives a null event object.
        if (entity == null)
            return null;

        // page - 1 is the page last shown, since handleResult has already advanced the counter.
        return EventTracker.baseEvent()
                .setVid(entity.getVid())
                .setAction(act)
                .setCategory(categoryName)
                .setEvent(event)
                .setPage(((page - 1) + ""))
                .setRectype(entity.from)
                .setTraceId(entity.traceId)
                .setValue(value);
    }

    /**
     * For type "a" and cate "b" the keys are "time_a_b", "a_b" and "tab_a_b".
     */
    private String getTimeCacheKey() {
        return "time" + "_" + type + "_" + cate;
    }

    private String getCacheKey() {
        return type + "_" + cate;
    }

    private String getTabCacheKey() {
        return "tab_" + type + "_" + cate;
    }

    public void setStickHeader(KmStickHeaderLayout stickHeader) {
        this.mStickHeader = stickHeader;
    }

    public void onHeaderOffset(int ly, int nextOffset) {
        // Both overlays are lifted by the header's remaining offset: ly 200 and nextOffset 600
        // give a bottom margin of 400.
        setBottomMargin(loadingView, nextOffset - ly);
        setBottomMargin(errorView, nextOffset - ly);
    }

    private void setBottomMargin(View view, int bottomMargin) {
        if (view != null) {
            // The cast requires both views to sit in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same wiring as in onLazyLoad, for a header set after that load ran.
     */
    public void refreshStickHeader() {
        if (mStickHeader != null) {
            mStickHeader.getHelper().setScrollableView(listView);
            mStickHeader.setXListViewToRefresh(listView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (adapter != null) {
            // Ads are paused when the fragment leaves its activity, as when it becomes invisible.
            adapter.pauseAds();
        }
    }

}
