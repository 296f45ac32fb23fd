/*
 * Shows one topic's feed: a collapsible header with title, follower count, update time, logo and
 * linked-topic tags, above a sortable, paged list of videos with follow and share actions. The
 * topic id and type are read from the launching intent's URI or extras, and `loadData` requests a
 * page through `VideoApi2` with a `TopicDataCallback` that records the request's load type: 1 is a
 * first load or reload, 2 is load-more and 3 is pull-to-refresh. Only a response for page 1
 * replaces the header data (`nav`) and `totalPage`. `showList` then advances `page` and decides
 * whether the load-more footer stays. Follow state arrives from the server, from this screen's
 * toggle and from `FollowEvent`s on the EventBus, which is registered in `onCreate` and
 * unregistered in `onDestroy`.
 */
package com.km.video.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.GuidePopupHelper;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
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
import com.km.video.widget.TagFlowLayout;
import com.km.video.widget.XListView;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicActivity extends BaseActivity implements MainEntityActionListener,
        CommErrorView.OnRetryListener, KmSortTabView.SortTabListener, XListView.XListViewListener {

    /**
     * Sort key sent with each page request: empty for time order, "pv" for hot order, set by the
     * two sort-tab callbacks.
     */
    private String sortType = "";
    /**
     * One-based number of the next page to request; only `showList` advances it, and only when a
     * response carried items. Sort changes, retries and new intents reset it to 1.
     */
    private int page = 1;
    /**
     * Page count taken from the page-1 response; `showList` and `onLoadMore` compare `page`
     * against it to decide whether more can be loaded.
     */
    private int totalPage;
    /**
     * Topic header data from the most recent page-1 response; it stays null until one arrives, so
     * the statistics and share code check it first.
     */
    private NavEntity nav;

    private KmStickHeaderLayout stickHeader;
    private KmSortTabView sortTabView;
    private HeadlineAdapter adapter;
    private RelativeLayout statusView;
    private CommLoading loadingView;
    private CommErrorView errorView;
    private XListView listView;

    private TextView titleText, headerTitle, headerDetail;
    private ImageView backButton, shareButton, backTopButton, refreshButton, arrowView;
    private LoadingTextView followButton;

    private RelativeLayout tagLayout;
    private TagFlowLayout tagFlowLayout;

    /**
     * Whether the tag row is showing two lines; it is flipped by clicks on the tag layout.
     */
    private boolean headerExpanded;
    /**
     * Mirrors the follow button's state and is passed to `InteractionHelper.toggleFollow` so it
     * knows which way to toggle.
     */
    private boolean followed;

    private String topicId, topicType, shareUrl, shareImageUrl, shareContent, shareTitle;
    private ShareResultListener shareCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before `loadData(1)` because the request uses `topicId` and `topicType`.
        parseIntent();
        //沉浸式
        ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_topic, R.mipmap.ys_special_topic_default,
                ScreenUtils.dpToPx(this, 300));
        // Registration for `FollowEvent`s; it is balanced by the unregister call in `onDestroy`.
        EventBus.getDefault().register(this);
        bindViews();
        bindListeners();
        initAdapter();
        loadData(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Only events for this screen's topic are applied; they update the title-bar button and
        // the adapter's follow display together.
        if (event != null && event.getId().equals(topicId)) {
            updateFollowState(event.isFollow());
            if (adapter != null) {
                adapter.setShowFollow(event.isFollow());
            }
        }
    }

    /**
     * 重置data 重载
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that `parseIntent` reads it through `getIntent()`, not
        // the old one.
        setIntent(intent);
        page = 1;
        parseIntent();
        // The old topic's header, sort tab, follow and share controls are cleared or hidden until
        // the new topic's page-1 response reveals them again.
        clearHeader();
        if (sortTabView != null) {
            sortTabView.setVisibility(View.GONE);
        }
        followButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        bindViews();
        // A fresh adapter discards the previous topic's items, so the `adapter.isEmpty()` checks
        // in the callback judge only the new topic.
        initAdapter();
        loadData(1);
        loadingView.show();
    }

    private void parseIntent() {
        // Deep-link URI data takes priority over extras. If neither is present, `topicId` and
        // `topicType` keep their previous values.
        Uri uri = getIntent().getData();
        if (uri != null) {
            topicId = uri.getQueryParameter("");
            topicType = uri.getQueryParameter("type");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                topicId = bundle.getString("id");
                topicType = bundle.getString("type");
            }
        }
    }

    private void bindViews() {
        sortTabView = (KmSortTabView) findViewById(R.id.topic_tab_view);
        statusView = (RelativeLayout) findViewById(R.id.topic_status_view);
        loadingView = (CommLoading) findViewById(R.id.topic_commloading);
        errorView = (CommErrorView) findViewById(R.id.topic_commerror);
        titleText = (TextView) findViewById(R.id.topic_comm_title_txt);

        backButton = (ImageView) findViewById(R.id.topic_comm_title_back);
        shareButton = (ImageView) findViewById(R.id.topic_comm_title_share);
        followButton = (LoadingTextView) findViewById(R.id.topic_comm_title_follow);
        backTopButton = (ImageView) findViewById(R.id.topic_back_top);
        refreshButton = (ImageView) findViewById(R.id.topic_refresh);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerDetail = (TextView) findViewById(R.id.header_detail);
        tagLayout = (RelativeLayout) findViewById(R.id.header_tag_layout);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.header_tag);
        arrowView = (ImageView) findViewById(R.id.header_arrow);

        listView = (XListView) findViewById(R.id.topic_listview);
        stickHeader = (KmStickHeaderLayout) findViewById(R.id.topic_stick_view);
        // Hands the list to the sticky header so it can coordinate its own scrolling with the
        // list's.
        stickHeader.getHelper().setScrollableView(listView);//监听滑动冲突
        stickHeader.setXListViewToRefresh(listView);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The footer stays hidden until `showList` finds more pages to load.
        listView.setFooterShow(false);
        listView.setAlphaEnable(true);
    }

    private void bindListeners() {
        errorView.setOnRetryListener(this);
        sortTabView.setmSortTabViewListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Queued tracking events are flushed whenever scrolling comes to rest.
                    EventTracker.flushEvents();
                }
                // The floating back-to-top and refresh buttons are dimmed to 0.5 alpha during any
                // scroll and return to 0.9 when idle.
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (backTopButton != null) backTopButton.setAlpha(0.5f);
                    if (refreshButton != null) refreshButton.setAlpha(0.5f);
                } else {
                    if (backTopButton != null) backTopButton.setAlpha(0.9f);
                    if (refreshButton != null) refreshButton.setAlpha(0.9f);
                }
                if (stickHeader != null && scrollState == SCROLL_STATE_FLING) {
                    // A fling pushes the sticky header by its whole scroll range.
                    stickHeader.scrollBy(0, stickHeader.getMaxY());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //停止可视外播放
                int playingPos = VideoPlayerHelper.getInstance().getCurPos();
                // `pos` is the adapter index of the first visible row. With a first visible item
                // of 3 and 1 header, `pos` is 2, and 4 visible items cover indexes 2 to 5, so a
                // video playing at 7 is paused. While headers are still on screen, `pos` is
                // negative and nothing is paused.
                int pos = firstVisibleItem - listView.getHeaderViewsCount();
                if (pos >= 0 && (playingPos < pos || playingPos > pos + visibleItemCount - 1)) {
                    VideoPlayerHelper.getInstance().pauseByVid(TopicActivity.this.getClass().getSimpleName());
                }

                // The floating buttons appear only once the list is past its seventh row and
                // `isPullingDown` is set; otherwise they are hidden.
                if (firstVisibleItem > 6 && listView.isPullingDown) {
                    if (backTopButton != null) backTopButton.setVisibility(View.VISIBLE);
                    if (refreshButton != null) refreshButton.setVisibility(View.VISIBLE);
                } else {
                    if (backTopButton != null) backTopButton.setVisibility(View.GONE);
                    if (refreshButton != null) refreshButton.setVisibility(View.GONE);
                }
            }
        });
        stickHeader.setOnScrollListener(new KmStickHeaderLayout.OnScrollListener() {
            @Override
            public void onScroll(int y, int scrollMaxY) {
                // The title fades in as the header scrolls away: y = 150 of a 300 range gives
                // alpha 0.5. Past the range the last alpha set is kept.
                if (y <= scrollMaxY) {
                     titleText.setAlpha((float) ((double) y / scrollMaxY));//设置标题透明度
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
                // The status view's bottom margin shrinks from the full range to 0 as the header
                // scrolls, so its visible area tracks the portion of the header still on screen.
                params.bottomMargin = scrollMaxY - y;
                statusView.setLayoutParams(params);
                if (sortTabView != null) {
                    sortTabView.dismissPopups();//滑动时,隐藏下拉栏
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `ClickThrottle` drops rapid repeat clicks on the back, share and follow buttons.
                if (ClickThrottle.isClickAllowed()) {
                    finish();
                }
            }
        });//返回键
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    showShareDialog();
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

    /**
     * Resets both the sticky header and the list to the top and pauses this screen's video. With
     * `refresh` set it also starts the list's pull-to-refresh, but only when the network is
     * available.
     */
    private void scrollToTop(boolean refresh) {
        if (stickHeader != null && listView != null) {
            stickHeader.scrollBy(0, 0);
            stickHeader.scrollTo(0, 0);
            listView.smoothScrollBy(0, 0);
            listView.setSelection(0);
            VideoPlayerHelper.getInstance().pauseByVid(getClass().getSimpleName());
        }
        if (refresh) {
            if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                listView.triggerRefresh();
            } else {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            }
        }
    }

    private void initAdapter() {
        // The adapter gets the topic id as its parent; `initAdapter` must run after `parseIntent`
        // so the id is current.
        adapter = new HeadlineAdapter(this, false);
        adapter.setParentId(topicId);
        listView.setAdapter(adapter);
    }

    /**
     * Fills the header from `nav`, so it may only be called after a page-1 response has set `nav`.
     */
    public void updateHeader() {
        if (StringUtils.isEmptySequence(nav.title)) {
            // INVISIBLE rather than GONE keeps the title's space so the rest of the header does
            // not shift.
            headerTitle.setVisibility(View.INVISIBLE);//占位
        } else {
            headerTitle.setText(nav.title);
        }
        if (StringUtils.isEmptySequence(nav.update_time)) {
            // Without an update time, only the follower count and label are shown. Otherwise the
            // update-time part of the text is highlighted by `highlightText`.
            headerDetail.setText(nav.fans + getString(R.string.person_follow));
        } else {
            headerDetail.setText(
                    highlightText(nav.fans + getString(R.string.person_follow_space) + nav.update_time + getString(R.string.update), nav.update_time + getString(R.string.update)));
        }
        loadLogo(nav.logo);

        if (nav.linkTopic != null && nav.linkTopic.size() > 0) {
            // Old tags are removed first so that repeated page-1 loads do not pile up duplicates.
            tagFlowLayout.removeAllViews();
            tagLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < nav.linkTopic.size(); i++) {
                View tagView = View.inflate(this, R.layout.ys_view_topic_label_apt_item, null);
                TextView txt = (TextView) tagView.findViewById(R.id.ys_detail_label_apt_item_title);
                txt.setText(nav.linkTopic.get(i).topic);
                // A final copy of the index is captured for the click listener. The listener reads
                // `nav.linkTopic` when clicked, so it uses whatever list `nav` holds at that time.
                final int topicIndex = i;
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openTopicOrPersonalPage(TopicActivity.this, nav.linkTopic.get(topicIndex).id + "", "topic", "");
                    }
                });
                tagFlowLayout.addView(tagView);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        // Deferred to a later main-thread message so the flow layout can measure the newly added
        // tags before its line count is read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int line = tagFlowLayout.getLineCount();
                // Exactly one line needs no arrow. Any other count, including 0 when no tags were
                // added, shows the arrow, clamps the row to one line and installs a click toggle
                // between one and two lines.
                if (line == 1) {
                    arrowView.setVisibility(View.GONE);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                    tagFlowLayout.setMaxLine(1);
                    tagLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!headerExpanded) {
                                tagFlowLayout.setMaxLine(2);
                                arrowView.setImageResource(R.mipmap.ys_detail_open_down);
                                SpecialStats.trackTopicTagShow(TopicActivity.this, StringUtils.isEmptySequence(nav.title) ? "" : nav.title);
                            } else {
                                tagFlowLayout.setMaxLine(1);
                                arrowView.setImageResource(R.mipmap.ys_detail_open_up);
                                SpecialStats.trackTopicTagHide(TopicActivity.this, StringUtils.isEmptySequence(nav.title) ? "" : nav.title);
                            }
                            headerExpanded = !headerExpanded;
                        }
                    });
                }
            }
        });

    }

    /**
     * Colors only the first occurrence of `highlight` and returns the text unchanged when it is
     * absent. For example, a 20-character text with the highlight starting at 12 and 8 long gets a
     * span from 12 to 20. `SPAN_EXCLUSIVE_INCLUSIVE` makes the span also cover text later inserted
     * at its end.
     */
    private static SpannableStringBuilder highlightText(String text, String highlight) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (text.contains(highlight)) {
            int start = text.indexOf(highlight);
            int end = start + highlight.length();
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    private void clearHeader() {
        headerTitle.setText("");
        headerDetail.setText("");
        tagLayout.setVisibility(View.GONE);
        tagFlowLayout.removeAllViews();
    }

    /**
     * `refresh` is the load type passed on to the callback: 1 for a first load or reload, 2 for
     * load-more and 3 for pull-to-refresh.
     */
    private void loadData(int refresh) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            errorView.hide();
            VideoApi2.getToutiaoList("" + page, topicId, topicType, sortType, "", new TopicDataCallback(refresh));
        } else {
            // Without a network, the footer and both list indicators are stopped so the list is
            // not left spinning.
            listView.setFooterShow(false);
            listView.stopLoadMore();
            listView.stopRefresh(false);
            // A load-more only shows a toast. Other loads also hide the full-screen loading view
            // and show the no-network state, but only when there is nothing already listed.
            if (2 == refresh) {
                ToastUtils.showNoNetworkToast(this);
            } else {
                ToastUtils.showNoNetworkToast(this);
                loadingView.hide();
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);//无网络提示
                }
            }
        }
    }

    class TopicDataCallback extends SimpleResultListener {

        /**
         * Each request carries its own load type, so a reply is handled according to the request
         * that produced it.
         */
        int loadType = 0;

        public TopicDataCallback(int loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onSuccess(Call call, int flag, Object obj) {
            // The response is split into four cases: a failed or absent response, a success with
            // no info, an empty item list, and a non-empty list.
            MainData data = (MainData) obj;
            if (data != null && data.isSuccess()) {
                MainData.InfoEntity infoEntity = data.getInfo();
                if (infoEntity != null) {
                    // Only page 1 replaces `totalPage` and `nav`. A pull-to-refresh or load-more
                    // at a later page leaves the header untouched.
                    if (page == 1) {
                        totalPage = infoEntity.total_page;
                        nav = infoEntity.nav;
                        if (nav != null) {
                            StatisticReporter.recordPersonalTopicVisitWith(TopicActivity.this,
                                    StringUtils.isEmptySequence(nav.title) ? "" : nav.title);

                            //更新专题头部信息
                            followed = nav.getIs_follow();
                            // The follow button is hidden when `nav` reports follow as not
                            // applicable. Otherwise both the button and the adapter are set to the
                            // server's state.
                            if (nav.isFollowInvalid()) {
                                //隐藏关注按钮
                                followButton.setVisibility(View.GONE);
                            } else {
                                //设置Follow状态
                                if (followed) {
                                    updateFollowState(true);
                                } else {
                                    updateFollowState(false);
                                }
                                if (adapter != null) {
                                    adapter.setShowFollow(followed);
                                }
                            }
                            shareUrl = nav.share_url;
                            // The share button is revealed only when the topic has a share URL;
                            // `onNewIntent` hides it again.
                            if (!StringUtils.isEmptySequence(shareUrl)) {
                                //显示分享按钮
                                shareButton.setVisibility(View.VISIBLE);
                            }

                            if (!StringUtils.isEmptySequence(nav.title)) {
                                titleText.setText(nav.title);//设置标题
                            }
                            updateHeader(); //设置顶部信息
                            sortTabView.setLeftText(nav.videos + "" + "");//设置总条数
                            sortTabView.setSort(true);
                        }
                    }
                    List<MainEntity> entitys = infoEntity.list;
                    if (entitys != null && entitys.size() > 0) {
                        sortTabView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        showList(entitys, loadType);
                    } else {
                        // For a load-more, an empty page disables further load-more. For a
                        // pull-to-refresh, the refresh is stopped as successful. Either way a "no
                        // data" toast follows 800 ms later. A first load falls through to the
                        // empty-content state below.
                        if (loadType == 2) {
                            listView.setPullLoadEnable(false);
                            listView.stopLoadMore();
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                                }
                            }, 800L);
                        } else if (loadType == 3) {
                            listView.stopRefresh(true);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                                }
                            }, 800L);
                        }
                        loadingView.hide();
                        listView.setFooterShow(false);

                        // The empty-content state appears only when nothing is listed yet;
                        // existing items stay on screen.
                        if (adapter.isEmpty()) {
                            errorView.showState(CommErrorView.STATE_NO_CONTENT);
                        }
                    }
                } else {
                    // A success without info is treated like a failed response: a full error state
                    // when the list is empty, otherwise a toast.
                    if (loadType == 3) {
                        listView.stopRefresh(false);
                    }
                    loadingView.hide();
                    listView.setFooterShow(false);

                    if (adapter.isEmpty()) {
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);//数据错误
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                    }
                }
            } else {
                if (loadType == 3) {
                    listView.stopRefresh(false);
                }
                loadingView.hide();
                listView.setFooterShow(false);

                if (adapter.isEmpty()) {
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);//数据错误
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            //okhttp请求错误
            LogUtils.d("info", "personal error");
            // On a transport error all indicators are stopped, whatever the load type, before the
            // same empty-versus-toast choice is made.
            loadingView.hide();
            listView.stopRefresh(false);
            listView.stopLoadMore();
            listView.setFooterShow(false);

            if (adapter.isEmpty()) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
            }
        }
    }

    protected void loadLogo(String imgUrl) {
        if (!StringUtils.isEmptySequence(imgUrl)) {
            // The header background image is loaded only for a non-empty URL; otherwise the
            // default set in `onCreate` stays.
            ImmersiveUtils.loadImmersiveImage(this, imgUrl, R.mipmap.ys_special_topic_default, 20);
        }
    }

    //关注 & 取消关注
    private void toggleFollow() {
        // The helper is given the current `followed` value and the button. Its callbacks set the
        // new state: `onShow` means now followed, and also shows the follow guide and records a
        // statistic, while `onHide` and `onRefresh` both mean not followed.
        InteractionHelper.toggleFollow(this, new StateListener() {
            @Override
            public void onShow() {
                updateFollowState(true);
                GuidePopupHelper.showFollowGuide(TopicActivity.this);
                StatisticReporter.recordPersonalTopicFollow(KmApplicationLike.mContext);
            }

            @Override
            public void onHide() {
                updateFollowState(false);
            }

            @Override
            public void onRefresh() {
                updateFollowState(false);
            }
        }, followButton, topicId, topicType, followed);
    }

    /**
     * Also makes the button visible and stores the state, so any caller that sets a state also
     * un-hides a button hidden in `onNewIntent`.
     */
    private void updateFollowState(boolean followed) {
        followButton.setVisibility(View.VISIBLE);
        followButton.setSelected(followed);
        followButton.setText(followed ? getString(R.string.followed) : getString(R.string.add_follow));
        followButton.setLoadingColor(R.color.color_ffffff);
        this.followed = followed;
    }

    @Override
    public void onPlay(MainEntity entity) {
    }

    @Override
    public void onCollect(MainEntity entity) {
        // Records a detail-play statistic with the topic title and the entity's event,
        // substituting empty strings for missing values; nothing is recorded before `nav` is
        // known.
        if (nav != null) {
            StatisticReporter.recordPersonalDetailPlay(this, getString(R.string.topic_activity),
                    StringUtils.isEmptySequence(nav.title) ? "" : nav.title, StringUtils.isEmptySequence(entity.event) ? "" : entity.event);
        }
    }

    @Override
    public void onDownload(MainEntity entity) {
    }

    @Override
    public void onHotSortSelected() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            // Resetting to page 1 makes the reply refresh the header and `totalPage`. Load-more is
            // re-enabled because reaching the end earlier may have disabled it.
            page = 1;
            loadingView.show();
            sortType = "pv";
            loadData(1);
            listView.setPullLoadEnable(true);
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    @Override
    public void onTimeSortSelected() {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            page = 1;
            loadingView.show();
            // An empty sort key selects time order, the counterpart of "pv" in
            // `onHotSortSelected`.
            sortType = "";
            loadData(1);
            listView.setPullLoadEnable(true);
        } else {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        }
    }

    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity secTabEntity) {
    }

    private void showList(final List<MainEntity> lists, int refresh) {
        if (adapter != null) {
            // `page` is advanced before the end check. With `totalPage` = 3, loading page 1 leaves
            // `page` = 2 and shows the footer; loading page 3 makes it 4, which exceeds 3 and
            // hides the footer.
            page++;
            if (refresh == 2) {
                adapter.appendItems(lists);
            } else if (refresh == 3) {
                listView.stopRefresh(true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerHelper.getInstance().pauseByVid(TopicActivity.this.getClass().getSimpleName());//刷新时停止播放
                        adapter.prependItems(lists);
                    }
                }, 800);
            } else {
                // A first load or reload replaces all items and jumps back to the first row.
                adapter.refreshItems(lists);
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

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerHelper.getInstance().resume(this);
        // Both `onPause` and `onResume` dismiss any loading indicator left by `UserSessionHelper`.
        UserSessionHelper.dismissLoading(); // 销毁进度条
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayerHelper.getInstance().stopPlayer(this);
        UserSessionHelper.dismissLoading(); // 销毁进度条
    }

    @Override
    public void finish() {
        // The player helper's `exit2` is run for this activity before the superclass finishes it.
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("xxxxxx", "==> homepage className = " + this.getClass().getSimpleName());
        // Other components receive this class's simple name so they can release items tied to this
        // screen.
        EventBus.getDefault().post(new ReleaseItemEvent(this.getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh requests the current `page` value with load type 3; a non-empty reply
        // is prepended to the list.
        loadData(3);
    }

    @Override
    public void onLoadMore() {
        // Once `page` exceeds `totalPage`, no request is made: load-more is disabled and a "no
        // data" toast is shown.
        if (page > totalPage) {
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
            listView.stopLoadMore();
        } else {
            listView.setFooterShow(true);
            loadData(2);
        }
    }

    @Override
    public void onRetry() {
        // Retry from the error view restarts from page 1 with the full-screen loading view.
        page = 1;
        loadingView.show();
        loadData(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In portrait, back finishes the screen and consumes the key. In landscape it only
                // switches to portrait and returns false without calling the superclass, as it
                // does for every other key.
                if (OrientationUtils.isPortrait(this)) {
                    finish();
                } else {
                    OrientationUtils.switchToPortrait(this);//切换为竖屏
                    return false;
                }
                return true;
        }
        return false;
    }

    private void showShareDialog() {
        // The share result listener is created once and reused for every share from this screen.
        if (shareCallback == null) {
            shareCallback = new ShareResultListener(this);
        }
        SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
        sharePopupWindow.showPanel(1);
        // The popup is shown at the window origin, using the loading view only as an anchor into
        // this window.
        sharePopupWindow.showAtLocation(loadingView, Gravity.NO_GRAVITY, 0, 0);
        sharePopupWindow.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent content) {
                // The fallback nickname is replaced by the topic title when one exists. The image,
                // title and text are rebuilt from `nav` on each click, and a missing logo falls
                // back to a fixed default image URL.
                String nickname = getString(R.string.kds);
                shareCallback.setShareInfo(content);
                if (nav != null) {
                    shareImageUrl = StringUtils.isEmptySequence(nav.logo) ? "http://img1.media.example/img/user_img/launcher.png" : nav.logo;
                    shareTitle = nav.title;
                    shareContent = getString(R.string.come) + shareTitle + getString(R.string.to_topic_video);
                    if (!StringUtils.isEmptySequence(shareTitle))
                        nickname = shareTitle;
                }
                // Type 7 keeps the topic sentence as the body and puts the "click to get more"
                // line in the title. Every other type swaps the two.
                if (content.type == 7) {
                    shareContent = getString(R.string.kds_quote) + shareContent;
                    shareTitle = getString(R.string.click_to_get_more) + nickname + getString(R.string.video_info);
                } else {
                    shareTitle = getString(R.string.kds_quote) + shareContent;
                    shareContent = getString(R.string.click_to_get_more) + nickname + getString(R.string.video_info);
                }
                content.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(content);
                // The target URL is read back after `ShareHelper.toSharePlatform`, so whatever
                // value the content holds after that call is what gets shared or checked.
                String mediaUrl = content.targetUrl;
                if (!TextUtils.isEmpty(shareImageUrl)) {
                    content.setImage(TopicActivity.this, shareImageUrl, R.mipmap.ys_ic_launcher);
                }
                if (!TextUtils.isEmpty(mediaUrl)) {
                    content.setVideoMedia(shareTitle, mediaUrl, shareContent);
                    // Type 6 shares plain text (title, newline, link), type 7 shares text plus
                    // media (body followed by link), and any other type shares as video. With no
                    // link, only an error toast is shown.
                    if (content.type == 6) {
                        content.shareText = shareTitle + "\n" + mediaUrl;
                        ShareManager.createTextShare(TopicActivity.this, content).setCallback(shareCallback).share();
                    } else if (content.type == 7) {
                        content.shareText = shareContent + mediaUrl;
                        ShareManager.createTextMediaShare(TopicActivity.this, content).setCallback(shareCallback).share();
                    } else {
                        ShareManager.createVideoShare(TopicActivity.this, content).setCallback(shareCallback).share();
                    }
                    StatisticReporter.recordTopicShareClick(KmApplicationLike.mContext, content.payload, topicId);
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.share_error));
                }
            }

            @Override
            public void onCollectClick(ShareContent shareContent) {
                // Copies the same target URL to the clipboard instead of sharing it, with a
                // failure toast when the URL is empty.
                shareContent.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(shareContent);
                String url = shareContent.targetUrl;
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.get_address_fail));
                } else {
                    ClipboardUtil.copyToClipboard(getApplicationContext(), url);
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.copy_address_success));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the Umeng share API so it can complete shares started from
        // this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
