/*
 * Shows one page of the worth pager, loaded lazily when LazyFragment calls onLazyLoad, which
 * requests data for the tab's type and id. The WorthDataCallback transform step rewrites the item
 * list in place, inserting divider items and numbering positions; onSuccess then sends the info
 * entity through WorthHandler so renderData runs on the handler's thread. renderData fills three
 * controllers: the focus banner as list header, the newest block as footer, and the tab list
 * itself. The banner's auto-scroll follows the visibility hint and pause/resume.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.worth.WorthData;
import com.km.video.entity.worth.WorthFocusEntity;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.entity.worth.WorthNewestEntity;
import com.km.video.entity.worth.WorthTabEntity;
import com.km.video.base.LazyFragment;
import com.km.video.api.WorthSpecialApi;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.worth.WorthFocusController;
import com.km.video.worth.WorthListController;
import com.km.video.worth.WorthNewestController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WorthListFragment extends LazyFragment implements CommErrorView.OnRetryListener {



    /**
     * Message code for loaded data; the message's obj carries the WorthData.InfoEntity to render.
     */
    public static final int MSG_DATA_LOADED = 0x1;

    /**
     * Collects each item whose view type is 1 as transform walks the rewritten list.
     */
    private List<WorthItemEntity> worthItems = new ArrayList<>();

    /**
     * Tab from the "category_entity" argument; supplies the request's type and id and the title
     * used for reporting. When it is null, onLazyLoad shows the load-failed state.
     */
    private WorthTabEntity tabEntity = null;

    private CommLoading loadingView = null;
    private CommErrorView errorView = null;

    private WorthFocusController focusHolder = null;
    private WorthNewestController newestHolder = null;
    private WorthListController tabHolder = null;

    /**
     * 构造方法
     */
    public static WorthListFragment newInstance() {
        WorthListFragment fragment = new WorthListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep it in memory.
     */
    private WorthHandler handler = new WorthHandler(this);

    @Override
    public void onPause() {
        super.onPause();
        pauseBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeBanner();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visit is reported only once the view exists and the tab is known; the banner starts or
        // stops with the visibility hint.
        if (isVisibleToUser && viewCreated && tabEntity != null) {
            StatisticReporter2.reportWorthVisit(activity, tabEntity.title);
        }
        if(focusHolder != null){
            if(isVisibleToUser)      focusHolder.startAutoScroll();
            else                     focusHolder.stopAutoScroll();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_main_worth_list;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabEntity = (WorthTabEntity) bundle.getSerializable("category_entity");
        }
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {

        readArguments();

        loadingView = (CommLoading) view.findViewById(R.id.main_worth_list_commloading);
        errorView = (CommErrorView) view.findViewById(R.id.main_worth_list_commerror);


        // Controllers get empty strings when there is no tab entity.
        String cate = "";
        String cateId = "";
        String title = "";
        if (tabEntity != null) {
            cate = tabEntity.type;
            cateId = tabEntity.id;
            title = tabEntity.title;
        }

        focusHolder = new WorthFocusController(activity,title);
        newestHolder = new WorthNewestController(activity, title,cate, cateId);
        // The list controller works on this fragment's root view.
        tabHolder = new WorthListController(activity, getView(), title);
    }
    public void pauseBanner() {
        // Only acts while the visible flag is set, so pages that are not current are left alone.
        if (visible && focusHolder != null) {
            focusHolder.stopAutoScroll();
        }
    }

    public void resumeBanner() {
        if (visible && focusHolder != null) {
            focusHolder.startAutoScroll();
        }
    }
    @Override
    public void afterViews() {
        errorView.setOnRetryListener(this);
    }


    @Override
    public void onLazyLoad() {
        // Clears any error view and shows loading, then either reports no network, reports a load
        // failure when no tab was given, or starts the request.
        super.onLazyLoad();

        errorView.hide();
        loadingView.show();
        if(!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)){
            showNetworkError();
        }else if(tabEntity == null){
            showLoadError();
        } else{
            WorthSpecialApi.getWorthMain(tabEntity.type, tabEntity.id, new WorthDataCallback());
        }
    }

    private void showLoadError(){
        loadingView.hide();
        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
    }

    private void showDataError(){
        loadingView.hide();
        errorView.showState(CommErrorView.STATE_NO_CONTENT);
    }

    private void showNetworkError(){
        loadingView.hide();
        errorView.showState(CommErrorView.STATE_NO_NETWORK);
    }

    private void renderData(WorthData.InfoEntity infoEntity) {
        // A data error shows the no-content state and skips all rendering.
        if(infoEntity.isDataError()){
            showDataError();
            return;
        }
        List<WorthFocusEntity> focusList = infoEntity.focus;

        // A non-null focus list shows the banner even when empty, and auto-scroll starts only if
        // the page is visible.
        if(focusList != null){
            focusHolder.setData(focusList);
            focusHolder.setVisibility(View.VISIBLE);
            if(visible){
                focusHolder.startAutoScroll();
            }
        }else{
            focusHolder.setVisibility(View.GONE);
        }


        WorthNewestEntity newestEntity = infoEntity.newest;
        // The newest block is shown only when its list has at least one item.
        if (newestEntity != null && newestEntity.list != null && newestEntity.list.size() > 0) {
            newestHolder.setVisibility(View.VISIBLE);
            newestHolder.setData(newestEntity);
        } else {
            newestHolder.setVisibility(View.GONE);
        }


        // Whether the list scrolls is taken from the info's showTab flag.
        tabHolder.setScrollEnabled(infoEntity.showTab());
        // Each controller's root view is wrapped in a new RelativeLayout before being added as
        // header or footer.
        RelativeLayout header = new RelativeLayout(activity);
        header.addView(focusHolder.getRootView());
        RelativeLayout footer = new RelativeLayout(activity);
        footer.addView(newestHolder.getRootView());
        tabHolder.addHeaderView(header);
        tabHolder.addFooterView(footer);
        tabHolder.setItems(infoEntity.tab_list);
        // setItems gets the list even when null, but the tips item is added only for a non-null
        // list.
        if (infoEntity.tab_list != null) {
            tabHolder.addTipsItem(infoEntity.tab_list);
        }
        loadingView.hide();
    }

    @Override
    public void onRetry() {
        onLazyLoad();
    }


    class WorthDataCallback extends SimpleResultListener {

        @Override
        public Object transform(Call call, int statusCode, Object response) {

            WorthData worthData = (WorthData)response;
            if(worthData == null){
                return super.transform(call, statusCode, response);
            }
            WorthData.InfoEntity entity = worthData.getInfo();
            if(entity!=null && entity.tab_list!=null) {
                int length = entity.tab_list.size();
                List<WorthItemEntity> newList = new ArrayList<>();
                // insert a divider item before every tab header except the first
                for (int i = 0 ; i < length ; i ++) {
                    WorthItemEntity temp = entity.tab_list.get(i);
                    if(1 == temp.getViewType() && i != 0){
                        WorthItemEntity entityTemp = new WorthItemEntity();
                        entityTemp.style = "worth_line";
                        newList.add(entityTemp);
                    }
                    newList.add(temp);
                }
                entity.tab_list = newList;

                int tabIndex = -1;
                length = entity.tab_list.size();
                for (int i = 0; i < length; i++) {

                    WorthItemEntity item = entity.tab_list.get(i);

                    if (1 == item.getViewType()) {
                        worthItems.add(item);
                        tabIndex++;
                    }
                    item.list_index = i;
                    item.tab_position = tabIndex;
                }
            }

            return super.transform(call, statusCode, response);
        }

        @Override
        public void onSuccess(Call call,int statusCode,Object response) {
            // A null activity means the fragment is no longer attached, so the result is ignored.
            if (activity == null) {
                return;
            }
            WorthData worthData = (WorthData)response;
            // Success needs a non-null response, a non-null info entity and a success flag;
            // anything else shows the load-failed state.
            if (worthData == null || worthData.getInfo()==null|| !worthData.isSuccess()) {
                showLoadError();
                return;
            }
            // Rendering goes through the handler so renderData runs on its looper's thread.
            handler.obtainMessage(MSG_DATA_LOADED, worthData.getInfo()).sendToTarget();
        }

        @Override
        public void onError(Call call,Exception exception) {
            if (activity == null) {
                return;
            }
            showLoadError();
        }
    }


    /**
     * Handles only MSG_DATA_LOADED; once the fragment has been collected, messages are dropped.
     */
    private static class WorthHandler extends Handler {

        private WeakReference<WorthListFragment> fragmentRef;

        public WorthHandler(WorthListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WorthListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_DATA_LOADED:
                        fragment.renderData((WorthData.InfoEntity) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
