/*
 * Shows a single page of recommended accounts to follow, with a one-tap follow-all button.
 * loadRecommendations checks the network, fetches through FollowApi.getRecommendFavs, and turns
 * each outcome into one of four STATE_ codes sent to FavRecHandler. The handler either shows a
 * CommErrorView state or calls showRecommendations, which replaces the list and rebuilds the id
 * list. The first button tap sends all collected ids to followPublishers; on success every item is
 * marked followed, a FollowEvent is posted for each, and the button switches to "立即查看". A later
 * tap posts SwitchFollowTabEvent, resets the button and sets needRefresh, which the next
 * visibility change or resume turns into a reload.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.FavRecAdapter;
import com.km.video.entity.DataEntity;
import com.km.video.entity.follow.FavRecDataEntity;
import com.km.video.entity.follow.PubAccountTopicEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.eventbus.LoginSuccessEvent;
import com.km.video.eventbus.SwitchFollowTabEvent;
import com.km.video.base.BaseFragment;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.FollowApi;
import com.km.video.statistic.FollowStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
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
 * @category 关注推荐列表
 */
public class FavRecFragment extends BaseFragment implements CommErrorView.OnRetryListener {

    /**
     * These four codes are message codes for FavRecHandler, not CommErrorView states. The handler
     * maps them to view states.
     */
    public static final int STATE_ERROR = 0;//加载失败重试

    public static final int STATE_OFFLINE = 1;//网络未连接

    public static final int STATE_EMPTY = 2;//加载到数据，但是数据为空

    public static final int STATE_LOADED = 3;//数据加载完成

    /**
     * Every load outcome, including offline, is delivered through this handler rather than being
     * handled inline.
     */
    private FavRecHandler handler = new FavRecHandler(this);

    private XListView listView; // 列表
    /**
     * A fixed tips row attached as the list footer in setupList.
     */
    private View footerView;

    private TextView noticeView;
    private TextView followAllButton; // 一键关注

    private CommErrorView errorView;
    private CommLoading loadingView;

    private FavRecAdapter recommendAdapter;
    /**
     * Replaced by the response list on each successful load. markAllFollowed walks it, and its
     * size goes into the success notice.
     */
    private List<PubAccountTopicEntity> recommendList;
    /**
     * Ids of all the recommendations currently shown, rebuilt on every load. Follow-all sends them
     * as one comma-joined string.
     */
    private List<String> followedIds;

    /**
     * True after a successful follow-all. It makes the next button tap switch tabs instead of
     * following.
     */
    private boolean allFollowed;
    private boolean needRefresh;

