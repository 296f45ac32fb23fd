/*
 * Lists album entries fetched page by page from VideoApi2.getToutiaoList into an XListView, with a
 * sort tab that switches between the "pv" and "time" orders. initViews reads the id and type
 * arguments, builds the adapter and requests page 1; reaching the list footer calls onLoadMore.
 * Every response goes through AlbumCallback, which either hands a non-empty list to
 * handleAlbumResult or switches the loading, error and footer views. pageIndex and totalPage are
 * shared state: pageIndex is the next page to request and advances only on a non-empty result,
 * while totalPage is taken from the first page. The request type passed to loadAlbums tells the
 * callback whether to replace (1), append (2) or prepend after a refresh (3).
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.PersonalActivity;
import com.km.video.adapter.AlbumDetailAdapter2;
import com.km.video.entity.album.AlbumDetailEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.entity.album.PersonalAlbumEntity;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 专辑主页
 */
public class PersonalAlbumFragment extends BaseFragment implements CommErrorView.OnRetryListener,
        KmSortTabView.SortTabListener,
        XListView.XListViewListener {
    private KmSortTabView sortTabView;
    private RelativeLayout statusView;
    private CommErrorView errorView;
    private CommLoading loadingView;
    private XListView listView;
    /**
     * Set only when a page-1 response arrives; onLoadMore and handleAlbumResult compare pageIndex
     * against it to decide whether more pages exist.
     */
    private int totalPage;    // 总页数
    /**
     * Page number sent with the next request; it starts at 1 and handleAlbumResult increments it
     * after each non-empty page, so after page 3 loads it holds 4.
     */
    private int pageIndex = 1; // 当前页码
    private AlbumDetailAdapter2 albumAdapter;
    /**
     * Sent with every request; both sort callbacks overwrite it and restart from page 1.
     */
    private String sortType = "time";//pv:热播；time:最新

    private String albumId;
    private String albumType;

    /**
     * Optional, and every use checks it for null.
     */
    private KmStickHeaderLayout stickHeaderLayout;

    /**
     * Must be called before initViews for the bindStickHeader call there to attach the list; a
     * header set later needs bindStickHeader called again.
     */
    public void setStickHeaderLayout(KmStickHeaderLayout stickHeaderLayout) {
        this.stickHeaderLayout = stickHeaderLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_personal_album;
    }

    @Override
    public void initViews(View mainView, Bundle savedInstanceState) {
        sortTabView = (KmSortTabView) findView(R.id.personal_album_tab_view);
        listView = (XListView) findView(R.id.personal_album_listview);
        // Runs after listView is found because it hands listView to the header helper.
        bindStickHeader();
        statusView = (RelativeLayout) findView(R.id.personal_album_status_view);
        loadingView = (CommLoading) findView(R.id.personal_album_commloading);
        errorView = (CommErrorView) findView(R.id.personal_album_commerror);
        listView.setXListViewListener(this);
        // Pull-to-refresh is off and load-more is on, with the footer hidden until a loaded page
        // shows that more pages remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        initData();
        // Request type 1 is the first load, which replaces the adapter contents.
        loadAlbums(1);
    }

    @Override
    public void afterViews() {
        sortTabView.setmSortTabViewListener(this);
        errorView.setOnRetryListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(stickHeaderLayout!=null){
                    // 惯性滑动时把吸顶头部滚到最大位置
                    if (scrollState == SCROLL_STATE_FLING) {
                        // Scrolling by the whole getMaxY amount pushes the header to its limit in
                        // one call as soon as a fling starts.
                        stickHeaderLayout.scrollBy(0,stickHeaderLayout.getMaxY());
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int curPos = VideoPlayerHelper.getInstance().getCurPos();
                // curPos is an adapter position, so header rows are subtracted first: with 1
                // header, firstVisibleItem 3 and 4 visible rows, rows 2 to 5 are on screen and a
                // curPos of 7 pauses playback.
                int realItemPos = firstVisibleItem - listView.getHeaderViewsCount();
                // While a header row is still at the top realItemPos is negative and nothing is
                // paused.
                if (realItemPos >= 0) {
                    //判断curPos不在firstVisibleItem和lastVisibleItem之间
                    if (curPos < realItemPos || (curPos > realItemPos + visibleItemCount - 1)) {
                        // The player is paused by the hosting activity's simple class name.
                        VideoPlayerHelper.getInstance().pauseByVid(getActivity().getClass().getSimpleName());
                    }
                }
            }
        });
    }

    private void initData() {
        // Without arguments albumId and albumType stay null and are passed to the request as null.
        if (getArguments() != null) {
            albumId = getArguments().getString("id");
            albumType = getArguments().getString("type");
        }
        albumAdapter = new AlbumDetailAdapter2(getActivity());
        albumAdapter.setKeyword(getString(R.string.homepage));
        listView.setAdapter(albumAdapter);
    }

    /**
     * With no network only the views change and pageIndex is untouched: a load-more just toasts so
     * the rows already shown stay, while other types also hide loading and show the no-network
     * state. With a network it requests pageIndex, so callers that restart the list set pageIndex
     * to 1 first.
     */
    private void loadAlbums(final int requestType) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {//not connected
            listView.setFooterShow(false);
            listView.stopLoadMore();
            if (2 == requestType) {
                ToastUtils.showNoNetworkToast(getActivity());
            } else {
                ToastUtils.showNoNetworkToast(getActivity());
                loadingView.hide();
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
        } else {
            errorView.hide();
            // The request type travels with the callback so the response is applied the same way
            // it was requested.
            VideoApi2.getToutiaoList(pageIndex + "", albumId, albumType, sortType, "album", new AlbumCallback(requestType));
        }
    }

    /**
     * Registers listView as the header's scrollable view and passes null to setXListViewToRefresh;
     * does nothing while no header is set.
     */
    public void bindStickHeader(){
        if(stickHeaderLayout!=null){
            stickHeaderLayout.getHelper().setScrollableView(listView);
            stickHeaderLayout.setXListViewToRefresh(null);
        }
    }

    /**
     * Holds the type of the request it was created for, so each response takes the branch matching
     * that request.
     */
    class AlbumCallback extends SimpleResultListener {
        int requestType = 0;

        public AlbumCallback(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(Call call, int requestCode, Object result) {
            // Every view access sits behind detached, so a response arriving after the fragment is
            // detached is dropped.
            if (!detached) {
                PersonalAlbumEntity entity = (PersonalAlbumEntity) result;
                if (entity != null && entity.isSuccess()) {
                    PersonalAlbumEntity.InfoEntity infoEntity = entity.info;

                    if (infoEntity != null) {
                        // pageIndex is still 1 here until handleAlbumResult increments it, so only
                        // a page-1 response sets totalPage, the count label and the sort state.
                        if (1 == pageIndex) {//第一页初始化UI
                            totalPage = infoEntity.total_page;
                            sortTabView.setLeftText(getString(R.string.total) + infoEntity.total_num + getString(R.string.col));
                            sortTabView.setSort(true);
                        }
                        List<AlbumDetailEntity> albumDetailEntityList = infoEntity.album_list;
                        if (albumDetailEntityList != null && albumDetailEntityList.size() > 0) {
                            sortTabView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            handleAlbumResult(albumDetailEntityList, requestType);
                        } else {
                            // On an empty page a load-more turns paging off, a refresh stops its
                            // indicator as successful, and a first load clears the adapter so rows
                            // from an earlier sort disappear.
                            if (2 == requestType) {
                                listView.setPullLoadEnable(false);
                                listView.stopLoadMore();
                                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));

                            } else if (3 == requestType) {
                                listView.stopRefresh(true);
                                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                            } else {
                                albumAdapter.refreshItems(new ArrayList<AlbumDetailEntity>());
                            }

                            loadingView.hide();
                            listView.setFooterShow(false);
                            // The no-content state appears only when nothing is listed at all, so
                            // an empty extra page keeps existing rows.
                            if (albumAdapter.isEmpty()) {
                                errorView.showState(CommErrorView.STATE_NO_CONTENT);
                            }
                        }
                    } else {
                        // A success without info is handled like a failed status: full-screen
                        // failure on an empty list, a toast otherwise.
                        if (3 == requestType) {
                            listView.stopRefresh(false);
                        }
                        loadingView.hide();
                        listView.stopLoadMore();
                        listView.setFooterShow(false);
                        if (albumAdapter.isEmpty()) {
                            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                        }
                    }
                } else {
                    if (3 == requestType) {
                        listView.stopRefresh(false);
                    }
                    loadingView.hide();
                    listView.stopLoadMore();
                    listView.setFooterShow(false);
                    if (albumAdapter.isEmpty()) {
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {

            if (!detached) {
                // pageIndex is not advanced on error, so the next load-more asks for the same page
                // again.
                loadingView.hide();
                listView.stopLoadMore();
                listView.setFooterShow(false);
                if (albumAdapter.isEmpty()) {
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                }
            }

        }
    }

    /**
     * 设置bottom margin
     *
     * @param bottomMargin
     */
    public void setBottomMargin(int bottomMargin) {
        // statusView is assigned in initViews, so this must run after it; the cast requires a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        params.bottomMargin = bottomMargin;
        statusView.setLayoutParams(params);
        if (sortTabView != null) {
            sortTabView.dismissPopups();
        }
    }

    @Override
    public void onRefresh() {
        // Request type 3; its rows are prepended after a delay in handleAlbumResult, and the
        // refresh is recorded with the current sort label.
        loadAlbums(3);
        StatisticReporter.recordPersonalRefresh(getActivity(), getString(R.string.album_tab), sortTabView.getRightText());
    }

    @Override
    public void onLoadMore() {
        // pageIndex already points past the last page, for example 4 when totalPage is 3 and page
        // 3 has loaded, so paging is turned off without a request.
        if (pageIndex > totalPage) {
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
            listView.stopLoadMore();
        } else {
            listView.setFooterShow(true);
            loadAlbums(2);
        }
    }

    @Override
    public void onRetry() {
        // Restarts from page 1 and also asks a hosting PersonalActivity to reload its own data.
        pageIndex = 1;
        loadingView.show();
        loadAlbums(1);

        if (getActivity() instanceof PersonalActivity) {
            ((PersonalActivity) getActivity()).loadData();
        }
    }

    @Override
    public void onHotSortSelected() {

        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {//not connected
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        } else {
            // Switching order restarts at page 1 and re-enables load-more, which an earlier empty
            // page may have turned off; without a network sortType is left unchanged.
            pageIndex = 1;
            loadingView.show();
            sortType = "pv";
            loadAlbums(1);
            listView.setPullLoadEnable(true);
            StatisticReporter.recordPersonalSort(getActivity(), getString(R.string.album_tab), sortTabView.getRightText());
        }
    }

    @Override
    public void onTimeSortSelected() {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {//not connected
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        } else {
            // Same steps as onHotSortSelected, with the "time" order.
            pageIndex = 1;
            loadingView.show();
            sortType = "time";
            loadAlbums(1);
            listView.setPullLoadEnable(true);
            StatisticReporter.recordPersonalSort(getActivity(), getString(R.string.album_tab), sortTabView.getRightText());
        }
    }

    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity entity) {

    }

    /**
     * Applies a non-empty page by requestType: 2 appends, 3 prepends, any other value replaces and
     * scrolls to the top. Does nothing while albumAdapter is null.
     */
    private void handleAlbumResult(final List<AlbumDetailEntity> albumDetailEntityList, int requestType) {
        if (albumAdapter != null) {
            // Incremented before the footer check below, so that check sees the next page number:
            // after page 2 of 2 it is 3 and the footer hides.
            pageIndex++; //加载下一页
            if (2 == requestType) {
                albumAdapter.appendItems(albumDetailEntityList);
            } else if (3 == requestType) {
                listView.stopRefresh(true);
                // The prepend runs 800 ms later on the main looper, after the refresh indicator
                // stops; it returns if the fragment has no activity, and otherwise pauses the
                // player before rows shift.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        VideoPlayerHelper.getInstance().pauseByVid(getActivity().getClass().getSimpleName());
                        //刷新数据
                        albumAdapter.prependItems(albumDetailEntityList);

                    }
                }, 800);

            } else {
                albumAdapter.refreshItems(albumDetailEntityList);
                // A replaced list starts scrolled to its first row.
                listView.setSelection(0);
            }

            if (pageIndex > totalPage) {
                listView.setFooterShow(false);//所有条目加载完毕，没有更多的数据了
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
        // Pause and resume both dismiss any loading shown through UserSessionHelper.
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
        LogUtils.log("xxxxxx", "==> homepage className = " + getClass().getSimpleName());
        // Posts a ReleaseItemEvent carrying this class's simple name before unregistering from the
        // default EventBus.
        EventBus.getDefault().post(new ReleaseItemEvent(getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
    }
}
