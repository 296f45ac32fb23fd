/*
 * Shows an album's paged video list with a sort switch (newest or most viewed) and optional
 * episode-group tabs taken from the category passed in the arguments. loadData requests page mPage
 * in the order given by mSortOrder through WorthSpecialApi. VideoCallback checks the response and
 * posts the list to mHandler, and onDataLoaded then replaces, appends or prepends rows before
 * recomputing the pull and footer modes. mHasData (whether episode groups exist) and mIsAllTab
 * (whether the all-episodes group is chosen) together decide which pull gestures, footer and
 * floating buttons are active. The scroll listener pauses playback when the playing row leaves the
 * screen and toggles the back-to-top and refresh buttons.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.HeadlineVideoAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.helper.ClickThrottle;
import com.km.video.api.WorthSpecialApi;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.KmSortTabView;
import com.km.video.widget.XListView;

import java.util.List;

import okhttp3.Call;

/**
 * 专辑视频列表
 */
public class AlbumVideoFragment extends BaseFragment
        implements View.OnClickListener, MainEntityActionListener, CommErrorView.OnRetryListener,
        KmSortTabView.SortTabListener, XListView.XListViewListener {

    /**
     * Load type for a first load: only this value shows the full-screen loading view. TYPE_FIRST +
     * 1 (2) is load more and appends rows, and TYPE_FIRST + 2 (3) is a pull refresh that prepends
     * rows and shows a header tip.
     */
    public static final int TYPE_FIRST = 1;
    /**
     * Next page to request. Sort changes and retries reset it to 1, an episode-group choice sets
     * it from the group's page, and every non-empty load of any type advances it by one.
     */
    private int mPage = 1;
    /**
     * Total pages, taken from the response only when the request was for page 1, because mPage is
     * not advanced until the handler runs.
     */
    private int mTotalPage = 0;
    /**
     * True when the category carries episode groups. This switches the list from pull-to-refresh
     * mode to episode mode in updateRefreshState.
     */
    private boolean mHasData = false;
    private boolean mIsAllTab = true;
    /**
     * Sort key sent with each request: "time" by default, or "pv" after a hot-sort choice.
     */
    private String mSortOrder = "time";
    private String mCategoryId = "";
    private String mAlbumName = "";
    private String mAlbumId = "";

    private CommTabEntity mCategory = null;

    // view
    private ImageView mBackTopButton = null;
    private ImageView mRefreshButton = null;
    /**
     * The list view, left protected so subclasses can reach it. bindStickHeader,
     * updateRefreshState and the scroll helpers all depend on it being set.
     */
    protected XListView mListView = null;
    private KmSortTabView mSortTabView = null;

    // adapter
    private HeadlineVideoAdapter mAdapter = null;

    @Override
    public void bindStickHeader() {
        super.bindStickHeader();
        if (stickHeader != null) {
            stickHeader.getHelper().setScrollableView(mListView);
            // The sticky header follows whatever pull-refresh state the list has when this runs.
            stickHeader.setEnableRefresh(mListView.isPullRefreshEnable());
            stickHeader.setXListViewToRefresh(mListView);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(context).inflate(R.layout.ys_fragment_album_video, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before initViews, which uses mAlbumId and mCategory. Views must
        // be created before listeners are bound.
        loadArguments();
        initViews();
        bindListeners();
        loadData(TYPE_FIRST);
    }

    private void initViews() {
        mRefreshButton = (ImageView) getView().findViewById(R.id.album_detail_refresh);
        mBackTopButton = (ImageView) getView().findViewById(R.id.album_detail_back_top);
        mAdapter = new HeadlineVideoAdapter(context);
        mAdapter.setParentId(mAlbumId);

        mListView = (XListView) getView().findViewById(R.id.album_detail_video_listview);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAdapter(mAdapter);

        mSortTabView = (KmSortTabView) getView().findViewById(R.id.album_detail_video_tabview);
        // With no category, mHasData keeps its false default. With an empty group list it is set
        // to false explicitly.
        if (mCategory != null) {
            if (mCategory.list != null && mCategory.list.size() > 0) {
                mSortTabView.setEntities(mCategory.list);
                mHasData = true;
            } else {
                mHasData = false;
            }
        }
    }

    private void loadArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mCategory = (CommTabEntity) bundle.getSerializable("category_entity");
            mAlbumName = bundle.getString("album_name");
            mAlbumId = bundle.getString("album_id");
            // With no category entity the id is empty. With no bundle, the album fields keep their
            // empty defaults.
            mCategoryId = mCategory != null ? mCategory.id : "";
        }
    }

    /**
     * With episode groups, the sticky header is given no list to refresh and updateFooter sets the
     * modes. Without them, the header drives refreshing this list and the sort tab shows its all
     * mode.
     */
    private void updateRefreshState() {
        if (mHasData) {
            if (stickHeader != null) {
                stickHeader.setXListViewToRefresh(null);
            }
            updateFooter();
        } else {
            if (stickHeader != null) {
                stickHeader.setXListViewToRefresh(mListView);
            }
            mSortTabView.showAllMode();
        }
    }

    private void updateFooter() {
        // The all-episodes group loads more pages but does not pull-refresh. A single group is one
        // fixed page, so both gestures are off.
        if (mIsAllTab) {
            mSortTabView.showAnthologyMode();
            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(false);
        } else {
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
        }
    }

    private void bindListeners() {
        mListView.setXListViewListener(this);
        errorView.setOnRetryListener(this);
        mSortTabView.setmSortTabViewListener(this);
        mBackTopButton.setOnClickListener(this);
        mRefreshButton.setOnClickListener(this);
        mAdapter.setListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While scrolling, the floating buttons are dimmed to half opacity. They return to
                // 0.9 opacity when scrolling stops, and only then are tracked events flushed.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mBackTopButton != null) {
                        mBackTopButton.setAlpha(0.5f);
                    }
                    if (mRefreshButton != null) {
                        mRefreshButton.setAlpha(0.5f);
                    }
                } else {
                    if (mBackTopButton != null) {
                        mBackTopButton.setAlpha(0.9f);
                    }
                    if (mRefreshButton != null) {
                        mRefreshButton.setAlpha(0.9f);
                    }
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    EventTracker.flushEvents();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                final int playingPos = VideoPlayerHelper.getInstance().getCurPos();
                // Row positions exclude list headers. For example, with firstVisibleItem 3 and one
                // header, curPos is 2; with 5 visible rows the range is 2 to 6, so a player at
                // position 8 is paused.
                final int curPos = firstVisibleItem - mListView.getHeaderViewsCount();

                if (curPos >= 0
                        && (playingPos < curPos || playingPos > curPos + visibleItemCount
                        - 1)) {
                    VideoPlayerHelper.getInstance().pauseByVid(context.getClass()
                            .getSimpleName());
                }
                // The buttons appear only past the seventh row and only while isPullingDown is
                // true. The refresh button also needs the all-episodes group and no episode
                // groups, the only case where pull refresh is enabled.
                if (firstVisibleItem > 6) {
                    if (mListView.isPullingDown) {
                        if (mIsAllTab && !mHasData) {
                            mRefreshButton.setVisibility(View.VISIBLE);
                            mBackTopButton.setVisibility(View.VISIBLE);
                        } else {
                            mRefreshButton.setVisibility(View.GONE);
                            mBackTopButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRefreshButton.setVisibility(View.GONE);
                        mBackTopButton.setVisibility(View.GONE);
                    }
                } else {
                    mRefreshButton.setVisibility(View.GONE);
                    mBackTopButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadData(final int type) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            showNetworkError();
        } else {
            errorView.hide();
            if (TYPE_FIRST == type) {
                loadingView.show();
            }
            // The page is sent as an int here, and the callback keeps the type so onDataLoaded can
            // pick append, prepend or replace.
            WorthSpecialApi.getSpecialVideos(mCategoryId, mPage, mSortOrder, new VideoCallback(type));
        }
    }

    private void showLoadError() {
        mListView.stopRefresh(false);
        mListView.stopLoadMore();
        mListView.setFooterShow(false);
        loadingView.hide();

        // An empty adapter gets the full-screen failure state. Otherwise a toast keeps the current
        // rows on screen.
        if (mAdapter != null && mAdapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext,
                    KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    private void showNetworkError() {
        mListView.stopRefresh(false);
        mListView.stopLoadMore();
        mListView.setFooterShow(false);
        loadingView.hide();

        if (mAdapter != null && mAdapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    private void showEmpty() {
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
        mListView.setFooterShow(false);
        loadingView.hide();

        // When nothing was ever loaded, both pull gestures are turned off so the empty state
        // cannot start new loads.
        if (mAdapter != null && mAdapter.isEmpty()) {
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext,
                    KmApplicationLike.mContext.getResources().getString(R.string.no_data));
        }
    }

    private void onDataLoaded(final List<MainEntity> entities, final int type) {
        if (entities == null) {
            showLoadError();
        } else {
            final int size = entities.size();
            if (size <= 0) {
                showEmpty();
            } else {
                // The sort tab is first made visible here, so it stays hidden until some data has
                // arrived.
                mSortTabView.setVisibility(View.VISIBLE);
                mPage++;

                if (2 == type) {
                    mAdapter.appendItems(entities);
                } else if (3 == type) {
                    mAdapter.prependItems(entities);
                } else {
                    mAdapter.refreshItems(entities);
                }
                // 暂停播放
                VideoPlayerHelper.getInstance().pauseByVid(context.getClass().getSimpleName());

                // Re-applied after each load because showEmpty or earlier loads may have changed
                // the pull modes.
                updateRefreshState();

                String hint = String.format(KmApplicationLike.mContext.getResources()
                        .getString(R.string.xlistview_header_hint_succeed), "" + size);
                if (3 == type) {
                    mListView.stopRefreshWithTips(hint);
                }
                // Shown only for the all-episodes group while pages remain. For example, with
                // mTotalPage 2, after page 1 mPage is 2 and the footer shows; after page 2 mPage
                // is 3 and it hides.
                mListView.setFooterShow(!(!mIsAllTab || mPage > mTotalPage));
                loadingView.hide();
                mListView.stopLoadMore();
            }
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        if (mSortTabView != null) {
            mSortTabView.dismissPopups();
        }
    }

    @Override
    public void onRefresh() {
        if (mSortTabView != null) {
            StatisticReporter2.albumVideoPullRefresh(context, mSortTabView.getRightText());
        }
        // Type 3 prepends the received rows and shows the count tip. It uses the current mPage,
        // which earlier loads have already advanced.
        loadData(TYPE_FIRST + 2);
    }

    @Override
    public void onLoadMore() {
        // Past the last page of the all-episodes group, load more is switched off and a no-data
        // toast is shown instead of sending a request.
        if (mIsAllTab && mPage > mTotalPage) {
            mListView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext,
                    KmApplicationLike.mContext.getResources().getString(R.string.no_data));
            mListView.stopLoadMore();
        } else {
            loadData(TYPE_FIRST + 1);
        }
    }

    @Override
    public void onRetry() {
        if (mIsAllTab) {
            mPage = 1;
        } else {
            mPage = 1;
        }
        // Sets a 150 dp bottom margin, converted to pixels for this screen, before reloading the
        // first page.
        setBottomMargin(ScreenUtils.dpToPx(context, 150));
        loadData(TYPE_FIRST);
    }

    @Override
    public void onHotSortSelected() {
        // A sort change restarts from page 1 with the adapter cleared. The load then shows the
        // loading view, and any error appears as a full-screen state.
        mPage = 1;
        mSortOrder = "pv";
        mAdapter.clearItems();
        scrollListToTop();
        loadData(TYPE_FIRST);
        StatisticReporter2.albumVideoSort(context, context.getResources().getString(R.string.comm_hot_sort));
    }

    @Override
    public void onTimeSortSelected() {
        mPage = 1;
        mSortOrder = "time";
        mAdapter.clearItems();
        scrollListToTop();
        loadData(TYPE_FIRST);
        StatisticReporter2.albumVideoSort(context, context.getResources().getString(R.string.comm_time_sort));
    }

    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity entity) {
        if (entity != null) {
            // Only a group titled "全部" counts as the all tab. Every other group is treated as a
            // single page.
            if ("全部".equals(entity.title)) {
                mIsAllTab = true;
            } else {
                mIsAllTab = false;
            }
            try {
                // The group's page becomes the page to load. If the value is missing or not a
                // number, the previous mPage is kept.
                mPage = Integer.valueOf(entity.page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatisticReporter2.albumAnthology(context, entity.title);
            // Modes are updated before loading so the footer and pull state already match the new
            // group.
            updateRefreshState();
            scrollListToTop();
            loadData(TYPE_FIRST);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks inside the throttle window are ignored.
        if (ClickThrottle.isClickAllowed()) {
            int id = v.getId();
            if (id == mRefreshButton.getId()) {
                StatisticReporter2.albumVideoRefresh(context, mSortTabView.getRightText());
                scrollToTop();
                mListView.triggerRefresh();
            } else if (id == mBackTopButton.getId()) {
                scrollToTop();
            }
        }
    }

    public void scrollToTop() {
        if (stickHeader != null && mListView != null) {
            // Resets the sticky header's scroll as well as the list's, so the header is fully
            // expanded before the list jumps to row 0.
            stickHeader.scrollBy(0, 0);
            stickHeader.scrollTo(0, 0);
            mListView.smoothScrollBy(0, 0);
            mListView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(context.getClass().getSimpleName());
        }
    }

    public void scrollListToTop() {
        // Unlike scrollToTop, this leaves the sticky header where it is and only resets the list,
        // pausing playback.
        if (mListView != null) {
            mListView.smoothScrollBy(0, 0);
            mListView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(context.getClass().getSimpleName());
        }
    }

    class VideoCallback extends SimpleResultListener {

        private int mType = 0;

        public VideoCallback(int type) {
            mType = type;
        }

        @Override
        public void onSuccess(Call call, int code, Object result) {
            if (detached) {
                return;
            }

            final MainData data = (MainData) result;
            // Any non-success response, including one with no data, is treated as a load error
            // here. The related-items callback instead maps no-data to the empty state.
            if (data == null || !data.isSuccess()) {
                showLoadError();
            } else {
                final MainData.InfoEntity entity = data.getInfo();
                if (entity == null || entity.list == null) {
                    showLoadError();
                } else {
                    if (entity.list.size() <= 0) {
                        showEmpty();
                    } else {
                        // TYPE_FIRST doubles as page 1. Only a response to a page-1 request
                        // updates mTotalPage.
                        if (mPage == TYPE_FIRST) {
                            mTotalPage = entity.total_page;
                        }
                        // The list and load type go through mHandler, and the adapter is updated
                        // in onDataLoaded.
                        mHandler.obtainMessage(MSG_LOAD_ADAPTER_DATA, mType, 0, entity.list).sendToTarget();
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            if (detached) {
                return;
            }

            showLoadError();
        }

    }

    @Override
    public void onPlay(MainEntity entity) {
        // Reports the play click with the category, album name and the video's id and title.
        StatisticReporter2.albumDetailPlayClick(context, mCategoryId, mAlbumName,
                entity.getVid(), entity.getTitle());
    }

    @Override
    public void onDownload(MainEntity entity) {
    }

    @Override
    public void onCollect(MainEntity entity) {
        StatisticReporter2.albumDetailPlayClick(context, mCategoryId, mAlbumName,
                entity.getVid(), entity.getTitle());
    }

    private static final int MSG_LOAD_ADAPTER_DATA = 1;

    /**
     * Created with the fragment using the no-argument Handler constructor, so onDataLoaded runs on
     * the looper of the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_ADAPTER_DATA:
                    int type = msg.arg1;
                    List<MainEntity> list = (List<MainEntity>) msg.obj;
                    onDataLoaded(list, type);
                    break;
                default:
                    break;
            }
        }
    };

}
