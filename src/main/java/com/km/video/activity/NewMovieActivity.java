/*
 * Shows the newest-movies ranking page with two tabs, hot (sort type "0") and coming soon ("1"),
 * above a list of movies that can be jumped through with a position dialog. onCreate and
 * onNewIntent both read the topic id from the intent, rebuild the views and the adapter, then call
 * loadData, which requests the topic for the current sortType. The request callback builds
 * locateList from the returned entries and posts the result to MovieHandler, which calls showData
 * or showErrorView. Tab switches and retries re-enter loadData, and the loading flag blocks tab
 * switches while a request is in flight.
 */
package com.km.video.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.SpecialTopicAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.api.VideoApi2;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.LocateEntity;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.XListView;
import com.km.video.widget.special.LocateDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

/**
 * 影视频道———《最新电影》的榜单
 */

public class NewMovieActivity extends BaseActivity implements View.OnClickListener,
        MainEntityActionListener, CommErrorView.OnRetryListener {

    /**
     * Message codes for MovieHandler: the request callbacks post these so the list or the error
     * view is updated in handleMessage instead of inside the callback.
     */
    private static final int MSG_LOAD_FAILED = 0;
    private static final int MSG_NO_NETWORK = 1;
    private static final int MSG_DATA_LOADED = 2;
    /**
     * Created with the activity; it holds the activity only weakly, so a message still queued
     * after the page is gone is dropped.
     */
    private MovieHandler handler = new MovieHandler(this);

    /**
     * 顶部标题栏
     */
    private CommTitle titleBar;

    /**
     * 热门 tab 布局
     */
    private RelativeLayout hotShowingLayout;

    /**
     * 即将上映 tab 布局
     */
    private RelativeLayout comingLayout;

    /**
     * 热门 tab 文字
     */
    private TextView hotShowingText;

    /**
     * 即将上映 tab 文字
     */
    private TextView comingText;

    /**
     * 影片列表
     */
    private XListView listView;

    /**
     * 加载图
     */
    private CommLoading loadingView;

    /**
     * 错误提示（无网络，数据为空，网络/服务器异常）
     */
    private CommErrorView errorView;

    /**
     * 标题
     */
    private String title;

    /**
     * 回到顶部按钮
     */
    private ImageView backTopButton;

    /**
     * 数据列表
     */
    private ArrayList<MainEntity> movieList;

    /**
     * 定位列表
     */
    private ArrayList<LocateEntity> locateList;

    /**
     * 电影列表适配器
     */
    private SpecialTopicAdapter adapter;

    /**
     * 定位窗口
     */
    private LocateDialogFragment locateDialog;

    /**
     * 当前专题ID
     */
    private String specialId;

    /**
     * 排序类型（"0"：热门，"1"：即将）
     */
    private String sortType = "0";

    /**
     * 热门 tab 下划线
     */
    private View hotShowingUnderline;

    /**
     * 即将上映 tab 下划线
     */
    private View comingUnderline;

    /**
     * 当前电影的总数
     */
    private int totalNum;

    /**
     * 是否正在加载数据
     */
    private boolean loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header height is the 48dp title bar plus the status bar on API 19 and up, e.g. 48dp at
        // density 3 gives 144px, plus the status bar height.
        int height = ScreenUtils.dpToPx(this, 48);
        if (ImmersiveUtils.isApiAtLeast19()) {
            height += ImmersiveUtils.getStatusBarHeight(this);
        }
        ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_new_movie,
                R.mipmap.ys_detail_default_bg, height);
        // Order matters: specialId must be parsed before loadData, and initViews must run before
        // initAdapter, which attaches the adapter to listView.
        parseIntent();
        initViews();
        initAdapter();
        loadData();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so parseIntent reads the new topic id, then the page is
        // rebuilt with fresh lists and adapter as in onCreate.
        setIntent(intent);
        parseIntent();
        initViews();
        initAdapter();
        loadData();
    }

    private void initViews() {
        // 顶部标题栏
        titleBar = findViewById(R.id.title);
        titleBar.setBackImg(R.mipmap.ys_ic_nav_back_light);
        titleBar.setTitleBackgroudDrawable(R.drawable.translate);
        title = "最新电影";
        titleBar.setTitle(title);
        titleBar.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.setRightImageResource(R.mipmap.ys_new_movie_nav_menu);
        titleBar.showRightBtn();


        // 顶部 tab 状态
        hotShowingLayout = findViewById(R.id.rl_hot_showing);
        hotShowingText = findViewById(R.id.tv_hot_showing);
        hotShowingUnderline = findViewById(R.id.hot_showing_under_line);
        comingLayout = findViewById(R.id.rl_coming);
        comingText = findViewById(R.id.tv_coming);
        comingUnderline = findViewById(R.id.coming_under_line);
        // Starts on the hot tab, matching the initial sortType of "0".
        updateTabState(true);


        // 回到顶部的按钮
        backTopButton = findViewById(R.id.fast_back_top);
        listView = findViewById(R.id.listview);
        // Pull refresh and load-more are off because each tab is loaded in one request.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setFooterShow(false);
        loadingView = findViewById(R.id.common_loading);
        loadingView.show();
        errorView = findViewById(R.id.common_error);

        bindListeners();
    }

    private void bindListeners() {
        // 标题栏的返回按钮
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题栏的选择按钮
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no locate entries (nothing loaded yet, or the last load failed), no dialog
                // opens and only a failure event is tracked.
                if (locateList.size() > 0) {
                    // The dialog is cached with the totalNum, sortType and locateList it was built
                    // with; switchTab clears it so the next open rebuilds it for the new tab.
                    if (locateDialog == null) {
                        locateDialog = LocateDialogFragment.newInstance(totalNum, sortType, locateList);
                    }
                    if (!locateDialog.isAdded()) {
                        locateDialog.show(getSupportFragmentManager(), "KmLocateFragment");
                    }

                    // The listener is set on every open; a selected row closes the dialog and
                    // jumps to that list position.
                    locateDialog.setListener(new LocateDialogFragment.OnPositionSelectListener() {
                        @Override
                        public void onPositionSelected(int position) {
                            locateDialog.dismissAllowingStateLoss();
                            scrollToPosition(position);
                        }
                    });
                    SpecialStats.trackNewMovieTopSelectSuccess(KmApplicationLike.mContext);
                } else {
                    SpecialStats.trackNewMovieTopSelectFailure(KmApplicationLike.mContext);
                }
            }
        });

        hotShowingLayout.setOnClickListener(this);
        comingLayout.setOnClickListener(this);

        // 错误提示视图，重试回调
        errorView.setOnRetryListener(this);

        // 列表滚动
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    EventTracker.flushEvents();
                }
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 半透明
                    if (backTopButton != null) {
                        backTopButton.setAlpha(0.5f);
                    }
                } else {
                    // 不透明
                    if (backTopButton != null) {
                        backTopButton.setAlpha(0.9f);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // cPos is the adapter index of the playing row and position is the first visible
                // adapter index after headers. Example: firstVisibleItem 3 with 1 header and 5
                // visible rows gives rows 2..6 on screen, so cPos 8 pauses the player.
                int cPos = com.km.video.player.helper.VideoPlayerHelper.getInstance().getCurPos();
                int position = firstVisibleItem - listView.getHeaderViewsCount();
                if (position >= 0 && (cPos < position || cPos > (position + visibleItemCount - 1))) { // 正在播放的条目滑出可见区域时暂停
                    com.km.video.player.helper.VideoPlayerHelper.getInstance()
                            .pauseByVid(NewMovieActivity.this.getClass().getSimpleName());
                }

                // The back-to-top button shows only once past the seventh row and while listView
                // reports isPullingDown; otherwise it is hidden.
                if ((firstVisibleItem > 6) && listView.isPullingDown) {
                    if (backTopButton != null) {
                        backTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backTopButton != null) {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop();
            }
        });
    }

    /**
     * 回到顶部
     */
    private void scrollToTop() {
        if (listView != null) {
            // A zero-distance smooth scroll stops any running fling so it cannot move the list
            // again after setSelection.
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(getClass().getSimpleName());
        }
    }

    /**
     * 定位指定的位置
     */
    private void scrollToPosition(int position) {
        if (listView != null && position >= 0) {
            // List positions include header views, so the header count is added to the adapter
            // index coming from the locate dialog.
            listView.setSelection(listView.getHeaderViewsCount() + position);
            // The jump may move the playing row off screen, so the player is paused with the same
            // page key used elsewhere.
            VideoPlayerHelper.getInstance().pauseByVid(getClass().getSimpleName());
        }
    }

    /**
     * 专题列表的UI数据适配
     */
    private void initAdapter() {
        // Lists are recreated here, so onNewIntent starts from empty movie and locate lists.
        movieList = new ArrayList<>();
        locateList = new ArrayList<>();
        adapter = new SpecialTopicAdapter(NewMovieActivity.this);
        adapter.setCategory(title);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 解析专题Intent
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A data URI takes precedence: its "id" query parameter is used, and the "special_id"
            // extra is read only when there is no URI.
            Uri uri = intent.getData();
            if (uri != null) {
                specialId = uri.getQueryParameter("id");
            } else {
                specialId = intent.getStringExtra("special_id");
            }
        }
    }

    /**
     * 加载电影分类下的数据
     */
    private void loadData() {
        // Without a network no request is made; the handler message swaps the loading view for the
        // no-network error.
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            loading = true;
            VideoApi2.getTopicByLimit(specialId, sortType,
                    new SimpleResultListener() {
                        @Override
                        public void onSuccess(Call call, int statusCode, Object t) {
                            loading = false;
                            MainData mainData = (MainData) t;
                            // Only status "200" with a non-null info block counts as loaded; any
                            // other result shows the load-failed error.
                            if (mainData != null && "200".equals(mainData.getStatus())) {
                                if (mainData.getInfo() != null) {
                                    handler.obtainMessage(MSG_DATA_LOADED, mainData.getInfo()).sendToTarget();
                                } else {
                                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_LOAD_FAILED);
                            }
                        }

                        @Override
                        public Object transform(Call call, int responseCode, Object object) {
                            // Builds the locate entries from the response, one per movie,
                            // appending to locateList, which is why switchTab clears it first.
                            MainData mainData = (MainData) object;
                            if (mainData != null && mainData.isSuccess()) {
                                MainData.InfoEntity data = mainData.getInfo();
                                if (data != null) {
                                    //定位列表数据
                                    if (data.list != null) {
                                        int size = data.list.size();
                                        List<MainEntity> entityList = data.list;
                                        // 即将上映需按上映时间排序
                                        if ("1".equals(sortType)) {
                                            Collections.sort(entityList, new Comparator<Object>() {
                                                @Override
                                                public int compare(Object lhs, Object rhs) {
                                                    return compareShowTime((MainEntity) lhs, (MainEntity) rhs);
                                                }

                                                public int compareShowTime(MainEntity object1, MainEntity object2) {
                                                    // Show times are compared as long values, so earlier
                                                    // release means a smaller key.
                                                    return Long.valueOf(object1.getShow_time()).compareTo(Long.valueOf(object2.getShow_time()));
                                                }
                                            });
                                        }

                                        // Each locate entry stores its index i, which
                                        // scrollToPosition later turns into a list row.
                                        for (int i = 0; i < size; i++) {
                                            MainEntity star = entityList.get(i);
                                            LocateEntity locate = new LocateEntity();
                                            locate.position = i;
                                            locate.title = star.getTitle();
                                            locate.time = star.getShow_time();
                                            locate.pv7 = star.getPv7();
                                            locateList.add(locate);
                                        }
                                    }
                                }
                            }
                            return super.transform(call, responseCode, object);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Network or parse failures end the load and show the load-failed
                            // state directly.
                            loading = false;
                            showErrorView(CommErrorView.STATE_LOAD_FAILED);
                        }
                    }
            );
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            handler.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }

    /**
     * 显示电影列表
     */
    private void showData(MainData.InfoEntity data) {
        loadingView.hide();
        // A null info block leaves the loading view hidden and changes nothing else.
        if (data != null) {
            // The previous tab's movies are dropped before the new ones are copied in.
            movieList.clear();
            if (data.list != null) {
                movieList.addAll(data.list);
            }
            // 总数
            totalNum = data.total_num;
            if (movieList.size() == 0) {
                // 若剩下的数据列表为空，则显示错误提示局面
                showErrorView(CommErrorView.STATE_NO_CONTENT);
            } else {
                //即将上映按上映时间排序
                if ("1".equals(sortType)) {
                    // The same ascending show-time order as in transform, so list rows line up
                    // with the locate positions.
                    Collections.sort(movieList, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareShowTime((MainEntity) lhs, (MainEntity) rhs);
                        }

                        public int compareShowTime(MainEntity object1, MainEntity object2) {
                            return Long.valueOf(object1.getShow_time()).compareTo(Long.valueOf(object2.getShow_time()));
                        }
                    });
                }
                // After refreshing, the list jumps to its first row so a new tab does not open
                // mid-list.
                adapter.refreshItems(movieList);
                // 滚动到顶部
                listView.setSelection(0);
            }
        }
    }

    /**
     * 显示错误提示
     */
    private void showErrorView(int showState) {
        loadingView.hide();
        errorView.showState(showState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In portrait back closes the page; in landscape it first switches to portrait and
            // reports the key as not handled.
            if (OrientationUtils.isPortrait(this)) {
                finish();
                return true;
            }
            OrientationUtils.switchToPortrait(NewMovieActivity.this);// 切换为竖屏
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayerHelper.getInstance().resume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerHelper.getInstance().stopPlayer(this);
    }

    @Override
    public void finish() {
        // Lets the player helper leave this page before the activity finishes.
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 释放当前页面的视频控件
        EventBus.getDefault().post(new ReleaseItemEvent(this.getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        errorView.hide();
        loadingView.show();
        loadData();
    }

    @Override
    public void onPlay(MainEntity item) {

    }

    @Override
    public void onCollect(MainEntity item) {

    }

    @Override
    public void onDownload(MainEntity item) {

    }

    @Override
    public void onClick(View view) {
        // A tap on the already-selected tab, or any tab tap while loading is true, is ignored, so
        // at most one tab request runs at a time.
        switch (view.getId()) {
            case R.id.rl_hot_showing:
                //热门
                if (!hotShowingText.isSelected() && !loading) {
                    switchTab(true);
                }
                break;
            case R.id.rl_coming:
                //即将上映
                if (!comingText.isSelected() && !loading) {
                    switchTab(false);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 根据标签切换获取不同类型的数据列表
     */
    private void switchTab(boolean isHotShowing) {
        // sortType is the value sent with the request: "0" for hot, "1" for coming soon.
        if (isHotShowing) {
            sortType = "0";
        } else {
            sortType = "1";
        }
        // Drops the cached dialog so it is rebuilt with the new tab's totalNum, sortType and
        // entries.
        locateDialog = null;
        updateTabState(isHotShowing);
        VideoPlayerHelper.getInstance().pauseByVid(getClass().getSimpleName());
        loadingView.show();
        // Cleared before the reload because the request callback appends locate entries rather
        // than replacing them.
        locateList.clear();
        loadData();
    }

    /**
     * 根据标签的选中状态，更新标签样式
     */
    private void updateTabState(boolean isHotShowing) {
        // Selected state and fake bold on the two labels are always set opposite to each other.
        hotShowingText.setSelected(isHotShowing);
        hotShowingText.getPaint().setFakeBoldText(isHotShowing);
        comingText.setSelected(!isHotShowing);
        comingText.getPaint().setFakeBoldText(!isHotShowing);
        // visible
        if (isHotShowing) {
            hotShowingUnderline.setVisibility(View.VISIBLE);
            comingUnderline.setVisibility(View.GONE);
        } else {
            hotShowingUnderline.setVisibility(View.GONE);
            comingUnderline.setVisibility(View.VISIBLE);
        }
    }

    private static class MovieHandler extends Handler {

        private WeakReference<NewMovieActivity> activityRef;

        /**
         * A weak reference keeps queued messages from holding the activity alive.
         */
        private MovieHandler(NewMovieActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewMovieActivity activity = activityRef.get();
            // If the activity has been collected, the message is dropped.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_FAILED:
                        activity.showErrorView(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case MSG_NO_NETWORK:
                        activity.showErrorView(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case MSG_DATA_LOADED:
                        // Data messages carry the response's info block as the message object, set
                        // in loadData's onSuccess.
                        activity.showData((MainData.InfoEntity) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
