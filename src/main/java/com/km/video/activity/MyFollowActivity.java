/*
 * Shows a paged list of followed entries fetched with FollowApi.getMyFollows, with a count header,
 * load-more paging and a follow/unfollow button on each row. loadData requests currentPage; on a
 * good response its callback posts the parsed info to MessageHandler, which calls showData, and
 * its failure branches either keep the existing rows with a toast or post a code that
 * MessageHandler turns into a showErrorState call. Before calling loadData, onRetry, onLoadMore
 * and the FollowEvent subscriber set loadMode, which decides in showData whether the page replaces
 * the rows or is appended. The destroyed flag set in onDestroy makes late request callbacks do
 * nothing, and onDestroy also undoes the EventBus registration made in onCreate.
 */
package com.km.video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.follow.FollowEntity;
import com.km.video.entity.follow.MyFollowDataEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.Navigator;
import com.km.video.api.ApiRequests;
import com.km.video.api.FollowApi;
import com.km.video.statistic.FollowStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注页面
 * */
public class MyFollowActivity extends BaseActivity implements CommErrorView.OnRetryListener,XListView.XListViewListener{

    private CommTitle titleBar;

    /**
     * Header text built from R.string.follow_amount and amount, rewritten on page 1 and after
     * every successful follow or unfollow tap.
     */
    private TextView amountView;

    private XListView listView;

    private CommErrorView errorView;
    private CommLoading loadingView;

    // adapter
    private FollowAdapter adapter;
    /**
     * Count shown in the header: taken from the server on page 1, then moved by one on each
     * successful follow (+1) or unfollow (-1) in a row.
     */
    private int amount;

    /**
     * Starts as the adapter's own list instance; showData reassigns it to each received page's
     * list, so after a load-more it holds only the newest page while the adapter holds the
     * combined rows.
     */
    private List<FollowEntity> followList;

    /**
     * Set in onDestroy and checked by the request callbacks and the FollowEvent handler so they
     * stop touching views once the screen is gone.
     */
    private boolean destroyed;

    /**
     * 公众号类型
     */
    private final String PUB_ACCOUNT_TYPE = "pub_account";
    /**
     * 话题类型
     */
    private final String TOPIC_TYPE = "topic";
    /**
     * 合辑类型
     */
    private final String SPECIAL_DETAIL_TYPE = "special_detail";
    /**
     * 剧集类型
     */
    private final String ALBUM_TYPE = "album";
    //--空状态文案--//
    private final String EMPTY_SUBTITLE = "";
    private final String EMPTY_HINT = "";
    private final String EMPTY_NOTE = "";
    private final String EMPTY_EXTRA = "";
    /**
     * 当前页,默认从第1页开始获取
     */
    private int currentPage = 1;
    /**
     * 总页数
     */
    private int totalPages = 0;

    /**
     * 是否有更多数据
     */
    private boolean hasMore = false;
    /**
     * 加载方式
     */
    private int loadMode = 1;

    /**
     * Message codes for MessageHandler: the first three each pick an error state (load failed, no
     * network, no content) and REQUEST_SUCCESS carries the parsed info. REQUEST_REFRESH and
     * REQUEST_LOAD_MORE are also compared against loadMode in showData.
     */
    private static final int REQUEST_INIT = 0;
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOAD_MORE = 2;
    private static final int REQUEST_SUCCESS = 3;

