/*
 * Shows a special-topic page: a collapsing header with logo, title, intro, share button and
 * optional tab bar above a paged list fetched with VideoApi2.getTopicList. Each network result is
 * posted through SpecialTopicHandler to handleData. On page 1 handleData fills the header via
 * updateNav, then hands the items to onListLoaded (request types 1 and 5) or appendList (type 2).
 * pageIndex, requestType, actEntity and fromEvent are shared state that onCreate, onNewIntent,
 * onRetry, onLoadMore and a SpecialTopicEvent set before calling loadData. The list hooks are
 * empty here and public, so subclasses can supply them.
 */
package com.km.video.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.ShareResultListener;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.NavEntity;
import com.km.video.entity.special.TabEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.eventbus.SpecialTopicEvent;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ShareManager;
import com.km.video.statistic.SpecialStats;
import com.km.video.api.VideoApi2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.ListTitleBarLayout;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.XListView;
import com.km.video.widget.special.KmSpecialTopicTabView;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function 专题标签
 */
public class SpecialTopicActivity extends BaseActivity implements CommErrorView.OnRetryListener,
        XListView.IXAlphaListener, XListView.XListViewListener, ListTitleBarLayout.TitleClickListener {

    /**
     * Message codes read by SpecialTopicHandler.handleMessage; MSG_DATA carries a
     * MainData.InfoEntity in msg.obj.
     */
    private static final int MSG_EMPTY = 0x00;//空数据消息
    private static final int MSG_REFRESH = 0x01;//空数据消息
    private static final int MSG_DATA = 0x02;//数据消息

    protected XListView listView;

    private KmStickHeaderLayout stickHeaderLayout;
    private KmSpecialTopicTabView tabView;
    private View spaceView;
    private RelativeLayout statusView;//策划头的偏移高度
    protected CommLoading loadingView;
    protected CommErrorView errorView;

    /**
     * 1 means first load, new intent or tab event; 2 means load more; 5 means retry. handleData
     * switches on this field to replace or append.
     */
    private int requestType = 1;//请求类型
    /**
     * Page sent with the next request. It is reset to 1 for fresh loads and advanced in handleData
     * only while below totalPage, so it already names the next page when onLoadMore runs.
     */
    protected int pageIndex = 1;
    /**
     * Taken only from the page-1 response and compared against pageIndex after every page.
     */
    private int totalPage;

    /**
     * Replaced by each response's list rather than accumulated; appending is left to appendList.
     */
    private ArrayList<MainEntity> dataList;
    private ArrayList<TabEntity> navList;
    protected String specialId;
    private NavEntity navEntity;
    protected String specialTitle;

    private TextView headerTitle;
    private TextView headerBrief;
    private boolean hasMore;

    private ImageView backToTopView;//返回顶部
    private ImageView backView = null;//返回按钮
    private TextView titleText = null;//标题
    private ImageView shareView = null;//分享按钮
    private LoadingTextView followView = null;//关注按钮 专题暂时没有关注
    /**
     * lastClickTime and previousClickTime hold the last two title taps for double-tap detection.
     */
    private long lastClickTime;
    private long previousClickTime;

    /**
     * Filter sent with every request; a SpecialTopicEvent replaces it, and onRetry and onLoadMore
     * reuse it.
     */
    private TabEntity.ActEntity actEntity;

    private String shareUrl = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImage = "";//分享的图片路径

    private ShareResultListener shareHelper;

    /**
     * True while loads come from a tab event, so handleData skips updateNav and keeps the current
     * header and tabs. Only onNewIntent and onDestroy clear it.
     */
    private boolean fromEvent;

    /**
     * Created during construction, so it is bound to the constructing thread's looper and
     * handleData runs there.
     */
    private SpecialTopicHandler handler = new SpecialTopicHandler(this);
    private boolean wasPlayingOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header image area is 150dp tall; when ImmersiveUtils.isApiAtLeast19() is true, the
        // status bar height is added so the header reaches under the status bar.
        ImmersiveUtils.setImmersiveView(this,
                R.layout.ys_activity_special_topic_base, R.mipmap.ys_special_topic_default,
                ImmersiveUtils.isApiAtLeast19() ? ScreenUtils.dpToPx(this,
                        150) + ImmersiveUtils.getStatusBarHeight(this) : ScreenUtils
                        .dpToPx(this, 150));
        // Registration lets onEventMainThread receive SpecialTopicEvent; it is undone in
        // onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Order matters: views and lists must exist and specialId must be parsed before loadData
        // uses them.
        initViews();
        initLists();
        parseIntent();
        initData();
        // 请求列表数据
        this.actEntity = new TabEntity.ActEntity();
        loadData(this.requestType, this.actEntity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that parseIntent reads the new topic id and not the old
        // one.
        setIntent(intent);
        // Paging state and fromEvent are reset so the new topic starts at page 1 and its header is
        // rebuilt.
        pageIndex = 1;
        requestType = 1;
        fromEvent = false;
        initViews();
        initLists();
        parseIntent();
        initData();
        // 请求列表数据
        this.actEntity = new TabEntity.ActEntity();
        loadData(this.requestType, this.actEntity);
    }

    private void initViews() {
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerBrief = (TextView) findViewById(R.id.header_brief);
        tabView = (KmSpecialTopicTabView) findViewById(R.id.tab_view);
        spaceView = findViewById(R.id.special_space_view);
        statusView = (RelativeLayout) findViewById(R.id.special_status_view);
        loadingView = (CommLoading) findViewById(R.id.base_special_topic_commloading);
        errorView = (CommErrorView) findViewById(R.id.base_special_topic_commerror);
        titleText = (TextView) findViewById(R.id.comm_title_txt);
        backView = (ImageView) findViewById(R.id.comm_title_back);
        shareView = (ImageView) findViewById(R.id.comm_title_share);
        followView = (LoadingTextView) findViewById(R.id.comm_title_follow);
        backToTopView = (ImageView) findViewById(R.id.ys_back_top);
        listView = (XListView) findViewById(R.id.ys_listview);
        stickHeaderLayout = (KmStickHeaderLayout) findViewById(R.id.stick_view);
        // The sticky header tracks listView's scroll, which drives the header collapse and the
        // title fade below.
        stickHeaderLayout.getHelper().setScrollableView(listView);
        listView.setXListViewListener(this);
        // Pull-to-refresh is off and load-more is on; the footer stays hidden until handleData
        // knows whether more pages exist.
        listView.setPullRefreshEnable(false);// 禁止下拉刷新
        listView.setPullLoadEnable(true);// 允许上拉加载更多
        listView.setFooterShow(false);
        listView.setAlphaEnable(true);//设置标题渐变
        listView.setIXAlphaListener(this);

        initListeners();
    }

    private void initListeners() {
        errorView.setOnRetryListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Queued tracking events are flushed each time scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    EventTracker.flushEvents();
                }
                // The back-to-top button is dimmed to 0.5 while moving and restored to 0.9 when
                // idle.
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (null != backToTopView) {
                        backToTopView.setAlpha(0.5f);
                    }
                } else {
                    if (null != backToTopView) {
                        backToTopView.setAlpha(0.9f);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 增加滚动时一些停止视频播放的逻辑
                int playPosition = VideoPlayerHelper.getInstance().getCurPos();
                // 这个是从屏幕位置算出来的position，不是从adapter中得到的position
                int scrollPosition = firstVisibleItem - listView.getHeaderViewsCount();
                // scrollPosition is the first visible adapter row with header views removed.
                // Example: firstVisibleItem 5, one header and 4 visible gives rows 4 to 7, so a
                // video at row 2 is paused. While a header is still visible, scrollPosition is
                // negative and the check is skipped.
                if (scrollPosition >= 0 && (playPosition < scrollPosition || playPosition > scrollPosition + visibleItemCount - 1)) {
                    // 如果播放位置不在可视区域内,停止播放
                    VideoPlayerHelper.getInstance().pauseByVid(SpecialTopicActivity.this.getClass().getSimpleName());
                }
                // 回到顶部
                if (firstVisibleItem > 6 && listView.isPullingDown) {
                    if (null != backToTopView) {
                        backToTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != backToTopView) {
                        backToTopView.setVisibility(View.GONE);
                    }
                }
            }
        });
        stickHeaderLayout.setOnScrollListener(new KmStickHeaderLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Title opacity follows the header collapse: currentY 150 of maxY 300 gives 0.5.
                // The guard keeps the value at or below 1.
                if (currentY <= maxY) {
                    double alpha = (double) currentY / maxY;
                    float alphaF = (float) alpha;
                    titleText.setAlpha(alphaF);
                    LogUtils.log("", "onScrollAlpha: " + alpha + " currentY: " + currentY + " maxY: " + maxY);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
                // The status strip's bottom margin shrinks as the header collapses: maxY 300 and
                // currentY 100 give 200, and a fully collapsed header gives 0.
                layoutParams.bottomMargin = maxY - currentY;
                statusView.setLayoutParams(layoutParams);

                if (tabView != null) {
                    tabView.dismissPopup();
                }
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two taps within 300 ms scroll to top, e.g. taps at 1000 and 1250 give 250. Both
                // times are then zeroed so a third quick tap does not fire again.
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                if ((lastClickTime - previousClickTime) < 300L) {
                    lastClickTime = 0L;
                    previousClickTime = 0L;
                    scrollToTop();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle gates the back, share and follow buttons against repeated taps.
                if (ClickThrottle.isClickAllowed()) {
                    onBackClick();
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    onShareClick();
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    onFollowClick();
                }
            }
        });
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * Resets both the sticky header and the list to the top, then pauses the video registered
     * under this class's simple name.
     */
    private void scrollToTop() {
        if (stickHeaderLayout != null && listView != null) {
            stickHeaderLayout.scrollBy(0, 0);
            stickHeaderLayout.scrollTo(0, 0);
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(this.getClass().getSimpleName());
        }
    }

    /**
     * Empty hook called after parseIntent in both onCreate and onNewIntent.
     */
    public void initData() {

    }

    /**
     * With a data Uri, the id comes from its query string; otherwise it comes from the special_id
     * extra. A null intent leaves specialId unchanged.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                specialId = data.getQueryParameter("");
            } else {
                specialId = intent.getStringExtra("special_id");
            }
        }
    }

    private void initLists() {
        dataList = new ArrayList<>();
        navList = new ArrayList<>();
    }


    /**
     * Records a visit through SpecialStats only when the title is non-empty; updateNav calls it
     * right after setting specialTitle.
     */
    private void reportPageView(String titleName) {
        if (!StringUtils.isEmptySequence(titleName)) {
            SpecialStats.trackSpecialVisit(KmApplicationLike.mContext, specialTitle);
        }
    }

    /**
     * 数据加载
     */
    private void loadData(int requestType, TabEntity.ActEntity actEntity) {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            errorView.hide();
            VideoApi2.getTopicList(pageIndex, specialId, actEntity, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object object) {
                    MainData data = (MainData) object;
                    // The status is compared as the string "200", not a number.
                    if (data != null && ("200").equals(data.getStatus())) {
                        if (data.getInfo() != null) {
                            // Posting rather than calling directly moves handleData onto the
                            // handler's looper, whatever thread delivers the callback.
                            handler.obtainMessage(MSG_DATA, data.getInfo()).sendToTarget();
                        } else {
                            if (isEmptyResultAllowed()) {
                                listView.stopRefresh(false);
                                listView.stopLoadMore();
                                listView.setFooterShow(false);
                                ToastUtils.showToast(KmApplicationLike.mContext, "");
                            } else {
                                handler.sendEmptyMessage(MSG_EMPTY);
                            }
                        }
                    } else {
                        if (isEmptyResultAllowed()) {
                            listView.stopRefresh(false);
                            listView.stopLoadMore();
                            listView.setFooterShow(false);
                            ToastUtils.showToast(KmApplicationLike.mContext, "");
                        } else {
                            handler.sendEmptyMessage(MSG_EMPTY);
                        }
                    }
                }

                @Override
                public void onError(final Call call, Exception error) {
                    // On request failure, loading and load-more stop and showStatus receives
                    // STATE_LOAD_FAILED; paging state is left as it was.
                    loadingView.hide();
                    listView.stopLoadMore();
                    listView.setFooterShow(false);
                    showStatus(CommErrorView.STATE_LOAD_FAILED);
                }
            });

        } else {
            listView.setFooterShow(false);
            listView.stopLoadMore();
            ToastUtils.showNoNetworkToast(this);
            // Offline fresh loads and retries clear the list and show the no-network state. An
            // offline load-more keeps the current list and only shows the toast.
            if (1 == requestType || 5 == requestType) {
                // 如果是刷新或重试，展示页面的空态。
                onListLoaded(new ArrayList<MainEntity>());
                loadingView.hide();
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
        }
    }

    /**
     * Loads the logo into the immersive header, showing defaultImageRes until it arrives.
     */
    private void launchPage(String url, final int defaultImageRes) {
        ImmersiveUtils.loadImmersiveImage(this, url, defaultImageRes, 20);
    }

    /**
     * Empty hook for error and empty states; handleData, onError and the handler call it.
     */
    public void showStatus(int typeNetError) {

    }

    /**
     * @return whether an empty result should only stop loading and show a toast
     */
    public boolean isEmptyResultAllowed() {
        return true;
    }

    /**
     * called when data is loaded
     *
     * @param dataList
     */
    public void onListLoaded(ArrayList<MainEntity> dataList) {
    }

    /**
     * Hook for page 2 and later; handleData calls it when requestType is 2.
     */
    public void appendList(ArrayList<MainEntity> dataList) {

    }

    /**
     * Hook run from onResume when playback should continue.
     */
    public void resumePlayback() {

    }

    /**
     * Page 1 stores totalPage and nav, updates the header unless fromEvent is set, and returns
     * early with STATE_NO_CONTENT on an empty list. A null list on a later page shows an error
     * toast and returns without advancing pageIndex, so the next load-more asks for the same page
     * again.
     */
    private void handleData(MainData.InfoEntity data) {
        if (data != null) {
            dataList = data.list;
            if (this.pageIndex == 1) {
                totalPage = data.total_page;
                navEntity = data.nav;

                if (!fromEvent) {
                    updateNav(navEntity);
                }

                // If the list was scrolled, the jump to row 0 and hiding the loader are posted
                // with zero delay, so they run after the current message.
                if (listView.getFirstVisiblePosition() > 0) {
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setSelection(0);
                            loadingView.hide();
                        }
                    }, 0L);
                } else {
                    loadingView.hide();
                }

                if (dataList == null || dataList.size() == 0) {
                    this.showStatus(CommErrorView.STATE_NO_CONTENT);
                    return;
                }
            } else {
                if (this.dataList == null) {
                    listView.stopRefresh(false);
                    listView.stopLoadMore();
                    listView.setFooterShow(false);
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources()
                            .getString(R.string.error_data));
                    return;
                }
            }

            // Example with totalPage 3: page 1 moves pageIndex to 2 and shows the footer, and page
            // 2 moves it to 3. Page 3 fails 3 < 3, so hasMore becomes false.
            if (this.pageIndex < totalPage) {
                this.hasMore = true;
                this.pageIndex++;
                listView.setFooterShow(true);
            } else {
                this.hasMore = false;
                listView.setFooterShow(false);
            }

            listView.stopLoadMore();
            listView.stopRefresh(true);
            switch (requestType) {
                case 1:
                case 5:
                    onListLoaded(this.dataList);
                    break;
                case 2:
                    appendList(this.dataList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the header from nav: logo, title, intro and tabs. The share button is shown only
     * when share_url is non-empty.
     */
    private void updateNav(NavEntity navEntity) {
        if (navEntity != null) {
            //更新logo
            if (!TextUtils.isEmpty(navEntity.logo)) {
                //设置logo
                this.launchPage(navEntity.logo, R.mipmap.ys_special_topic_default);
            }
            //更新标题
            this.specialTitle = navEntity.title;
            headerTitle.setText(specialTitle);
            titleText.setText(specialTitle);
            reportPageView(specialTitle);
            //更新介绍
            headerBrief.setText(navEntity.intro);
            // 更新分享链接
            shareUrl = navEntity.share_url;
            if (!TextUtils.isEmpty(shareUrl)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.GONE);
            }
            // 更新 tab
            navList = navEntity.nav_list;
            // With tabs, the spacer is hidden and the sticky layout gets no extra height. Without
            // tabs, the spacer's measured height is used, or 10dp if it has not been laid out yet.
            if (navList != null && navList.size() > 0) {
                tabView.setVisibility(View.VISIBLE);
                tabView.setSpecialName(this.specialTitle);
                tabView.setData(navList);
                spaceView.setVisibility(View.GONE);
                stickHeaderLayout.setExtraHeight(0);
            } else {
                tabView.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                stickHeaderLayout.setExtraHeight(spaceView.getHeight() > 0 ? spaceView.getHeight() : ScreenUtils.dpToPx(this, 10));
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * With more pages, the next page is requested as type 2. Otherwise load-more is turned off;
     * only initViews or a SpecialTopicEvent turns it back on.
     */
    @Override
    public void onLoadMore() {
        if (hasMore) {
            listView.setFooterShow(true);

            requestType = 2;
            loadData(this.requestType, this.actEntity);
        } else {
            listView.setFooterShow(false);
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.no_data));
        }
    }


    /**
     * Retry restarts at page 1 as type 5 and keeps the current actEntity, so the same tab filter
     * is requested again.
     */
    @Override
    public void onRetry() {
        pageIndex = 1;

        loadingView.show();
        requestType = 5;
        loadData(this.requestType, this.actEntity);
    }

    @Override
    public void onAlphaChanged(int alpha) {

    }

    /**
     * A tab choice pauses the list player and adopts the event's ActEntity, or a default one when
     * it has none. It then reloads from page 1 and sets fromEvent so the header and tabs are kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialTopicEvent specialTopicEvent) {
        pageIndex = 1;

        VideoPlayerHelper.getInstance().pauseListPlayer();

        fromEvent = true;
        if (specialTopicEvent.mActEntity != null) {
            actEntity = specialTopicEvent.mActEntity;
        } else {
            actEntity = new TabEntity.ActEntity();
        }

        pageIndex = 1;
        requestType = 1;
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        loadingView.show();
        loadData(requestType, actEntity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in portrait finishes the activity; in landscape it only switches to portrait. That
        // case and all other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (OrientationUtils.isPortrait(this)) {
                finish();
                return true;
            } else {
                OrientationUtils.switchToPortrait(this);
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // wasPlayingOnPause records whether VideoPlayerHelper reports this activity as its owner
        // when pausing.
        VideoPlayerHelper.getInstance().resume(this);
        if (VideoPlayerHelper.getInstance().isActivityOf(this)) {
            wasPlayingOnPause = true;
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerHelper.getInstance().stopPlayer(this);
        boolean isFromet = VideoPlayerHelper.getInstance().isFromOtherActivity(this);
        // resumePlayback runs only when this activity owned the player at pause and the helper
        // reports isFromOtherActivity.
        if (wasPlayingOnPause && isFromet) {
            resumePlayback();
        }
    }

    @Override
    public void finish() {
        // The player helper is told to exit for this activity before the activity finishes.
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        fromEvent = false;
        // ReleaseItemEvent is posted with this class's simple name before unregistering, so other
        // subscribers can free items tied to this page.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ReleaseItemEvent(getClass().getSimpleName()));
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reuses one lazily created ShareResultListener and shows a share panel anchored to
     * loadingView. The chosen platform's type selects the share: type 6 sends title plus URL as
     * text, type 7 sends content plus URL as text with media, and any other type sends a video
     * share. Without a share URL, only an error toast is shown.
     */
    private void share2() {
        if (null == shareHelper) {
            shareHelper = new ShareResultListener(this);
        }
        SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
        sharePopupWindow.showPanel(1);
        sharePopupWindow.showAtLocation(loadingView, Gravity.NO_GRAVITY, 0, 0);
        sharePopupWindow.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent content) {
                shareHelper.setShareInfo(content);
                String showText;
                if (navEntity != null) {
                    // When navEntity has no logo, a fixed launcher image is used instead.
                    shareImage = StringUtils.isEmptySequence(navEntity.logo) ? "http://img1.video.example/img/user_img/launcher.png" : navEntity.logo;
                    shareTitle = navEntity.title;
                    shareContent = "" + shareTitle + "";
                    if (!StringUtils.isEmptySequence(shareTitle)) {
                        showText = shareTitle;
                    } else {
                        showText = "";
                    }
                } else {
                    showText = "";
                }
                if (content.type == 7) {
                    shareContent = "" + shareContent;
                    shareTitle = "" + showText + "";
                } else {
                    shareTitle = "" + shareContent;
                    shareContent = "点击查看更多《" + showText + "";
                }
                content.targetUrl = shareUrl;

                ShareHelper.toSharePlatform(content);
                // The URL is read back from content after ShareHelper.toSharePlatform, so the
                // value checked is whatever targetUrl holds after that call.
                String url = content.targetUrl;
                if (!TextUtils.isEmpty(shareImage)) {
                    content.setImage(SpecialTopicActivity.this, shareImage, R.mipmap.ys_ic_launcher);
                }
                if (!TextUtils.isEmpty(url)) {
                    content.setVideoMedia(shareTitle, url, shareContent);
                    if (content.type == 6) {
                        content.shareText = shareTitle + "\n" + url;
                        ShareManager.createTextShare(
                                SpecialTopicActivity.this, content).setCallback(shareHelper)
                                .share();
                    } else if (content.type == 7) {
                        content.shareText = shareContent + url;
                        ShareManager.createTextMediaShare(
                                SpecialTopicActivity.this, content).setCallback(shareHelper)
                                .share();
                    } else {
                        ShareManager.createVideoShare(
                                SpecialTopicActivity.this, content).setCallback(shareHelper)
                                .share();
                    }
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext
                            .getResources().getString(R.string.share_error));
                }

            }

            @Override
            public void onCollectClick(ShareContent shareContent) {
                // The collect action copies the share URL to the clipboard instead of sharing,
                // with a failure toast when it is empty.
                shareContent.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(shareContent);
                String text = shareContent.targetUrl;
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(getApplicationContext(), "地址获取失败！");
                } else {
                    ClipboardUtil.copyToClipboard(getApplicationContext(), text);
                    ToastUtils.showToast(getApplicationContext(), "视频地址复制成功");
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        finish();
    }


    @Override
    public void onFollowClick() {

    }

    @Override
    public void onShareClick() {
        share2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows that go through another activity can
        // deliver their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, holding the activity only weakly, so queued messages do not keep it alive. Messages
     * that arrive after it has been collected are dropped.
     */
    private static class SpecialTopicHandler extends Handler {
        private WeakReference<SpecialTopicActivity> activityRef;

        private SpecialTopicHandler(SpecialTopicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpecialTopicActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_EMPTY:
                        activity.onListLoaded(new ArrayList<MainEntity>());
                        activity.showStatus(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case MSG_REFRESH:
                        activity.onListLoaded(new ArrayList<MainEntity>());
                        activity.showStatus(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case MSG_DATA:
                        activity.handleData((MainData.InfoEntity) msg.obj);
                        break;
                }
            }
        }
    }
}
