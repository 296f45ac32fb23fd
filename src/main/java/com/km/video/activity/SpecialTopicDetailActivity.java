/*
 * Shows the detail screen of one topic: a collapsible header describing the topic, a sort and
 * filter tab, and a paged list of items shown through a HeadlineAdapter. The topic id and type
 * come from the launching intent. loadData then asks VideoApi2 for the current page with the
 * chosen filter key and sort id, and InfoCallback routes the reply into onDataLoaded, the error
 * view or a toast. The page counter, totalPage and the filter fields are shared by the sort
 * callbacks, pull-to-refresh, load-more and retry, and each of these sets them before calling
 * loadData. Follow state, sharing, and releasing the video player on scroll and lifecycle changes
 * are handled alongside the list.
 */
package com.km.video.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.HeadlineAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.ShareResultListener;
import com.km.video.callback.StateListener;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.NavEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.GuidePopupHelper;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ShareManager;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.SpecialStats;
import com.km.video.statistic.StatisticReporter;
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
import com.km.video.widget.KmSortTabView;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.TopicDetailBriefPopup;
import com.km.video.widget.XListView;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's item action listener, the error view's retry listener, the sort tab's
 * listener and the list's refresh and load-more listener, so all of those callbacks land on this
 * one instance.
 */
public class SpecialTopicDetailActivity extends BaseActivity implements MainEntityActionListener, CommErrorView.OnRetryListener,
        KmSortTabView.SortTabListener, XListView.XListViewListener {

    /**
     * page is the next page to request. It starts at 1, is set back to 1 before every fresh load,
     * and onDataLoaded increments it after each non-empty reply. totalPage is read from a reply
     * that arrives while page is 1, and it is compared with page to decide whether more pages
     * exist.
     */
    private int page = 1, totalPage;
    private XListView listView;
    private HeadlineAdapter adapter;
    /**
     * sortId and filterKey are sent with every detail request. sortTitle and sortTotal are joined
     * into the left tab text. The share fields are filled when a share platform is picked.
     * sortTotal starts as null, so the first page-1 reply fills it from the reply's filter tab.
     */
    private String sortId = "", sortTitle = "", sortTotal, topicId, filterKey = "", topicType, shareUrl, shareImage, shareTitle, shareContent;
    /**
     * Mirrors the follow button's selected state and is passed to InteractionHelper.toggleFollow
     * as the current state.
     */
    private boolean followed;
    private CommLoading loadingView;
    private CommErrorView errorView;
    private ImageView backButton, shareButton, headerPost, headerPostTag, backTopButton, refreshButton, headerArrow;
    private LoadingTextView followButton;
    private KmSortTabView sortTabView;
    private RelativeLayout statusView, headerPostPoint, headerBriefLayout;
    private TextView titleText, headerPoint, headerTitle, headerActor, headerType, headerArea, headerShowTime, headerBoxOffice, headerBrief, headerCount;
    private ShareResultListener shareHandler;
    private KmStickHeaderLayout stickHeader;
    /**
     * Topic description from the last page-1 reply. It stays null until such a reply arrives,
     * which is why the statistics calls and the share text check it first.
     */
    private NavEntity navEntity;
    /**
     * Rebuilt by fillHeader's click listener on every tap of the brief area.
     */
    private TopicDetailBriefPopup briefPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before initAdapter and loadData, because both read topicId: the
        // adapter takes it as its parent id and the request sends it.
        parseIntent();

        ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_special_detail, R.mipmap.ys_detail_default_bg,
                ScreenUtils.dpToPx(this, 300));

        // Registration for FollowEvent starts here; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Order matters here: views are looked up before listeners are bound and before
        // initAdapter attaches the adapter to listView. loadData(1) is the initial full load,
        // which replaces the list content.
        initViews();
        bindListeners();
        initAdapter();
        loadData(1);
    }

    /**
     * Delivered on the main thread, so the follow button and the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Only events whose id equals this topic's id change the button and the adapter's follow
        // flag; events for other topics are ignored.
        if (event != null && event.getId().equals(topicId)) {
            updateFollowState(event.isFollow());
            if (adapter != null) {
                adapter.setShowFollow(event.isFollow());
            }
        }
    }

    /**
     * Reuses this screen for a new intent. The intent is replaced so that parseIntent reads the
     * new one, page goes back to 1, and a new adapter drops the old items before the first page is
     * requested. Listeners are not bound again: the layout is not re-inflated, so findViewById
     * returns the views already wired in onCreate. sortId, filterKey and sortTitle keep their
     * current values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent();
        page = 1;

        initViews();
        initAdapter();
        loadData(1);
    }

    /**
     * A data URI takes precedence over extras. When the intent carries a URI, its query parameters
     * supply the id and type and the extras are not read. With neither, topicId and topicType keep
     * whatever values they had.
     */
    private void parseIntent() {
        Uri iUri = getIntent().getData();
        if (iUri != null) {
            topicId = iUri.getQueryParameter("");
            topicType = iUri.getQueryParameter("type");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                topicId = bundle.getString("id");
                topicType = bundle.getString("type");
            }
        }
    }

    /**
     * Looks up every view and ties the sticky header to the list, both for scrolling and for
     * pull-to-refresh. Pull refresh and load more both start enabled, with the footer hidden until
     * onDataLoaded finds that more pages exist.
     */
    private void initViews() {
        sortTabView = (KmSortTabView) findViewById(R.id.special_topic_tab_view);
        sortTabView.setRightText(getString(R.string.from_hot));
        statusView = (RelativeLayout) findViewById(R.id.special_topic_status_view);
        loadingView = (CommLoading) findViewById(R.id.special_topic_commloading);
        errorView = (CommErrorView) findViewById(R.id.special_topic_commerror);

        titleText = (TextView) findViewById(R.id.special_topic_comm_title_txt);
        backButton = (ImageView) findViewById(R.id.special_topic_comm_title_back);
        shareButton = (ImageView) findViewById(R.id.special_topic_comm_title_share);
        followButton = (LoadingTextView) findViewById(R.id.special_topic_comm_title_follow);
        backTopButton = (ImageView) findViewById(R.id.special_topic_back_top);
        refreshButton = (ImageView) findViewById(R.id.special_topic_refresh);

        headerPost = (ImageView) findViewById(R.id.header_post);
        headerPostTag = (ImageView) findViewById(R.id.header_post_tag);
        headerPostPoint = (RelativeLayout) findViewById(R.id.header_post_point);
        headerPoint = (TextView) findViewById(R.id.header_point);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerActor = (TextView) findViewById(R.id.header_actor);
        headerType = (TextView) findViewById(R.id.header_type);
        headerArea = (TextView) findViewById(R.id.header_area);
        headerShowTime = (TextView) findViewById(R.id.header_show_time);
        headerBoxOffice = (TextView) findViewById(R.id.header_box_office);
        headerBriefLayout = (RelativeLayout) findViewById(R.id.header_brief_layout);
        headerBrief = (TextView) findViewById(R.id.header_brief);
        headerCount = (TextView) findViewById(R.id.header_count);
        headerArrow = (ImageView) findViewById(R.id.header_arrow);

        listView = (XListView) findViewById(R.id.special_topic_listview);
        stickHeader = (KmStickHeaderLayout) findViewById(R.id.special_topic_stick_view);

        stickHeader.getHelper().setScrollableView(listView);
        stickHeader.setXListViewToRefresh(listView);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        listView.setAlphaEnable(true);
    }

    private void bindListeners() {
        errorView.setOnRetryListener(this);
        sortTabView.setmSortTabViewListener(this);
        // Handles both kinds of list scroll event. State changes flush analytics and dim or
        // restore the floating buttons; position changes release the player when the playing item
        // leaves the screen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // flush pending events once scrolling has stopped
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    EventTracker.flushEvents();
                }

                // The floating buttons drop to 0.5 alpha while the list moves and return to 0.9
                // when it comes to rest.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (backTopButton != null) {
                        backTopButton.setAlpha(.5f);
                    }
                    if (refreshButton != null) {
                        refreshButton.setAlpha(.5f);
                    }
                } else {
                    if (backTopButton != null) {
                        backTopButton.setAlpha(.9f);
                    }
                    if (refreshButton != null) {
                        refreshButton.setAlpha(.9f);
                    }
                }

                // On a fling the sticky header is scrolled by its full maximum offset, so the list
                // itself carries the fling.
                if (stickHeader != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    stickHeader.scrollBy(0, stickHeader.getMaxY());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int curPlayingPos = VideoPlayerHelper.getInstance().getPlayingPosition();
                // Visible rows are turned into adapter positions by subtracting the header views.
                // Example: with one header, firstVisibleItem 5 and 4 visible rows, firstPos is 4
                // and lastPos is 7, so a player at position 2 is outside that range and is
                // released. While firstPos is negative a header row is still on screen and nothing
                // is released.
                int firstPos = firstVisibleItem - listView.getHeaderViewsCount();
                int lastPos = firstPos + visibleItemCount - 1;
                if (firstPos >= 0 && (curPlayingPos < firstPos || curPlayingPos > lastPos)) {
                    VideoPlayerHelper.getInstance().releasePlayer(SpecialTopicDetailActivity.this.getClass().getSimpleName());
                }

                // The back-to-top and refresh buttons appear only past the seventh row and while
                // the list's isPullingDown flag is set; in every other case both are hidden.
                if ((firstVisibleItem > 6) && listView.isPullingDown) {
                    if (backTopButton != null) {
                        backTopButton.setVisibility(View.VISIBLE);
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backTopButton != null) {
                        backTopButton.setVisibility(View.GONE);
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        stickHeader.setOnScrollListener(new KmStickHeaderLayout.OnScrollListener() {
            @Override
            public void onScroll(int y, int maxY) {
                // The title fades in as the header collapses. Its alpha is y divided by maxY, so y
                // 150 with maxY 300 gives 0.5. When y is beyond maxY, the alpha keeps its last
                // value.
                if (y <= maxY) {
                    titleText.setAlpha((float) ((double) y / maxY));
                }
                // The status view's bottom margin is maxY - y. It is therefore maxY with the
                // header fully open and 0 once y reaches maxY.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
                layoutParams.bottomMargin = maxY - y;
                statusView.setLayoutParams(layoutParams);

                // Any header movement closes the sort tab's popups so they are not left open while
                // the tab moves.
                if (sortTabView != null) {
                    sortTabView.dismissPopups();
                }
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle gates repeated taps; a tap it rejects does nothing.
                if (ClickThrottle.isClickAllowed()) {
                    finish();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    showShareDialog();
                    // The share visit is recorded as soon as the panel opens, before any platform
                    // is picked.
                    StatisticReporter.recordShareTopicVisit(KmApplicationLike.mContext);
                }
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    toggleFollow();
                }
            }
        });

        // Back-to-top only scrolls, while the refresh button also asks the list to refresh once it
        // has scrolled.
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(false);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(true);
            }
        });
    }

    // scroll to top
    private void scrollToTop(boolean isRefresh) {
        // Puts both the sticky header and the list back at their top positions and releases the
        // player. With isRefresh, the list's triggerRefresh is called when the network is up;
        // offline, a no-network toast is shown instead.
        if (stickHeader != null && listView != null) {
            stickHeader.scrollBy(0, 0);
            stickHeader.scrollTo(0, 0);
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().releasePlayer(SpecialTopicDetailActivity.this.getClass().getSimpleName());
        }
        if (isRefresh) {
            if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                listView.triggerRefresh();
            } else {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            }
        }
    }

    /**
     * Creates a fresh adapter on each call, so calling it again discards the items shown so far.
     * The adapter's parent id is the topicId current at that moment.
     */
    private void initAdapter() {
        adapter = new HeadlineAdapter(this, false);
        adapter.setParentId(topicId);
        listView.setAdapter(adapter);
    }

    /**
     * Copies the nav entity's fields into the header views. Empty text fields hide their view:
     * some use INVISIBLE, so they keep their space in the layout, and others use GONE. navEntity
     * must be non-null; InfoCallback calls this only after checking it.
     */
    private void fillHeader() {
        if (StringUtils.isEmptySequence(navEntity.title)) {
            headerTitle.setVisibility(View.INVISIBLE);
        } else {
            headerTitle.setText(navEntity.title);
        }
        // The logo feeds both the poster view and, through loadImage, the immersive background.
        if (!TextUtils.isEmpty(navEntity.logo)) {
            GlideLoader.loadImageOrGif(this, headerPost, Uri.parse(navEntity.logo));
        }
        loadImage(navEntity.logo);
        // Only the corner marks "new" and "hot" set an image. Any other non-empty value leaves the
        // tag view as it was.
        if (StringUtils.isEmptySequence(navEntity.corner_mark)) {
            headerPostTag.setVisibility(View.GONE);
        } else if (navEntity.corner_mark.equals("new")) {
            headerPostTag.setVisibility(View.VISIBLE);
            headerPostTag.setBackgroundResource(R.mipmap.ys_mark_new);
        } else if (navEntity.corner_mark.equals("hot")) {
            headerPostTag.setVisibility(View.VISIBLE);
            headerPostTag.setBackgroundResource(R.mipmap.ys_mark_hot);
        }
        // The point badge is made visible only when a point value exists.
        if (!StringUtils.isEmptySequence(navEntity.point)) {
            headerPostPoint.setVisibility(View.VISIBLE);
            headerPoint.setText(navEntity.point);
        }
        if (StringUtils.isEmptySequence(navEntity.actor)) {
            headerActor.setVisibility(View.GONE);
        } else {
            headerActor.setText(getString(R.string.actor) + navEntity.actor);
        }
        if (StringUtils.isEmptySequence(navEntity.type)) {
            headerType.setVisibility(View.GONE);
        } else {
            headerType.setText(getString(R.string.type) + navEntity.type);
        }
        if (StringUtils.isEmptySequence(navEntity.area)) {
            headerArea.setVisibility(View.INVISIBLE);
        } else {
            headerArea.setText(getString(R.string.area) + navEntity.area);
        }
        if (StringUtils.isEmptySequence(navEntity.upshow)) {
            headerShowTime.setVisibility(View.GONE);
        } else {
            headerShowTime.setText(getString(R.string.upshow) + navEntity.upshow);
        }
        if (StringUtils.isEmptySequence(navEntity.sales)) {
            headerBoxOffice.setVisibility(View.INVISIBLE);
        } else {
            headerBoxOffice.setText(getString(R.string.sales) + navEntity.sales);
        }

        if (StringUtils.isEmptySequence(navEntity.intro)) {
            headerBriefLayout.setVisibility(View.GONE);
        } else {
            // The same brief text goes to two views. headerCount is the one whose line count
            // decides whether the arrow shows.
            headerCount.setText(getString(R.string.brief_space) + navEntity.intro);
            headerBrief.setText(getString(R.string.brief_space) + navEntity.intro);

            // The line count is read in a posted runnable because a TextView reports its line
            // count only after layout. The arrow shows when the brief takes more than one line.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (headerCount.getLineCount() == 1) {
                        headerArrow.setVisibility(View.GONE);
                    } else {
                        headerArrow.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Each tap builds a new brief popup from the intro and title and records a detail-show
            // statistic.
            headerBriefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    briefPopup = new TopicDetailBriefPopup(SpecialTopicDetailActivity.this,
                            navEntity.intro, navEntity.title);
                    briefPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
                    SpecialStats.trackSpecialTopicDetailShow(SpecialTopicDetailActivity.this,
                            StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title);
                }
            });
        }
    }

    /**
     * loadType tells the reply how to use its items: 1 replaces the list, 2 appends a load-more
     * page, and 3 prepends a pull-refresh result. The request carries the current page, filterKey
     * and sortId, so callers set those before calling.
     */
    private void loadData(final int loadType) {
        if (NetworkUtils.isNetworkAvailable(SpecialTopicDetailActivity.this)) {
            errorView.hide();
            // The page is sent as a string. Each request gets its own InfoCallback, which
            // remembers the load type.
            VideoApi2.getTopicDetail(page + "", topicId, filterKey, sortId, new InfoCallback(loadType));
        } else {
            // Offline, every pending list indicator is stopped. Load-more only shows a toast;
            // other loads also hide the spinner and show the no-network state when nothing is
            // listed yet.
            listView.setFooterShow(false);
            listView.stopLoadMore();
            listView.stopRefresh(false);

            if (2 == loadType) {
                ToastUtils.showNoNetworkToast(SpecialTopicDetailActivity.this);
            } else {
                ToastUtils.showNoNetworkToast(SpecialTopicDetailActivity.this);
                loadingView.hide();
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);
                }
            }
        }
    }

    /**
     * Sets the immersive background from the URL, with a default placeholder. An empty URL leaves
     * the background unchanged.
     */
    protected void loadImage(String imageUrl) {
        if (!StringUtils.isEmptySequence(imageUrl)) {
            ImmersiveUtils.loadImmersiveImage(this, imageUrl, R.mipmap.ys_special_topic_default, 20);
        }
    }

    // follow
    private void toggleFollow() {
        // InteractionHelper gets the button, the topic id and type, and the current followed flag,
        // and it reports back through StateListener. onShow means the topic is now followed;
        // onHide and onRefresh mean it is not. Each path goes through updateFollowState, so
        // followed stays in step with the button.
        InteractionHelper.toggleFollow(this, new StateListener() {
            @Override
            public void onShow() {
                updateFollowState(true);
                // After a follow, the follow guide popup is shown.
                GuidePopupHelper.showFollowGuide(SpecialTopicDetailActivity.this);
                if (navEntity != null) {
                    SpecialStats.trackSpecialTopicDetailFollow(KmApplicationLike.mContext,
                            StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title);
                }
            }

            @Override
            public void onHide() {
                updateFollowState(false);
                if (navEntity != null) {
                    SpecialStats.trackSpecialTopicDetailUnfollow(KmApplicationLike.mContext,
                            StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title);
                }
            }

            @Override
            public void onRefresh() {
                updateFollowState(false);
            }
        }, followButton, topicId, topicType, followed);
    }

    /**
     * The single place that shows the button, sets its selected look and text, and stores the
     * flag. Callers rely on it to keep followed and the button in step.
     */
    private void updateFollowState(boolean follow) {
        followButton.setVisibility(View.VISIBLE);
        followButton.setSelected(follow);
        followButton.setText(follow ? getString(R.string.followed) : getString(R.string.add_follow));
        followButton.setLoadingColor(R.color.color_ffffff);
        followed = follow;
    }

    @Override
    public void onPlay(MainEntity mainEntity) {
    }

    /**
     * Records a play statistic tagged with the topic title and the item's event, using empty
     * strings for missing values. Nothing is recorded before a page-1 reply has set navEntity.
     */
    @Override
    public void onCollect(MainEntity mainEntity) {
        if (navEntity != null) {
            StatisticReporter.recordPersonalDetailPlay(this, getString(R.string.special_topic_detail),
                    StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title,
                    StringUtils.isEmptySequence(mainEntity.event) ? "" : mainEntity.event);
        }
    }

    @Override
    public void onDownload(MainEntity mainEntity) {

    }

    /**
     * Switches to hot ordering by clearing filterKey and reloading from page 1. Pull load is
     * turned back on because reaching the last page switches it off. Offline, only a toast is
     * shown and the current filter is kept.
     */
    @Override
    public void onHotSortSelected() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            page = 1;
            loadingView.show();
            filterKey = "";
            loadData(1);
            listView.setPullLoadEnable(true);
            if (navEntity != null) {
                SpecialStats.trackSpecialTopicDetailSort(this, StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title,
                        sortTabView.getRightText());
            }
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    /**
     * Works like the hot sort, but sets filterKey to "time".
     */
    @Override
    public void onTimeSortSelected() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            page = 1;
            loadingView.show();
            filterKey = "time";
            loadData(1);
            listView.setPullLoadEnable(true);
            if (navEntity != null) {
                SpecialStats.trackSpecialTopicDetailSort(this, StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title,
                        sortTabView.getRightText());
            }
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    /**
     * A filter tab entry changes sortId and the left tab label. A missing total becomes "0", so
     * the label shows 0 instead of null.
     */
    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity secTabEntity) {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            sortId = secTabEntity.id;
            sortTitle = secTabEntity.title;
            sortTotal = secTabEntity.total == null ? "0" : secTabEntity.total;
            page = 1;
            loadData(1);
            loadingView.show();
            listView.setPullLoadEnable(true);
            if (navEntity != null) {
                SpecialStats.trackSpecialTopicDetailFilter(this, StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title,
                        sortTitle);
            }
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    /**
     * page is incremented before the footer check, so afterwards it names the next page to fetch.
     * Example: with totalPage 3, once page 3 arrives page becomes 4; 4 > 3 hides the footer, and
     * the next onLoadMore stops there. Pull-refresh items are prepended 800 ms after the refresh
     * header is stopped. A full load replaces the items and jumps back to the first row.
     */
    private void onDataLoaded(final List<MainEntity> entities, final int loadType) {
        if (adapter != null) {
            page++;

            if (loadType == 2) {
                adapter.appendItems(entities);
            } else if (loadType == 3) {
                listView.stopRefresh(true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.prependItems(entities);
                    }
                }, 800);
            } else {
                adapter.refreshItems(entities);
                listView.setSelection(0);
            }
            if (page > totalPage) {
                listView.setFooterShow(false);
            } else {
                listView.setFooterShow(true);
            }
            loadingView.hide();
            listView.stopLoadMore();
        }
    }

    /**
     * The player follows the activity's visibility: it is paused here and resumed in onResume. Any
     * user-session loading dialog is dismissed in both.
     */
    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerHelper.getInstance().pausePlayer(this);
        UserSessionHelper.dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayerHelper.getInstance().resumePlayer(this);
        UserSessionHelper.dismissLoading();
    }

    /**
     * Releases the player before the activity finishes, whether finish comes from the back button,
     * the back key or any other caller.
     */
    @Override
    public void finish() {
        VideoPlayerHelper.getInstance().releaseOnFinish(this);
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Posts a ReleaseItemEvent tagged with this class's simple name, the same tag this class
        // passes to releasePlayer, and then unregisters from EventBus.
        super.onDestroy();
        LogUtils.log("xxxxxx", "==> homepage className = " + this.getClass().getSimpleName());
        EventBus.getDefault().post(new ReleaseItemEvent(this.getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pull-to-refresh handler. It loads with type 3 at the current page value, and the items are
     * prepended.
     */
    @Override
    public void onRefresh() {
        loadData(3);
    }

    /**
     * Below the limit, the footer is shown and a type 2 load appends the page that page currently
     * names.
     */
    @Override
    public void onLoadMore() {
        if (page > totalPage) { // past the last page: stop loading more
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
            listView.stopLoadMore();
        } else {
            listView.setFooterShow(true);
            loadData(2);
        }
    }

    /**
     * Retry from the error view restarts from page 1 with the spinner shown and a full load.
     */
    @Override
    public void onRetry() {
        page = 1;
        loadingView.show();
        loadData(1);
    }

    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In portrait, back finishes the activity and consumes the event. In landscape it switches
        // to portrait and returns false, as do all other keys.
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

    /**
     * The result listener is created once and reused by later panels. Each call opens a new share
     * panel anchored on the loading view.
     */
    private void showShareDialog() {
        if (shareHandler == null) {
            shareHandler = new ShareResultListener(this);
        }
        SharePopupWindow sharePopup = new SharePopupWindow(this);
        sharePopup.showPanel(1);
        sharePopup.showAtLocation(loadingView, Gravity.NO_GRAVITY, 0, 0);
        sharePopup.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent shareInfo) {
                // programName defaults to a string resource and is replaced by the topic title
                // when there is one.
                String programName = getString(R.string.kds);
                // 分享平台
                shareHandler.setShareInfo(shareInfo);
                // 分享内容
                if (navEntity != null) {
                    // The share image falls back to a fixed default when the topic has no logo.
                    shareImage = StringUtils.isEmptySequence(navEntity.logo) ? "http://img1.video.example/img/user_img/launcher.png" : navEntity.logo;
                    shareTitle = navEntity.title;
                    shareContent = getString(R.string.come) + shareTitle + getString(R.string.to_special_topic_video);
                    if (!StringUtils.isEmptySequence(shareTitle)) {
                        programName = shareTitle;
                    }
                }
                // Type 7 and the other types swap title and content. For type 7, the content
                // carries the quoted text and the title the "click to get more" line; for other
                // types, the title carries the quoted text and the content the "click to get more"
                // line.
                if (shareInfo.type == 7) {
                    shareContent = getString(R.string.kds_quote) + shareContent;
                    shareTitle = getString(R.string.click_to_get_more) + programName + getString(R.string.video_info);
                } else {
                    shareTitle = getString(R.string.kds_quote) + shareContent;
                    shareContent = getString(R.string.click_to_get_more) + programName + getString(R.string.video_info);
                }

                // ShareHelper.toSharePlatform receives the info with targetUrl set, and url is
                // read back afterwards. Whatever the call leaves in targetUrl is what gets checked
                // and shared.
                shareInfo.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(shareInfo);
                String url = shareInfo.targetUrl;
                if (!TextUtils.isEmpty(shareImage)) {
                    shareInfo.setImage(SpecialTopicDetailActivity.this, shareImage, R.mipmap.ys_ic_launcher);
                }
                if (!TextUtils.isEmpty(url)) {
                    shareInfo.setVideoMedia(shareTitle, url, shareContent);
                    // Type 6 shares plain text of the title and URL, type 7 shares text with media
                    // of the content and URL, and every other type shares a video card. All three
                    // report to shareHandler.
                    if (shareInfo.type == 6) {
                        shareInfo.shareText = shareTitle + "\n" + url;
                        ShareManager.createTextShare(SpecialTopicDetailActivity.this, shareInfo)
                                .setCallback(shareHandler).share();
                    } else if (shareInfo.type == 7) {
                        shareInfo.shareText = shareContent + url;
                        ShareManager.createTextMediaShare(SpecialTopicDetailActivity.this, shareInfo)
                                .setCallback(shareHandler).share();
                    } else {
                        ShareManager.createVideoShare(SpecialTopicDetailActivity.this, shareInfo)
                                .setCallback(shareHandler).share();
                    }
                } else {
                    // Without a URL nothing is shared and an error toast appears.
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.share_error));
                }
            }

            // Copies the share URL to the clipboard instead of sharing it. An empty URL shows a
            // failure toast and copies nothing.
            @Override
            public void onCollectClick(ShareContent shareInfo) {
                shareInfo.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(shareInfo);
                String url = shareInfo.targetUrl;
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.get_address_fail));
                    return;
                }
                ClipboardUtil.copyToClipboard(getApplicationContext(), url);
                ToastUtils.showToast(getApplicationContext(), getString(R.string.copy_address_success));
            }
        });
    }

    /**
     * Every activity result is also handed to UMShareAPI after the base class handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Per-request callback. loadType is fixed at construction, so each reply is handled as a
     * replace, an append or a prepend.
     */
    class InfoCallback extends SimpleResultListener {
        int loadType = 0;

        public InfoCallback(int loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onSuccess(Call call, int statusCode, Object result) {
            // A null reply, or one that is not successful, stops the refresh if this was a refresh
            // and hides the spinner and footer. The failed state is shown only when the list is
            // empty; otherwise a toast leaves the current items in place.
            MainData mainData = (MainData) result;
            if (null == mainData || !mainData.isSuccess()) {
                if (loadType == 3) {
                    listView.stopRefresh(false);
                }
                loadingView.hide();

                listView.setFooterShow(false);
                if (adapter.isEmpty()) {
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext,
                            KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                }
                return;
            }
            MainData.InfoEntity infoEntity = mainData.getInfo();
            if (infoEntity != null) {
                // Header, follow, share and tab data are read only while page is 1; replies for
                // later pages only add items.
                if (page == 1) {
                    totalPage = infoEntity.total_page;
                    navEntity = infoEntity.nav;

                    if (navEntity != null) {
                        SpecialStats.trackSpecialTopicDetailVisit(SpecialTopicDetailActivity.this,
                                StringUtils.isEmptySequence(navEntity.title) ? "" : navEntity.title);

                        // A topic whose follow is invalid hides the button. Otherwise the button
                        // and the adapter's follow flag take the server's state.
                        followed = navEntity.getIs_follow();
                        if (navEntity.isFollowInvalid()) {
                            followButton.setVisibility(View.GONE);
                        } else {
                            if (followed) {
                                updateFollowState(true);
                            } else {
                                updateFollowState(false);
                            }

                            if (adapter != null) {
                                adapter.setShowFollow(followed);
                            }
                        }

                        // 分享信息
                        shareUrl = navEntity.share_url;
                        // The share button is made visible only when a share URL exists.
                        if (!StringUtils.isEmptySequence(shareUrl)) {
                            shareButton.setVisibility(View.VISIBLE);
                        }

                        if (!StringUtils.isEmptySequence(navEntity.title)) {
                            titleText.setText(navEntity.title);
                        }
                        fillHeader();

                        // A sortTotal set by a filter selection is kept. Otherwise the filter
                        // tab's total is used, or "0" when there is no filter tab. Example:
                        // sortTitle "A" and sortTotal "12" give the left text "A12".
                        if (StringUtils.isEmptySequence(sortTotal)) {
                            sortTotal = (infoEntity.filter_tab == null) ? "0" : infoEntity.filter_tab.total;
                        }
                        sortTabView.setLeftText(sortTitle + "" + sortTotal + "");
                        // A missing filter tab gives the sort view an empty list rather than null.
                        List<CommTabEntity.SecTabEntity> rightTabEntities = (infoEntity.filter_tab == null) ? new ArrayList<CommTabEntity.SecTabEntity>() :
                                infoEntity.filter_tab.list;
                        sortTabView.setEntities(rightTabEntities);
                        sortTabView.setSort(true);
                    }
                }

                List<MainEntity> list = infoEntity.list;
                // Only non-empty lists reach onDataLoaded, so page advances only when items
                // arrive.
                if (list != null && list.size() > 0) {
                    sortTabView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    onDataLoaded(list, loadType);
                } else {
                    // An empty load-more page switches off pull load and shows a toast; an empty
                    // refresh stops the header and shows a toast; an empty full load only hides
                    // the spinner. In every case, the no-content state appears when the adapter
                    // holds nothing.
                    if (loadType == 2) {
                        listView.setPullLoadEnable(false);
                        listView.stopLoadMore();
                        ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                    } else if (loadType == 3) {
                        listView.stopRefresh(true);
                        ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                    }

                    loadingView.hide();

                    listView.setFooterShow(false);
                    if (adapter.isEmpty()) {
                        errorView.showState(CommErrorView.STATE_NO_CONTENT);
                    }
                }
            } else {
                // A reply without info is handled the same way as a reply that is not successful.
                if (loadType == 3) {
                    listView.stopRefresh(false);
                }
                loadingView.hide();

                listView.setFooterShow(false);
                if (adapter.isEmpty()) {
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext,
                            KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                }
            }
        }

        /**
         * A request failure stops both the refresh and load-more indicators, whatever the load
         * type, and hides the spinner and footer. The failed state is shown only when the list is
         * empty; otherwise a toast is shown.
         */
        @Override
        public void onError(Call call, Exception e) {
            LogUtils.log("info", "personal error");
            loadingView.hide();

            listView.stopRefresh(false);
            listView.stopLoadMore();

            listView.setFooterShow(false);
            if (adapter.isEmpty()) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                ToastUtils.showToast(KmApplicationLike.mContext,
                        KmApplicationLike.mContext.getResources().getString(R.string.error_data));
            }
        }

    }

}
