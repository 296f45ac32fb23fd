/*
 * Shows a paged list of related-recommendation items for the album category passed in the fragment
 * arguments. Once the view exists, loadData checks the network and requests page mPage through
 * WorthSpecialApi with a RelatedCallback. The callback validates the response and hands the item
 * list to mHandler, which calls onDataLoaded to fill the adapter and advance mPage. Every failure
 * or empty outcome goes through showLoadError, showNetworkError or showEmpty. Each of these stops
 * the list's refresh and load-more indicators, then shows either a full-screen error state or a
 * toast, depending on whether the adapter already holds rows.
 */
package com.km.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.AlbumDetailAdapter2;
import com.km.video.entity.album.AlbumData;
import com.km.video.entity.album.AlbumDetailEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.api.WorthSpecialApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.XListView;

import java.util.List;

import okhttp3.Call;

/**
 * 相关推荐
 */
public class AlbumRelatedFragment extends BaseFragment
        implements CommErrorView.OnRetryListener, XListView.XListViewListener {

    /**
     * Load type for a first load or a retry: only this value shows the full-screen loading view.
     * onLoadMore passes DEFAULT_TYPE + 1 (2), which appends rows, and onDataLoaded treats 3 as a
     * refresh that shows a header tip.
     */
    public static final int DEFAULT_TYPE = 1;
    /**
     * Next page to request, sent as a string. It is advanced after each non-empty result and reset
     * to 1 only by onRetry.
     */
    private int mPage = 1;
    /**
     * Page count reported by the server in page_total. It becomes 0 when that text fails to parse,
     * which hides the footer after the first page.
     */
    private int mTotalPage = 1;
    private String mCategoryId;

    // context
    private CommTabEntity mCategory = null;
    private Context mContext = null;
    // view
    private XListView mListView = null;

    // data
    private AlbumDetailAdapter2 mAdapter = null;

    /**
     * Gives the sticky header this list to scroll but no list to refresh, matching the disabled
     * pull refresh set in initViews.
     */
    @Override
    public void bindStickHeader() {
        if (stickHeader != null) {
            stickHeader.getHelper().setScrollableView(mListView);
            stickHeader.setXListViewToRefresh(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached activity context used by onCreateView and the adapter, so it must be set before
        // either runs.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.ys_fragment_album_related, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the first load because loadData sends mCategoryId. Views are
        // created before listeners because bindListeners uses mListView.
        loadArguments();
        initViews();
        bindListeners();
        loadData(DEFAULT_TYPE);
    }

    private void loadArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mCategory = (CommTabEntity) bundle.getSerializable("category_entity");
            // A bundle without the entity leaves an empty id. With no bundle at all, mCategoryId
            // stays null.
            mCategoryId = mCategory != null ? mCategory.id : "";
        }
    }

    private void initViews() {
        mListView = (XListView) getView().findViewById(R.id.album_detail_related_listview);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);

        mAdapter = new AlbumDetailAdapter2(mContext);
        mAdapter.setKeyword("专辑详情页");
        mListView.setAdapter(mAdapter);
    }

    private void bindListeners() {
        mListView.setXListViewListener(this);
        errorView.setOnRetryListener(this);
    }

    private void loadData(final int type) {
        // With no network no request or callback is made, and mPage is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            showNetworkError();
        } else {
            errorView.hide();
            if (DEFAULT_TYPE == type) {
                loadingView.show();
            }
            // The load type travels with the callback so that onDataLoaded later knows whether to
            // append or replace.
            WorthSpecialApi.getSpecialRelated(mCategoryId, "" + mPage, new RelatedCallback(type));
        }
    }

    private void showLoadError() {
        mListView.stopRefresh(false);
        mListView.stopLoadMore();
        mListView.setFooterShow(false);
        loadingView.hide();

        // An empty adapter gets the full-screen failure state. Otherwise a toast is shown so the
        // rows already loaded stay visible.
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

        if (mAdapter != null && mAdapter.isEmpty()) {
            // When nothing was ever loaded, both pull gestures are turned off so the empty state
            // cannot start further requests.
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext,
                    KmApplicationLike.mContext.getResources().getString(R.string.no_data));
        }
    }

    private void onDataLoaded(final List<AlbumDetailEntity> entities, final int type) {
        if (entities == null) {
            showLoadError();
        } else {
            final int size = entities.size();
            if (size <= 0) {
                showEmpty();
            } else {
                // Type 2 (load more) adds to the existing rows; any other type replaces them.
                if (2 == type) {
                    mAdapter.appendItems(entities);
                } else {
                    mAdapter.refreshItems(entities);
                }

                // The check runs before mPage is incremented. For example, with mTotalPage 3,
                // loading page 1 shows the footer and moves mPage to 2, while loading page 3 hides
                // it and moves mPage to 4.
                if (mPage >= mTotalPage) {
                    mListView.setFooterShow(false);
                } else {
                    mListView.setFooterShow(true);
                }
                mPage++;

                // Formats the number of items received into the header's success text, which is
                // shown only for type 3.
                String hint = String.format(KmApplicationLike.mContext.getResources()
                        .getString(R.string.xlistview_header_hint_succeed), "" + size);

                if (3 == type) {
                    mListView.stopRefreshWithTips(hint);
                }
                loadingView.hide();
                mListView.stopLoadMore();
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadData(DEFAULT_TYPE + 1);
    }

    @Override
    public void onRetry() {
        mPage = 1;
        loadData(DEFAULT_TYPE);
    }

    class RelatedCallback extends SimpleResultListener {

        /**
         * Load type of the request this callback belongs to. It is forwarded as arg1 of the
         * handler message.
         */
        private int mType = 0;

        public RelatedCallback(int type) {
            mType = type;
        }

        @Override
        public void onSuccess(Call call, int code, Object result) {
            // Results that arrive after the fragment is detached are dropped, so no views are
            // touched.
            if (detached) {
                return;
            }

            final AlbumData data = (AlbumData) result;
            if (data == null) {
                showLoadError();
            } else {
                if (!data.isSuccess()) {
                    if (data.isNoData()) {
                        showEmpty();
                    } else {
                        showLoadError();
                    }
                } else {
                    final AlbumData.InfoEntity entity = data.info;
                    if (entity == null) {
                        showLoadError();
                    } else {
                        // 判断相关推荐的列表数据
                        if (entity.related != null && entity.related.size() <= 0) {
                            showEmpty();
                        } else {
                            try {
                                // A null or non-numeric page_total is caught and stored as 0.
                                mTotalPage = Integer.parseInt(entity.page_total);
                            } catch (Exception ex) {
                                mTotalPage = 0;
                            }
                            // Sends the list and load type to mHandler rather than updating the
                            // adapter here.
                            mHandler.obtainMessage(MSG_LOAD_ADAPTER_DATA, mType, 0, entity.related).sendToTarget();
                        }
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

    private static final int MSG_LOAD_ADAPTER_DATA = 1;

    /**
     * Created with the fragment using the no-argument Handler constructor, so messages run on the
     * looper of the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_ADAPTER_DATA:
                    int type = msg.arg1;
                    List<AlbumDetailEntity> list = (List<AlbumDetailEntity>) msg.obj;
                    onDataLoaded(list, type);
                    break;
                default:
                    break;
            }
        }
    };

}