    /**
     * Created with the activity itself; MessageHandler keeps it only through a WeakReference.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_my_follow);

        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // FollowEvent posts.
        EventBus.getDefault().register(this);

		/*
         * 初始化视图
		 */
        initViews();
        /*
         * 初始化监听事件
		 */
        initListeners();
        /*
         * 初始化适配器
		 */
        initAdapter();
        /*
         * 加载数据
		 */
        loadData();
        /* 统计访问 */
        FollowStats.trackMyFollowVisits(KmApplicationLike.mContext);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.my_follow_title);
        titleBar.setTitle(getString(R.string.my_follow));
        titleBar.setRightImageResource(R.mipmap.ys_ic_fav_title_follow);
        titleBar.showRightBtn();

        amountView = (TextView) findViewById(R.id.my_follow_amount);

        listView = (XListView) findViewById(R.id.my_follow_list);
        // Pull-to-refresh is off and load-more is on; onLoadMore may later turn load-more off and
        // the FollowEvent handler turns it back on.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        /*
        * 默认不显示加载更多按钮 如果有更过内容再显示
	     */
        listView.setFooterShow(false);

        errorView = (CommErrorView) findViewById(R.id.my_follow_commerror);
        loadingView  = (CommLoading) findViewById(R.id.my_follow_commloading);
        // Stays visible until showData or showErrorState hides it.
        loadingView.show();
    }
    //初始化点击事件监听
    private void initListeners() {
        // Back button just closes the screen.
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A retry tap in the error view calls onRetry.
        errorView.setOnRetryListener(this);
        //    * 右上角追星点击监听
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-right button opens the add-follow screen and records the tap.
                Navigator.openAddFollow(MyFollowActivity.this);
                FollowStats.trackMyFollowToAddClick(KmApplicationLike.mContext);
            }
        });

    }
    /**
     * 初始化适配器
     * */
    private void initAdapter() {
        // The adapter starts out holding this same instance, so clearing followList on the first
        // page also empties the adapter's rows.
        followList = new ArrayList<FollowEntity>();
        adapter = new FollowAdapter(followList);
        listView.setAdapter(adapter);
        // Load-more gestures arrive in onLoadMore.
        listView.setXListViewListener(this);
    }

    /**
     *加载数据
     */
    private void loadData() {
        // Without a network, a load-more attempt only resets the footer and keeps the rows already
        // shown; any other mode replaces the list with the no-network state.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            if (REQUEST_LOAD_MORE == loadMode) {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                listView.stopLoadMore();
                listView.setFooterShow(false);
            } else {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                // REQUEST_REFRESH maps to STATE_NO_NETWORK in MessageHandler.
                handler.obtainMessage(REQUEST_REFRESH).sendToTarget();
                listView.stopRefresh(false);
                listView.setFooterShow(false);
            }
        } else {
            // currentPage is the next page to fetch: 1 for the first load, retry and event
            // refresh, and advanced by showData after each page that has a successor.
            FollowApi.getMyFollows(currentPage, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object response) {
                    // Drops replies that arrive after onDestroy.
                    if (!destroyed) {
                        MyFollowDataEntity enity = (MyFollowDataEntity)response;
                        // The status must be the exact string "200". With rows already shown the
                        // failure only stops the list animations and toasts; with none, the
                        // load-failed state is shown.
                        if (enity == null || !"200".equals(enity.getStatus())) {
                            if (null != adapter && !adapter.isEmpty()) {
                                listView.stopRefresh(false);
                                listView.setFooterShow(false);
                                listView.stopLoadMore();
                                ToastUtils.showToast(KmApplicationLike.mContext , EMPTY_NOTE);
                            } else {
                                handler.sendEmptyMessage(REQUEST_INIT);
                            }
                            return;
                        }
                        MyFollowDataEntity.FollowFansInfoEntity entity = enity.getInfo();
                        if (entity != null && entity.getList() != null) {
                            // Handing the info to the handler makes showData run on the handler's
                            // thread rather than directly inside the callback.
                            handler.obtainMessage(REQUEST_SUCCESS, entity).sendToTarget();
                        } else {
                            if (null != adapter && !adapter.isEmpty()) {
                                listView.stopRefresh(false);
                                listView.setFooterShow(false);
                                listView.stopLoadMore();
                                ToastUtils.showToast(KmApplicationLike.mContext , EMPTY_NOTE);
                            } else {
                                // An OK response with no list and no existing rows shows the
                                // no-content state (REQUEST_LOAD_MORE maps to STATE_NO_CONTENT).
                                handler.sendEmptyMessage(REQUEST_LOAD_MORE);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Same split as a bad status: keep the rows and toast, or show the load-failed
                    // state when nothing is shown yet.
                    if (!destroyed) {
                        if (null != adapter && !adapter.isEmpty()) {
                            listView.stopRefresh(false);
                            listView.stopLoadMore();
                            listView.setFooterShow(false);
                            ToastUtils.showToast(KmApplicationLike.mContext , EMPTY_NOTE);
                        } else {
                            handler.sendEmptyMessage(REQUEST_INIT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the error and loading views, then on page 1 records totalPages and amount and clears
     * the current rows before deciding paging and filling the adapter.
     */
    private void showData(MyFollowDataEntity.FollowFansInfoEntity info) {
        errorView.hide();
        loadingView.hide();
        if (null != info) {
            // Only the first page resets the total, the count header and the list.
            if (currentPage == 1) {//1是首页初始值
                // 记录总页数
                totalPages = info.getPage();
                amount = info.amount;
                amountView.setText(String.format(getString(R.string.follow_amount), amount));
                followList.clear();
            }

            // 判断是否有更多页
            if (currentPage < totalPages) {
                hasMore = true;
                // 如果有更多数据 显示加载更多
                listView.setFooterShow(true);
                currentPage++;
            } else {
                // 如果没有更多数据 不显示加载更多
                listView.setFooterShow(false);
                hasMore = false;
            }
            /* 停止加载和刷新 */
            listView.stopLoadMore();
            listView.stopRefresh(true);
            // Points at the page just received; which rows the adapter shows is decided by the
            // switch below.
            followList = info.getList();
            // 刷新和初始化，再次也只是重新赋值
            // 加载更多，需要在之前的list中添加
            switch (loadMode) {
                case REQUEST_REFRESH:
                case 5:
                    adapter.setData(followList);
                    break;
                case REQUEST_LOAD_MORE:
                    adapter.appendData(followList);
                    break;

                default:
                    break;
            }
        } else {
            // A null info behaves like a failed request: keep existing rows with a toast, or show
            // the load-failed state.
            if (null != adapter && !adapter.isEmpty()) {
                listView.stopRefresh(false);
                listView.stopLoadMore();
                listView.setFooterShow(false);
                ToastUtils.showToast(KmApplicationLike.mContext , EMPTY_NOTE);
            } else {
                handler.sendEmptyMessage(REQUEST_INIT);
            }
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }


    /**
     * 显示错误状态
     */
    private void showErrorState(int errorState) {
        followList.clear();
        adapter.setData(followList);
        loadingView.hide();
        listView.stopLoadMore();
        listView.setFooterShow(false);
        errorView.setVisibility(View.VISIBLE);
        errorView.showState(errorState);
    }

    @Override
    public void onRetry() {
        // Restarts from page 1 with mode 5 so showData replaces the rows; showData also hides the
        // error view.
        currentPage = 1;
        loadMode = 5;
        loadData();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // hasMore comes from the last showData; when it is false, load-more is switched off until
        // a FollowEvent refresh turns it on again.
        if (hasMore) {
            listView.setFooterShow(true);
            loadMode = REQUEST_LOAD_MORE;
            loadData();
        } else {
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, EMPTY_HINT);
        }
    }

    /**
     * 根据type绑定标签
     */
    private void bindTypeTag(String type, TextView nameView) {
        String tag = "";
        int tagRes = 0;

        if (StringUtils.isEmptySequence(type)) {
            nameView.setVisibility(View.GONE);
            return;
        }

        switch (type) {
            case PUB_ACCOUNT_TYPE:
                tag = "";
                tagRes = R.drawable.ys_my_follow_tag_pubaccount;
                break;
            case TOPIC_TYPE:
                tag = "";
                tagRes = R.drawable.ys_my_follow_tag_topic;
                break;
            case SPECIAL_DETAIL_TYPE:
                tag = "";
                tagRes = R.drawable.ys_my_follow_tag_movie;
                break;
            case ALBUM_TYPE:
                tag = "";
                tagRes = R.drawable.ys_my_follow_tag_album;
                break;
        }

        if (tagRes == 0) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(tag);
            nameView.setBackgroundResource(tagRes);
        }
    }

    /**
     * 检测到追星操作重新刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Only events flagged isNeedRefresh reload, starting again at page 1 in REQUEST_REFRESH
        // mode so the rows are replaced, not appended.
        if (event != null && event.isNeedRefresh) {
            if (!destroyed) {
                currentPage = 1;
                loadMode = REQUEST_REFRESH;
                // Scrolls back to the top of the list.
                listView.setSelection(0);//追星返回至列表顶部
                // Re-enables load-more, which onLoadMore may have switched off after the last
                // page.
                listView.setPullLoadEnable(true);
                loadData();
            }

        }
    }

    /**
     * Caches each row's child views; it is kept in the row view's tag so recycled rows skip the
     * findViewById calls.
     */
    class ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView newworkView;
        TextView nameView;
        TextView typeView;
        TextView timeView;
        LoadingTextView followButton;
    }
    /**
     * Shows one row per FollowEntity; the list it holds is replaced by setData or extended by
     * appendData.
     */
    private class FollowAdapter extends BaseAdapter {
        private List<FollowEntity> list;

        private FollowAdapter(List<FollowEntity> list) {
            this.list = list;
        }

        /**
         * Adds to the list instance the adapter already holds, so after the first page that is the
         * list received with it.
         */
        private void appendData(List<FollowEntity> listData) {
            list.addAll(listData);
            notifyDataSetChanged();
        }

        /**
         * Swaps in the given list instance rather than copying it.
         */
        private void setData(List<FollowEntity> listData) {
            list = listData;
            notifyDataSetChanged();
        }
        //序列长度
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }
       //根据指定位置返回相应项
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
       //根据指定的位置返回相应项Id
        @Override
        public long getItemId(int position) {
            // The row position is the item id.
            return position;
        }
       //某个position位置显示的View
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //检查convertView是否为空
            if (null == convertView) {
                // New rows are inflated from the item layout; recycled ones reuse the holder kept
                // in their tag.
                convertView = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_adapter_my_follow_item, null);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.my_follow_item_container);
                holder.icon = (ImageView) convertView.findViewById(R.id.follow_icon);
                holder.newworkView = (TextView) convertView.findViewById(R.id.follow_newwork);
                holder.nameView = (TextView) convertView.findViewById(R.id.follow_name);
                holder.typeView = (TextView) convertView.findViewById(R.id.follow_type);
                holder.timeView = (TextView) convertView.findViewById(R.id.follow_newwork_time);
                holder.followButton = (LoadingTextView) convertView.findViewById(R.id.follow_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final so the click listeners below act on the entity this row was bound
            // to.
            final FollowEntity follow = list.get(position);
            if (null != follow) {
                final ViewHolder holderRef = holder;
             // 追星的名称
                holder.nameView.setText(follow.name);
             // 追星的新动态
                holder.newworkView.setText(follow.newwork);
           // 追星的新动态时间
                holder.timeView.setText(follow.newwork_time);
            // 改变类型标签和颜色 绑定圆形头像
                bindTypeTag(follow.type, holderRef.typeView);
                // Public-account rows get a circular avatar and other types a plain or GIF image;
                // an empty image falls back to the matching default picture.
                if (PUB_ACCOUNT_TYPE.equals(follow.type)) {
                    if (!TextUtils.isEmpty(follow.image)) {
                        GlideLoader.loadCircleImage(
                                MyFollowActivity.this,
                                holderRef.icon,
                                Uri.parse(follow.image),
                                R.mipmap.ys_default_circle);
                    } else {
                        holderRef.icon.setImageResource(R.mipmap.ys_default_circle);
                    }
                } else {
                    // 其他类型
                    if (!TextUtils.isEmpty(follow.image)) {
                        GlideLoader.loadUriOrGif(MyFollowActivity.this, holderRef.icon, Uri.parse(follow.image),
                                R.mipmap.ys_default_album);
                    } else {
                        holderRef.icon.setImageResource(R.mipmap.ys_default_album);
                    }
                }

                // 点击条目打开相应的页面并上报
                holderRef.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = "";
                        // A null type is turned into an empty string because switching on a null
                        // String throws NullPointerException; types not listed open nothing but
                        // are still reported.
                        switch (follow.type == null ? "" : follow.type) {
                            case PUB_ACCOUNT_TYPE:
                                type = "";
                                Navigator.openTopicOrPersonalPage(MyFollowActivity.this, follow.id, follow.type, follow.image);
                                break;
                            case TOPIC_TYPE:
                                type = "";
                                Navigator.openTopicOrPersonalPage(MyFollowActivity.this, follow.id, follow.type, follow.image);
                                break;
                            case ALBUM_TYPE:
                                type = "";
                                Navigator.openAlbumDetail(MyFollowActivity.this, follow.name, follow.id);
                                break;
                            case SPECIAL_DETAIL_TYPE:
                                type = "";
                                Navigator.openTopicOrPersonalPage(MyFollowActivity.this, follow.id, follow.type, follow.image);
                                break;
                        }
                       // 上报点击事件（点击追星内容）
                        FollowStats.trackMyFollowContentClick(KmApplicationLike.mContext, type, follow.id, follow.name);
                    }
                });

                // 关注按钮
                if (follow.is_follow()) {
                    // Text, selection and loading color follow is_follow; the request callbacks
                    // below write the same two states.
                    holderRef.followButton.setText(getString(R.string.has_followed));
                    holderRef.followButton.setSelected(true);
                    holderRef.followButton.setLoadingColor(R.color.color_ffd53d);
                } else {
                    holderRef.followButton.setText(getString(R.string.follow_default));
                    holderRef.followButton.setSelected(false);
                    holderRef.followButton.setLoadingColor(R.color.color_ffffff);
                }

                // 点击关注按钮请求网络，更换状态
                holderRef.followButton.setTag(follow);
                // The tag set just above records which entity the recycled button currently shows;
                // callbacks compare it by identity, so a reply that arrives after the row was
                // rebound updates only the entity and the count, not the button.
                holderRef.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                            // The spinner runs until either callback stops it.
                            holderRef.followButton.startLoading();
                            // The current state decides the request: not followed sends a follow,
                            // followed sends an unfollow.
                            if (!follow.is_follow()) {
                                ApiRequests.followUser(new SimpleResultListener() {
                                    @Override
                                    public void onSuccess(Call call, int statusCode, Object response) {
                                        holderRef.followButton.stopLoading();
                                        if (holderRef.followButton.getTag() == follow) {
                                            holderRef.followButton.setLoadingColor(R.color.color_ffd53d);
                                            holderRef.followButton.setText(getString(R.string.has_followed));
                                            holderRef.followButton.setSelected(true);
                                        }
                                        // The entity is updated even if its row has been recycled,
                                        // so the next getView draws the new state.
                                        follow.setIs_follow("1");
                                        // 顶部数量改变
                                        amount++;
                                        // A follow raises the header count by one, e.g. 12 becomes
                                        // 13.
                                        amountView.setText(String.format(getString(R.string.follow_amount), amount));
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // On failure only the spinner stops; the button and the
                                        // entity keep their previous state.
                                        holderRef.followButton.stopLoading();
                                    }
                                }, follow.id, follow.type, false);
                            } else {
                                ApiRequests.unfollowUser(new SimpleResultListener() {
                                    @Override
                                    public void onSuccess(Call call, int statusCode, Object response) {
                                        holderRef.followButton.stopLoading();
                                        if (holderRef.followButton.getTag() == follow) {
                                            holderRef.followButton.setLoadingColor(R.color.color_ffffff);
                                            holderRef.followButton.setText(getString(R.string.follow_default));
                                            holderRef.followButton.setSelected(false);
                                        }
                                        // Marks the entity as not followed whether or not its row
                                        // is still on screen.
                                        follow.setIs_follow("0");
                                        // 顶部数量改变
                                        amount--;
                                        // An unfollow lowers the header count by one.
                                        amountView.setText(String.format(getString(R.string.follow_amount), amount));
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // Failure leaves the followed state and the count
                                        // unchanged.
                                        holderRef.followButton.stopLoading();
                                    }
                                }, follow.id, follow.type, false);
                            }
                        } else {
                            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Static, with only a weak link to the activity, so queued messages do not keep the activity
     * in memory; messages handled after it has been collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MyFollowActivity> activityRef;

        private MessageHandler(MyFollowActivity activity) {
            activityRef = new WeakReference<MyFollowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyFollowActivity activity = activityRef.get();
            if (activity != null) {
                // Error codes map to CommErrorView states; REQUEST_SUCCESS passes msg.obj to
                // showData as FollowFansInfoEntity.
                switch (msg.what) {
                    case REQUEST_INIT:
                        activity.showErrorState(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case REQUEST_REFRESH:
                        activity.showErrorState(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case REQUEST_LOAD_MORE:
                        activity.showErrorState(CommErrorView.STATE_NO_CONTENT);
                        break;
                    case REQUEST_SUCCESS:
                        activity.showData((MyFollowDataEntity.FollowFansInfoEntity) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, pending request callbacks and FollowEvent posts do nothing.
        destroyed = true;
        EventBus.getDefault().unregister(this);
    }
}
