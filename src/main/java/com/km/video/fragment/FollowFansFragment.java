/*
 * Shows the user's followed items page by page with a total count, and lets each row follow or
 * unfollow. initViews hides the title, wires the list, adapter and retry, registers with EventBus
 * and loads page 1. loadData requests currentPage, and showData replaces or appends rows and moves
 * currentPage on while more pages remain. A successful toggle updates the entity, the button if it
 * is still bound to that entity, and the count. A FollowEvent that asks for a refresh reloads from
 * page 1.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.FollowAdapter;
import com.km.video.api.ApiRequests;
import com.km.video.api.FollowApi;
import com.km.video.base.BaseFragment;
import com.km.video.entity.follow.FollowEntity;
import com.km.video.entity.follow.MyFollowDataEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.helper.Navigator;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.XListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


import okhttp3.Call;

/**
 * 关注与粉丝页中的“我的关注”列表，逻辑同我的关注页面
 */
public class FollowFansFragment extends BaseFragment implements CommErrorView.OnRetryListener, XListView.XListViewListener {

    private TextView amountView;
    private XListView listView;
    private CommErrorView errorView;
    private CommLoading loadingView;
    /**
     * Subclass defined below that shows and binds the follow button in each row.
     */
    private FollowListAdapter adapter;

    /**
     * Total follows from page 1, changed by one on each successful toggle.
     */
    private int amount;
    // 当前页，从第1页开始
    private int currentPage = 1;
    /**
     * Set from page 1's response; later pages do not change it.
     */
    private int totalPages = 0;
    /**
     * True while the last loaded page was below totalPages; onLoadMore checks it.
     */
    private boolean hasMore = false;

