/*
 * Loads the detail list for one album id into an XListView, using the loading and error views
 * supplied by BaseFragment. Once the view exists, it reads the id from the category argument, sets
 * up the list and retry handling, and requests page 1. AlbumDataCallback checks the response and
 * posts the list through the handler, whose handleMessage passes it to showData. Each failure path
 * ends in showLoadError, showNetworkError or showEmpty. These show a full error state when the
 * list is empty and only a toast when items are already on screen.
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
import com.km.video.adapter.AlbumDetailAdapter;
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

public class AlbumDetailFragment extends BaseFragment implements CommErrorView.OnRetryListener{

    /**
     * The page that shows the loading view. Pull refresh and load-more are disabled, so it is the
     * only page requested here.
     */
    public static final int PAGE_FIRST = 1;

    private String albumId = "";
    private CommTabEntity category = null;
    /**
     * Hides BaseFragment's context field; onCreate sets both to the activity.
     */
    private Context context = null;
    protected XListView listView = null;
    private AlbumDetailAdapter adapter = null;
    /**
     * Handler
     */
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that builds the fragment. Message 1 carries the detail
        // list in obj and the page in arg1, but only obj is read.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<AlbumDetailEntity> detailEntities = (List<AlbumDetailEntity>) msg.obj;
                    showData(detailEntities);
                default:
                    break;
            }
        }
    };

    @Override
    public void bindStickHeader() {
        // Makes the list the sticky header's scrollable view and passes null to
        // setXListViewToRefresh; does nothing if no header was set.
        if (stickHeader != null) {
            stickHeader.getHelper().setScrollableView(listView);
            stickHeader.setXListViewToRefresh(null);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.ys_fragment_album_detail, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super.onViewCreated must run first, because BaseFragment finds loadingView and errorView
        // there, and initErrorView and loadPage use them.
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initListView();
        initErrorView();
        loadPage(PAGE_FIRST);
    }

    /**
     * 初始化AlbumListView的基本设置
     */
    private void initListView() {
        listView = (XListView) getView().findViewById(R.id.album_detail_detail_listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new AlbumDetailAdapter(context);
        listView.setAdapter(adapter);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle, if present, must hold a CommTabEntity under category_entity, whose id
            // becomes albumId; without a bundle, albumId stays empty.
            category = (CommTabEntity) bundle.getSerializable("category_entity");
            albumId = category.id;
        }
    }

    private void initErrorView() {
        errorView.setOnRetryListener(this);
    }

    private void loadPage(int page) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            showNetworkError();
        } else {
            errorView.hide();
            // Only the first page shows the full loading view.
            if (PAGE_FIRST == page) {
                loadingView.show();
            }
            // The callback keeps the page number it was requested for.
            WorthSpecialApi.getSpecialIntro(albumId, new AlbumDataCallback(page));
        }
    }


    /**
     * Stops any refresh or load-more and hides the footer and loading view. An empty adapter then
     * gets the full-screen failure state, while a filled one only gets a toast, so its content
     * stays visible.
     */
    private void showLoadError() {
        listView.stopRefresh(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        if (null != adapter && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        } else {
            ToastUtils.showToast(
                    KmApplicationLike.mContext,
                    KmApplicationLike.mContext.getResources().getString(R.string.error_data)
            );
        }
    }

    /**
     * Same pattern as showLoadError, with the no-network state and toast.
     */
    private void showNetworkError() {
        listView.stopRefresh(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        if (null != adapter && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    /**
     * Same pattern as showLoadError, with the no-content state and a no-data toast.
     */
    private void showEmpty() {
        listView.stopRefresh(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        if (null != adapter && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext,
                    KmApplicationLike.mContext.getResources().getString(R.string.no_data));
        }
    }

    private void showData(List<AlbumDetailEntity> detail) {
        // null counts as a load failure; otherwise the adapter's items are replaced with this
        // list.
        if (null == detail) {
            showLoadError();
        } else {
            adapter.refreshItems(detail);
            loadingView.hide();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onRetry() {
        loadPage(PAGE_FIRST);
    }

    class AlbumDataCallback extends SimpleResultListener {
        private int page;

        public AlbumDataCallback(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(Call call, int statusCode, Object output) {
            if (detached) {
                return;
            }
            AlbumData specialData = (AlbumData) output;
            // Checks in order: a missing or failed response, then missing info or detail, show the
            // load error. An empty detail list shows the empty state, and only a non-empty list
            // reaches the handler.
            if (specialData == null || !specialData.isSuccess()) {
                showLoadError();
                return;
            }
            AlbumData.InfoEntity infoEntity = specialData.info;
            if (infoEntity == null || infoEntity.detail == null) {
                showLoadError();
                return;
            }
            //列表对象
            List<AlbumDetailEntity> detail = infoEntity.detail;
            if (detail.size() <= 0) {
                showEmpty();
                return;
            }
            handler.obtainMessage(1, page, 0, detail).sendToTarget();
        }

        @Override
        public void onError(Call call, Exception e) {
            if (detached) {
                return;
            }
            showLoadError();
        }
    }

}