    public static FavRecFragment newInstance() {
        FavRecFragment fragment = new FavRecFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the tab becomes visible with a pending refresh, and counts a
        // recommendation visit on every such change.
        if (isVisibleToUser) {
            if (needRefresh) {
                // 登录，关注成功后需要刷新
                loadRecommendations();
                needRefresh = false;
            }
            FollowStats.trackRecVisits(KmApplicationLike.mContext);           // 关注页推荐统计
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_fav_rec;
    }

    @Override
    public void initViews(View parentView, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        footerView = LayoutInflater.from(activity).inflate(R.layout.ys_adapter_main_worth_tips_item, null); // 底部
        listView = findView(R.id.fav_rec_listview);
        // Pull-refresh and load-more are both off because the recommendations come as one page.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        noticeView = findView(R.id.fav_rec_notice);
        followAllButton = findView(R.id.fav_rec_follow_all);
        followAllButton.setText("一键关注");

        errorView = findView(R.id.fav_rec_commerror);
        errorView.setOnRetryListener(this);
        loadingView = findView(R.id.fav_rec_commloading);
        // Stays visible until the handler receives a load outcome, since showState and
        // showRecommendations both hide it.
        loadingView.show();
        setupList();

    }


    private void setupList() {
        followedIds = new ArrayList<String>();
        recommendList = new ArrayList<>();
        recommendAdapter = new FavRecAdapter(getActivity(), recommendList);
        listView.setAdapter(recommendAdapter);

        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        followAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second tap: moves to the followed tab, restores the follow-all label, and marks
                // the list for reloading the next time it is shown.
                if (allFollowed) {
                    // 跳转关注页
                    EventBus.getDefault().post(new SwitchFollowTabEvent());
                    allFollowed = false;
                    followAllButton.setText("一键关注");
                    followAllButton.setSelected(false);
                    needRefresh = true;
                } else if (followedIds.size() > 0) {
                    String follows = StringUtils.joinWithComma(followedIds);
                    followAccounts(follows);
                    FollowStats.trackRecFollowAllClick(KmApplicationLike.mContext);    // 关注页推荐统计
                }
            }
        });
    }

    /**
     * 一键关注
     */
    private void followAccounts(String ids) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        } else {
            FollowApi.followPublishers(ids, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object responseEntity) {
                    if (!detached) {
                        DataEntity dataEntity = (DataEntity) responseEntity;
                        // Success requires a status string of exactly "200". Anything else,
                        // including a null entity, shows the failure toast.
                        if (dataEntity != null && "200".equals(dataEntity.getStatus())) {
                            ToastUtils.showToast(KmApplicationLike.mContext, "关注成功");
                            //更新UI——改变UI变为“立即查看按钮
                            allFollowed = true;
                            followAllButton.setText("立即查看");
                            followAllButton.setSelected(true);
                            //更新UI
                            markAllFollowed();
                            // The count is the number of recommendations shown, since follow-all
                            // sent every one of their ids.
                            noticeView.setText("已成功关注" + recommendList.size() + "位优质作者");//成功关注UI
                            UserSessionHelper.refreshUserInfo(getActivity());
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, "一键关注失败，请检查网络重新关注");
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (!detached) {
                        ToastUtils.showToast(KmApplicationLike.mContext, "一键关注失败，请检查网络重新关注");
                    }
                }
            });
        }
    }

    /**
     * 更新所有item为关注状态
     */
    private void markAllFollowed() {
        // Marks each item followed locally and posts a FollowEvent for it. FavContentFragment sets
        // needRefresh on any FollowEvent, so its feed reloads later.
        for (PubAccountTopicEntity recommendEntity : recommendList) {
            recommendEntity.setIs_follow("1");
            EventBus.getDefault().post(new FollowEvent(recommendEntity.getId(), 1, false));
        }
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads again on start when errorView.isEmptyContent() reports true.
        if (errorView != null && errorView.isEmptyContent()) {
            loadRecommendations();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, after the views from initViews exist.
        loadRecommendations();
    }

    /**
     * 加载推荐关注
     */
    private void loadRecommendations() {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            // Offline still goes through the handler, so the offline state view is shown as well
            // as the toast.
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            handler.sendEmptyMessage(STATE_OFFLINE);
        } else {
            FollowApi.getRecommendFavs(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object responseEntity) {
                    if (!detached) {
                        FavRecDataEntity dataEntity = (FavRecDataEntity) responseEntity;
                        if (dataEntity != null && "200".equals(dataEntity.getStatus())) {
                            FavRecDataEntity.FavRecEntity recommendEntity = dataEntity.getInfo();
                            // Only a non-empty list counts as loaded. A null or empty list becomes
                            // STATE_EMPTY.
                            if (recommendEntity != null && recommendEntity.list != null
                                    && recommendEntity.list.size() > 0) {
                                handler.obtainMessage(STATE_LOADED, recommendEntity).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(STATE_EMPTY);
                            }
                        } else {
                            // Any status other than "200", or a null response, is reported as a
                            // load failure.
                            handler.sendEmptyMessage(STATE_ERROR);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (!detached) {
                        handler.sendEmptyMessage(STATE_ERROR);
                    }
                }
            });
        }
    }

    /**
     * 显示关注推荐页面
     */
    private void showRecommendations(FavRecDataEntity.FavRecEntity recommendEntity) {
        loadingView.hide();
        errorView.hide();
        if (recommendEntity != null) {
            // The id list is cleared before collectIds runs, because collectIds only appends.
            // Without this, ids from earlier loads would pile up in the follow-all request.
            followedIds.clear();
            recommendList.clear();
            noticeView.setText(recommendEntity.notice);
            // The old list object is cleared, then the field points at the response list, which
            // the adapter receives through setItems.
            recommendList = recommendEntity.list;
            recommendAdapter.setItems(recommendList);
            collectIds(recommendList);
        }
    }

    /**
     * Expects a CommErrorView state constant, not one of the STATE_ message codes.
     */
    private void showState(int state) {
        loadingView.hide();
        errorView.showState(state);
    }


    /**
     * Appends each entity's id in list order.
     */
    private void collectIds(List<PubAccountTopicEntity> list) {
        for (int index = 0; index < list.size(); index++) {
            followedIds.add(list.get(index).getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same flow as the first load, with the loading view shown again.
     */
    @Override
    public void onRetry() {
        errorView.hide();
        loadingView.show();
        loadRecommendations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Only events that ask for a refresh mark this list stale.
        if (event != null && event.isNeedRefresh) {
            needRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessEvent event) {
        if (event != null) {
            needRefresh = true;
        }
    }

    @Override
    public void onResume() {
        // Consumes needRefresh in the same way as setUserVisibleHint.
        if (needRefresh) {
            // 登录，关注成功后需要刷新
            loadRecommendations();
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
     * Static with a weak reference. It maps ERROR to LOAD_FAILED, EMPTY to NO_CONTENT and OFFLINE
     * to NO_NETWORK, and passes LOADED to showRecommendations with its payload.
     */
    private static class FavRecHandler extends Handler {

        private WeakReference<FavRecFragment> fragmentRef;

        private FavRecHandler(FavRecFragment fragment) {
            this.fragmentRef = new WeakReference<FavRecFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FavRecFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case STATE_ERROR:
                        fragment.showState(CommErrorView.STATE_LOAD_FAILED);
                        break;

                    case STATE_EMPTY:
                        fragment.showState(CommErrorView.STATE_NO_CONTENT);
                        break;

                    case STATE_OFFLINE:
                        fragment.showState(CommErrorView.STATE_NO_NETWORK);
                        break;

                    case STATE_LOADED:

                        // 显示推荐关注页面
                        fragment.showRecommendations((FavRecDataEntity.FavRecEntity) msg.obj);
                        break;
                }
            }
        }
    }
}