    @Override
    public int getLayoutId() {
        return R.layout.ys_activity_my_follow;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // 标题栏由外层页面提供
        findView(R.id.my_follow_title).setVisibility(View.GONE);
        amountView = findView(R.id.my_follow_amount);
        listView = findView(R.id.my_follow_list);
        errorView = findView(R.id.my_follow_commerror);
        loadingView = findView(R.id.my_follow_commloading);

        // Only load-more is used. Pull-to-refresh is off, and the footer stays hidden until a page
        // reports more to come.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        listView.setXListViewListener(this);
        adapter = new FollowListAdapter();
        listView.setAdapter(adapter);
        errorView.setOnRetryListener(this);
        loadingView.show();
        // Registered here and unregistered in onDestroy, so refresh events arrive until then.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        // With no network the load ends at once; the error view replaces the list only when no
        // rows are shown yet.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            listView.stopLoadMore();
            listView.setFooterShow(false);
            if (adapter.isEmpty()) {
                showErrorState(CommErrorView.STATE_NO_NETWORK);
            }
            return;
        }
        // The page is captured before the call, so the response is filed under the page that was
        // asked for even if currentPage changes in the meantime.
        final int page = currentPage;
        FollowApi.getMyFollows(page, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object response) {
                // After detach the views may be gone, so the callback does nothing.
                if (detached) {
                    return;
                }
                MyFollowDataEntity data = (MyFollowDataEntity) response;
                // Data is used only when the status is "200" and info and its list both exist. An
                // empty list still goes to showData, which then shows the no-content state.
                if (data != null && "200".equals(data.getStatus()) && data.getInfo() != null && data.getInfo().getList() != null) {
                    showData(page, data.getInfo());
                } else if (adapter.isEmpty()) {
                    // Passes 6 when the status was "200" but info or its list was missing, and 1
                    // otherwise.
                    showErrorState(data != null && "200".equals(data.getStatus()) ? 6 : 1);
                } else {
                    // With rows already shown, a bad response only stops the load-more spinner and
                    // hides the footer.
                    listView.stopLoadMore();
                    listView.setFooterShow(false);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (detached) {
                    return;
                }
                listView.stopLoadMore();
                listView.setFooterShow(false);
                if (adapter.isEmpty()) {
                    showErrorState(CommErrorView.STATE_LOAD_FAILED);
                }
            }
        });
    }

    private void showData(int page, MyFollowDataEntity.FollowFansInfoEntity info) {
        errorView.hide();
        loadingView.hide();
        // Page 1 replaces the rows and sets the page total and count; any other page appends.
        if (page == 1) {
            totalPages = info.getPage();
            amount = info.amount;
            amountView.setText(String.format(getString(R.string.follow_amount), amount));
            adapter.setData(info.getList());
        } else {
            adapter.addData(info.getList());
        }
        // 还有下一页时显示加载更多
        hasMore = page < totalPages;
        if (hasMore) {
            currentPage = page + 1;
        }
        listView.setFooterShow(hasMore);
        listView.stopLoadMore();
        // Reached when page 1 came back with an empty list.
        if (adapter.isEmpty()) {
            showErrorState(CommErrorView.STATE_NO_CONTENT);
        }
    }

    /**
     * The loader and footer are always hidden before the error state is shown.
     */
    private void showErrorState(int state) {
        loadingView.hide();
        listView.setFooterShow(false);
        errorView.setVisibility(View.VISIBLE);
        errorView.showState(state);
    }

    @Override
    public void onRetry() {
        // Retry starts again from page 1, so its rows replace whatever was shown.
        currentPage = 1;
        errorView.hide();
        loadingView.show();
        loadData();
    }

    /**
     * Empty because pull-to-refresh is switched off in initViews.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // When no page is left, load-more is switched off; a refresh event switches it back on.
        if (hasMore) {
            loadData();
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * 关注状态变化后从第一页重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Ignored unless the event asks for a refresh, the fragment is attached and the views have
        // been built.
        if (event != null && event.isNeedRefresh && !detached && listView != null) {
            currentPage = 1;
            // Scrolls to the top before page 1 replaces the rows.
            listView.setSelection(0);
            listView.setPullLoadEnable(true);
            loadData();
        }
    }

    private void openFollow(FollowEntity follow) {
        // Albums open the album detail page by name and id; any other type opens a topic or
        // personal page by id, type and image.
        if ("album".equals(follow.type)) {
            Navigator.openAlbumDetail(activity, follow.name, follow.id);
        } else {
            Navigator.openTopicOrPersonalPage(activity, follow.id, follow.type, follow.image);
        }
    }

    /**
     * Selected state, text and loading colour all follow the same flag.
     */
    private void applyFollowButton(LoadingTextView button, boolean followed) {
        button.setSelected(followed);
        button.setText(getString(followed ? R.string.has_followed : R.string.follow_default));
        button.setLoadingColor(followed ? R.color.color_ffd53d : R.color.color_ffffff);
    }

    private void toggleFollow(final FollowEntity follow, final LoadingTextView button) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            return;
        }
        // The target state is the opposite of the current one; it is written to the entity only
        // after the request succeeds.
        final boolean follow2 = !follow.is_follow();
        button.startLoading();
        SimpleResultListener listener = new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object response) {
                if (detached) {
                    return;
                }
                button.stopLoading();
                follow.setIs_follow(follow2 ? "1" : "0");
                // While the request ran, the row view may have been reused for another entity. The
                // tag check stops this result from repainting a button that now belongs to a
                // different row.
                if (button.getTag() == follow) {
                    applyFollowButton(button, follow2);
                }
                // The count moves by one; for example 10 becomes 11 after a follow and 9 after an
                // unfollow.
                amount += follow2 ? 1 : -1;
                amountView.setText(String.format(getString(R.string.follow_amount), amount));
            }

            @Override
            public void onError(Call call, Exception e) {
                // On error the entity and the button's text stay as they were; only the spinner
                // stops.
                button.stopLoading();
            }
        };
        // Follow and unfollow requests share the same listener and arguments; only the call
        // differs.
        if (follow2) {
            ApiRequests.followUser(listener, follow.id, follow.type, false);
        } else {
            ApiRequests.unfollowUser(listener, follow.id, follow.type, false);
        }
    }

    /**
     * The shared follow row, with the follow button shown and bound.
     */
    private class FollowListAdapter extends FollowAdapter {
        FollowListAdapter() {
            // Starts with no data; rows arrive through setData and addData.
            super(null);
            // A row click opens the followed item's page through openFollow.
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(FollowEntity entity, View view) {
                    openFollow(entity);
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // FollowAdapter builds the base row; the follow button is shown and bound on top of
            // it.
            convertView = super.getView(position, convertView, parent);
            final FollowEntity follow = (FollowEntity) getItem(position);
            final LoadingTextView followButton = (LoadingTextView) convertView.findViewById(R.id.follow_btn);
            followButton.setVisibility(View.VISIBLE);
            applyFollowButton(followButton, follow.is_follow());
            // The tag records which entity the possibly reused button now belongs to;
            // toggleFollow's success callback compares against it.
            followButton.setTag(follow);
            // A fresh listener on each bind, so a click always acts on the entity at this
            // position.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow(follow, followButton);
                }
            });
            return convertView;
        }
    }
}
