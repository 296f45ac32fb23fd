/*
 * Drives the brief tab of the video detail screen by binding a list of view-type rows, a bottom
 * bar of share, favourite and praise counters, and the shared player view to the
 * DetailsPlayerHelper singleton. Playback starts in initViews through playEntity, which clears the
 * UI and asks the helper to play. The helper answers through playerListener: onPlayStart shows
 * loading and onDetailSuccess fills the list and counters. Player controls report through
 * controllerListener, list rows through itemListener and bottom-bar taps through onClick, with
 * favourite and praise state mirrored into the helper, the player view and SharedPreferences. The
 * autoPlayNext flag ties list scrolling to the player's auto-play, and orientation changes move
 * the player between the small container and full screen.
 */
package com.km.video.detail.brief;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.DetailsPlayerActivity;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.base.BaseFragment;
import com.km.video.detail.adapter.ViewTypeAdapter;
import com.km.video.detail.callback.DetailListener;
import com.km.video.detail.callback.PlayerListener;
import com.km.video.detail.DetailsPlayerHelper;
import com.km.video.detail.LayoutAnimator;
import com.km.video.entity.detail.DetailEntity;
import com.km.video.entity.detail.ViewTypeModel;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.entity.share.SharePopEntity;
import com.km.video.eventbus.CloseDetailsRecPubAccountEvent;
import com.km.video.eventbus.FinishEvent;
import com.km.video.eventbus.FollowEvent;
import com.km.video.eventbus.PraiseEvent;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ViewAnimator;
import com.km.video.api.ApiRequests;
import com.km.video.api.VideoActionApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.KmPlayerController;
import com.km.video.player.PlayerView;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.player.helper.VideoUriHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.utils.VideoSizeUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.GestureLayout;
import com.km.video.widget.KmLoadingView;
import com.km.video.widget.XListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频简介 Fragment
 */
public class DetailBriefFragment extends BaseFragment implements View.OnClickListener, CommErrorView.OnRetryListener {
    private final String TAG = "DetailsPlayer";

    private KmLoadingView loadingView; // 加载视图
    private CommErrorView errorView; // 错误视图

    private XListView listView; // 内容列表
    private ViewTypeAdapter adapter; // 数据适配器
    // bottom bar
    private LinearLayout shareContainer; // 分享容器
    private LinearLayout favContainer; // 收藏容器
    private LinearLayout praiseContainer;// 点赞容器
    private ImageView collectButton; // 收藏按钮
    private ImageView praiseButton; // 点赞按钮
    private ImageView collectScaleButton; // 收藏缩放动画伴随的缩放按钮
    private TextView shareCountView; // 分享计数视图
    private TextView collectCountView; // 收藏计数视图
    private TextView praiseCountView; // 点赞计数视图
    /**
     * Kept as the raw string from DetailEntity.forwardNum and handed to formatCount as is;
     * clearDetail resets it to an empty string.
     */
    private String shareNum; // 分享个数
    /**
     * favNum and upNum are local counters: clearDetail sets them to 0, updateDetailInfo loads them
     * from DetailEntity, and clicks change them by one without waiting for a server reply.
     */
    private int favNum; // 收藏个数
    private int upNum; // 点赞个数

    /**
     * Owned by the VideoPlayerHelper singleton, not this fragment; reattachPlayer may replace it
     * with a new view, which is why most uses check for null first.
     */
    private PlayerView playerController; // 视频简介页播放控制视图
    private RelativeLayout playerContainer; // 播放容器
    private GestureLayout gestureLayout; // 手势布局

    /**
     * Shared singleton; its listener is set to playerListener in initViews, and later calls report
     * back through that listener.
     */
    private DetailsPlayerHelper briefModel; // 视频播放页数据model
    /**
     * Rebuilt on each showSharePopup call; onConfigurationChanged dismisses it or changes its
     * display mode, and the FinishEvent handler drops it.
     */
    private SharePopupWindow sharePopup; // 分享浮层
    /**
     * First read from the fragment arguments, then replaced by each onPlayRequest; reattachPlayer
     * replays whatever entity is held here.
     */
    private PlayerEntity playerEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the only register call. It is undone by the FinishEvent handler or at destroy.
        EventBus.getDefault().register(this);
        // getArguments returns null when the fragment was created without a Bundle, so this line
        // needs one; a missing key gives a null entity that is later passed to playEntity.
        playerEntity = getArguments().getParcelable("key_player_entity");
    }

    /**
     * 得到上下文
     *
     * @return 上下文
     */
    private Context getAppContext() {
        // Falls back to getActivity and then to the application-wide static context, so callbacks
        // that arrive after detach still get a context for toasts and statistics.
        if (activity == null) activity = getActivity();
        return activity != null ? activity.getApplicationContext() : KmApplicationLike.mContext;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_details_brief;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before initViews, and attachScrollListener checks its views for
        // null, so an early call binds nothing and initViews binds later.
        if (isVisibleToUser) {
            attachScrollListener();
        }
    }

    @Override
    public void initViews(View root, Bundle savedInstanceState) {
        // These two containers live in the host activity's layout, not the fragment's, so the
        // activity field must already be set when initViews runs.
        gestureLayout = (GestureLayout) activity.findViewById(R.id.details_container);
        playerContainer = (RelativeLayout) activity.findViewById(R.id.details_km_player_container);
        // Registering on the singleton routes next, previous, share and full-screen callbacks from
        // the player view to controllerListener.
        VideoPlayerHelper.getInstance().setPlayerActionListener(controllerListener); // attach callback

        listView = (XListView) findView(R.id.details_brief_listview);
        loadingView = (KmLoadingView) findView(R.id.details_loading);
        errorView = (CommErrorView) findView(R.id.details_error_lay);
        shareContainer = (LinearLayout) findView(R.id.ys_detail_brief_share_container);
        favContainer = (LinearLayout) findView(R.id.ys_detail_brief_fav_container);
        praiseContainer = (LinearLayout) findView(R.id.ys_detail_brief_praise_container);
        collectButton = (ImageView) findView(R.id.ys_detail_bottom_collect);
        praiseButton = (ImageView) findView(R.id.ys_detail_bottom_praise);
        collectScaleButton = (ImageView) findView(R.id.ys_detail_bottom_collect_scale);
        shareCountView = (TextView) findView(R.id.ys_detail_brief_share_count);
        collectCountView = (TextView) findView(R.id.ys_detail_brief_collect_count);
        praiseCountView = (TextView) findView(R.id.ys_detail_brief_praise_count);
        playerController = VideoPlayerHelper.getInstance().getPlayerView();
        briefModel = DetailsPlayerHelper.getInstance();
        // The listener must be set before playEntity below, or the onPlayStart and onDetailSuccess
        // callbacks triggered by play would have no receiver.
        briefModel.setListener(playerListener);

        // The adapter starts with the helper's current rows; playEntity right after empties it
        // until the new detail arrives.
        adapter = new ViewTypeAdapter(activity, briefModel.getViewTypes());
        listView.setAdapter(adapter);
        playEntity(playerEntity);
        attachScrollListener();
    }

    /**
     * 滚动监听
     */
    private void attachScrollListener() {
        // Each call installs a fresh scroll callback, replacing the previous one, so calling it
        // from both initViews and setUserVisibleHint does not stack listeners.
        if (playerContainer != null && listView != null && gestureLayout != null) {
            gestureLayout.bindScrollView(playerContainer, listView);
            listView.setOnScrollListener(new XListView.ScrollCallback() {
                @Override
                public void onViewScroll(View view) {
                }

                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // Scroll state is forwarded to the gesture layout only outside full screen, so
                    // list scrolling cannot resize the player while it fills the screen.
                    if (playerController != null && !playerController.isFullScreen())
                        gestureLayout.onListScrollStateChanged(view, scrollState);
                    // Auto-play is re-armed only when scrolling settles; stopAutoPlay clears the
                    // flag, and onScroll then leaves the player's setting alone until the next
                    // idle state.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        autoPlayNext = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (playerController != null && autoPlayNext) {
                        LogUtils.debug("KmPlayerView", " onScroll stop to play next video");
                        // For example, with the list at row 0 and a buildable next video,
                        // auto-play is enabled; after scrolling so row 3 is first it is disabled,
                        // and it returns when scrolled back to the top.
                        playerController.setAutoPlayEnabled(firstVisibleItem == 0 && briefModel.buildNextVideo() != null);
                    }
                }
            });
        }
    }

    @Override
    public void afterViews() {
        listView.setPullRefreshEnable(false);
        // Tapping the favourite container calls collectButton.performClick, so both the container
        // and the button reach the same collect branch in onClick.
        favContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        praiseContainer.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        adapter.setListener(itemListener);
        errorView.setOnRetryListener(this);
    }

    /**
     * 播放详情视频
     *
     * @param entity
     */
    private void playEntity(PlayerEntity entity) {
        // Clearing first keeps the previous video's rows and counters off screen while the new
        // detail loads; clearDetail touches collectButton without a null check, so this must run
        // after initViews has found the views.
        clearDetail();
        briefModel.play(entity);
    }

    /**
     * 更新详情数据
     */
    private void updateDetailInfo() {
        adapter.setModels(briefModel.getViewTypes());
        listView.setVisibility(View.VISIBLE);
        errorView.hide();
        // 收藏状态
        final boolean isFavourite = briefModel.isFav();
        collectButton.setSelected(isFavourite);
        if (playerController != null) {
            // Every successful detail load turns auto-play back on, even if stopAutoPlay ran
            // earlier for the previous video.
            playerController.setAutoPlayEnabled(true);
            playerController.setFavourite(isFavourite);
        }

        // Praise state is stored per video id under "key_praise_vid_" plus the vid; a stored 1
        // means praised, and any other value, including none, means not praised.
        if (1 == SharedPrefsUtils.getInteger(KmApplicationLike.mContext, "key_praise_vid_" + briefModel.currentVid)) {
            praiseButton.setSelected(true);
        } else {
            praiseButton.setSelected(false);
        }
        DetailEntity detailEntity = briefModel.detail;
        if (detailEntity != null) {
            favNum = detailEntity.getFavNum();
            upNum = detailEntity.getUpNum();
            shareNum = detailEntity.forwardNum;
            // The int counters are turned into strings before formatCount; for example favNum 5
            // becomes "5", which is formatted and inserted into the detail_fav_count template.
            collectCountView.setText(String.format(getString(R.string.detail_fav_count), StringUtils.formatCount(favNum + "")));
            praiseCountView.setText(String.format(getString(R.string.detail_praise_count), StringUtils.formatCount(upNum + "")));
            shareCountView.setText(String.format(getString(R.string.detail_share_count), StringUtils.formatCount(shareNum)));
        } else {
            // Without a detail all three labels show "0"; favNum and upNum keep whatever
            // clearDetail last set.
            collectCountView.setText(String.format(getString(R.string.detail_fav_count), "0"));
            praiseCountView.setText(String.format(getString(R.string.detail_praise_count), "0"));
            shareCountView.setText(String.format(getString(R.string.detail_share_count), "0"));
        }
    }

    /**
     * 停止自动播放
     */
    private void stopAutoPlay() {
        // Besides disabling the player, clearing the flag stops onScroll from turning auto-play
        // back on until the list next settles.
        autoPlayNext = false;
        if (playerController != null) playerController.setAutoPlayEnabled(false);
    }

    /**
     * 清理详情数据
     */
    private void clearDetail() {
        // 清理播放 & 界面
        EventBus.getDefault().post(new CloseDetailsRecPubAccountEvent());
        // The adapter is null-checked because the FinishEvent handler sets it to null; the views
        // below are used without a check.
        if (adapter != null) adapter.setModels(new ArrayList<ViewTypeModel>());
        collectButton.setSelected(false);
        if (playerController != null) playerController.setFavourite(false);
        upNum = 0;
        favNum = 0;
        shareNum = "";
    }

    /**
     * 展现加载动画
     */
    private void showLoading() {
        if (loadingView != null) {
            // The list stays visible under the loading view and any error view is hidden, so a
            // retry returns to a clean loading state.
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            errorView.hide();
        }
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
        // Used by onDetailRefresh and onDetailError; unlike showLoading it does not check
        // loadingView for null.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 是否自动播放下一个的标志
     */
    private boolean autoPlayNext = false;
    /**
     * item点击监听事件
     */
    private final DetailListener itemListener = new DetailListener() {
        @Override
        public void onRelatedClick(DetailEntity.RelateVideoEntity entity) {
            // Without a network only a toast is shown and the current video keeps playing; with
            // one, auto-play stops before switching videos.
            if (NetworkUtils.isNetworkAvailable(getAppContext())) {
                stopAutoPlay();
                // The statistic event sent depends on whether playback was running at the moment
                // of the click.
                if (VideoPlayerHelper.getInstance().isPlaying()) {
                    EventTracker.clickEvent().setVid(briefModel.getCurrentVid())
                            .setEvent(getString(R.string.km_statistic_detail_related_playing_click)).send();
                } else {
                    EventTracker.clickEvent().setVid(briefModel.getCurrentVid())
                            .setEvent(getString(R.string.km_statistic_detail_related_not_playing_click)).send();
                }
                // The current player is stopped before playEntity so the old video does not keep
                // playing while the new detail loads.
                PlayerEntity playerEntity = VideoPlayerHelper.createPlayerEntity(entity.getVid(), entity.getPic(), VideoUriHelper.parsePlayLink(entity.getPlaylink()));
                if (playerController != null) playerController.stop();
                playEntity(playerEntity);
                StatisticReporter.recordDetailRecVideoClick(getAppContext(), entity.getVid(), entity.getTitle());
            } else {
                ToastUtils.showNoNetworkToast(getAppContext());
            }
        }

        @Override
        public void onFavoriteChanged(boolean isFavorite) {
            // 同步关注状态
            briefModel.followed = isFavorite;
        }

        @Override
        public void onResult(Object entity) {
            if (adapter != null) {
                // The trimmed list is pushed back into the model. Without this, a later
                // updateDetailInfo would restore the removed item from briefModel.getViewTypes().
                adapter.removeModel((ViewTypeModel) entity);
                // 移除item后同步更新model数据
                briefModel.setViewTypes(adapter.getModels());
            }
        }

        @Override
        public void onShare(ShareContent content) {
            stopAutoPlay();
            shareVideo(content);
        }

        @Override
        public void onDetailRefresh() {
            // 隐藏播放loading
            hideLoading();
        }
    };

    /**
     * 视频播放页Model监听
     */
    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPlayStart() {
            // Each callback in this listener checks detached because the singleton helper can
            // still call back after the fragment has left its activity.
            if (!detached) {
                showLoading();
                // Clears again on every play start, covering plays started by the helper itself,
                // such as next or previous, not only by playEntity.
                clearDetail();
            }
        }

        @Override
        public void onDetailSuccess() {
            if (!detached) {
                // 统计数据
                StatisticReporter.recordDetailVisits(getAppContext(), briefModel.currentVid, briefModel.title);
                updateDetailInfo();
            }
        }

        @Override
        public void onDetailError() {
            if (!detached) {
                hideLoading();
                // The error state depends on the network: with a connection it shows load failed,
                // without one it shows a toast and the no-network state.
                if (NetworkUtils.isNetworkAvailable(getAppContext())) {
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                } else {
                    ToastUtils.showNoNetworkToast(getAppContext());
                    errorView.showState(CommErrorView.STATE_NO_NETWORK);
                }
                LogUtils.debug(TAG, "onError() " + errorView.getErrorType());
            }
        }

        @Override
        public void onNextState(boolean hasNextVideo) {
            if (!detached && playerController != null) {
                LogUtils.info(TAG, "hasNext 1 : " + hasNextVideo);
                // Lock mode follows whether a next video exists; a next video entity is only
                // handed over when the helper can build one.
                playerController.setLockMode(hasNextVideo);
                if (hasNextVideo) {
                    if (briefModel.buildNextVideo() != null) {
                        playerController.setNextVideo(briefModel.buildNextVideo());
                    } else {
                        // The helper reports a next video but builds none, so auto-play is
                        // switched off and the flag cleared, keeping onScroll from re-enabling it.
                        autoPlayNext = false;
                        playerController.setAutoPlayEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onPreviousState(boolean hasPrevious) {
            // The player's interactive state follows whether a previous video exists.
            if (!detached && playerController != null) playerController.setInteractive(hasPrevious);
        }

        @Override
        public void onPlayRequest(PlayerEntity entity) {
            if (!detached) {
                // Storing the entity lets reattachPlayer replay this video if the player container
                // is later found empty.
                playerEntity = entity;
                VideoPlayerHelper.getInstance().playVideo(entity);
            }
        }
    };
    /**
     * 视频播放界面callback
     */
    private final KmPlayerController.ActionListener controllerListener = new KmPlayerController.ActionListener() {
        @Override
        public void onNext() {
            // The current video stops and the activity screen mode is reset before the helper
            // moves on; the helper's later callbacks then refresh this fragment. playerController
            // is not null-checked here.
            playerController.stop();
            resetActivityState();
            briefModel.playNext();
            StatisticReporter.recordDetailUserToPlayNext(getAppContext(), "下一个");

        }

        @Override
        public void onPrevious() {
            playerController.stop();
            resetActivityState();
            briefModel.playPrevious();
            StatisticReporter.recordDetailUserToPlayNext(getAppContext(), "上一个");
        }

        @Override
        public void onShareClicked(ShareContent content) {
            stopAutoPlay();
            // Sharing from the player is allowed only once a detail has loaded and reports it can
            // be shared; otherwise a toast explains it cannot.
            if (briefModel.detail != null && briefModel.detail.isCanShare()) {
                ShareHelper.share(activity, content);
            } else {
                ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.detail_can_not_share));
            }
        }

        @Override
        public void onFavouriteChanged(boolean isFavourite) {
            super.onFavouriteChanged(isFavourite);
            // setFavourite treats its argument as the state before the toggle, so true here
            // removes the favourite and false adds it.
            setFavourite(isFavourite);
        }

        @Override
        public void onEnterFullScreen(boolean isVerticalFullScreen) {
            // Acts only in portrait: a vertical full-screen request rotates to landscape,
            // otherwise the player container animates to the screen height. An open share popup is
            // dismissed first.
            if (activity != null && OrientationUtils.isPortrait(activity)) {
                if (sharePopup != null && sharePopup.isShowing()) sharePopup.dismiss();
                if (isVerticalFullScreen) {
                    // 竖屏全屏
                    OrientationUtils.switchToLandscape(activity);
                } else {
                    // 竖屏播放转全屏播放
                    if (playerContainer != null && playerController != null) {
                        LayoutAnimator.animateToScreenHeight(playerContainer, playerController);
                    }
                }
            }
        }

        @Override
        public void onExitFullScreen(boolean isVerticalFullScreen) {
            if (activity != null) {
                // In landscape leaving full screen rotates back to portrait; in portrait the
                // container shrinks to player height, and the gesture layout's top height resets
                // unless the player is minimized.
                if (!OrientationUtils.isPortrait(activity)) {
                    // 设置成竖屏模式
                    OrientationUtils.switchToPortrait(activity);
                } else {
                    // 全屏播放转竖屏播放
                    if (playerContainer != null && playerController != null) {
                        LayoutAnimator.animateToPlayerHeight(playerContainer, playerController);
                        if (!playerController.isMinimized()) gestureLayout.resetTopHeight(true);
                    }
                }
            }
        }

        @Override
        public void onShare() {
        }

        @Override
        public void onBack() {
            // Back handling is passed on only when the host is a DetailsPlayerActivity.
            if (activity != null && activity instanceof DetailsPlayerActivity) ((DetailsPlayerActivity) activity).handleBack();
        }

        @Override
        public void onProgressChanged2(int progressX, int progressY, boolean isRotation) {
            LogUtils.debug("gex", "isRotation " + isRotation + "  width: " + progressX + "  height: " + progressY);
            if (playerContainer != null && playerController != null && !detached && activity != null) {
                // isVertical is true when progressX is at least progressY; for example 1280 by 720
                // gives true, so gestures are disabled and the screen turns to landscape.
                final boolean isVertical = progressX >= progressY;
                gestureLayout.setEnableGesture(!isVertical);
                if (!isVertical) {
                    if (!OrientationUtils.isPortrait(activity)) {
                        OrientationUtils.switchToPortrait(activity);
                        ImmersiveUtils.showBottomNav(activity);
                    } else {
                        // When not a rotation the ratio is progressY over progressX; for 720 by
                        // 1280 it is about 1.78, so the minimum height becomes screen width times
                        // 1.78, truncated to an int. With rotation the ratio is 1.
                        final double defaultSize = isRotation ? 1 : progressY * 1.0 / progressX;
                        gestureLayout.setHeightRange((int) (ScreenUtils.getScreenWidth(activity) * defaultSize), VideoSizeUtils.getVideoHeight(activity));
                        gestureLayout.resetTopHeight(true);
                    }
                    ((DetailsPlayerActivity)activity).setLandscapeVideo(false);
                } else {
                    ((DetailsPlayerActivity)activity).setLandscapeVideo(true);
                    if (OrientationUtils.isPortrait(activity)) {
                        OrientationUtils.switchToLandscape(activity);
                        LayoutAnimator.animateToPlayerHeight(playerContainer, playerController);
                    }
                }
            }
        }
    };

    /**
     * 播放容器为空时重新添加播放器
     */
    private void reattachPlayer() {
        // Acts only when the container has no child views. Portrait attaches the small player;
        // landscape attaches full screen only if the helper allows it, and in either case the
        // listener is re-registered and playerController refreshed, as the view may be a new
        // instance.
        if (playerContainer.getChildCount() == 0) {
            if (OrientationUtils.isPortrait(activity)) {
                LogUtils.debug("reAttachPlayer", "竖屏  重新添加播放器 ");
                VideoPlayerHelper.getInstance().attachSmallPlayer(activity, playerContainer).playVideo(playerEntity);
            } else if (VideoPlayerHelper.getInstance().canAttachFullScreen(activity)) {
                LogUtils.debug("reAttachPlayer", "横屏  重新添加播放器 ");
                VideoPlayerHelper.getInstance().attachFullScreen(activity).playVideo(playerEntity);
            }
            VideoPlayerHelper.getInstance().setPlayerActionListener(controllerListener);
            playerController = VideoPlayerHelper.getInstance().getPlayerView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reattachPlayer();
        // The helper reloads user info on every resume, not just the first.
        if (briefModel != null) briefModel.loadUserInfo();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.debug(TAG, "newConfig.orientation: onConfigurationChanged ........  onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The FinishEvent handler may already have unregistered, so the check avoids a second
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug(TAG, "newConfig.orientation: onConfigurationChanged " + newConfig.orientation);
        // True when the new orientation is portrait; it selects the portrait branch below and the
        // popup's display mode.
        final boolean isVerticalFullScreen = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        // Acts only when the player is attached to this activity and either no helper exists or
        // the player is showing the helper's current video.
        if (VideoPlayerHelper.getInstance().isAttached(activity)
                && (briefModel == null
                || VideoPlayerHelper.getInstance().isCurrentVideo(briefModel.getCurrentPlayer()))) {
            LogUtils.debug(TAG, "newConfig.orientation: " + newConfig.orientation);
            // A visible popup is dismissed; a hidden one keeps its instance but switches display
            // mode for its next showing.
            if (sharePopup != null) {
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                } else {
                    sharePopup.setDisplayMode(isVerticalFullScreen);
                }
            }
            if (isVerticalFullScreen) {
                // 竖屏
                LogUtils.debug(TAG, "newConfig.orientation: resumeTopSmallPlayer " + isVerticalFullScreen);
                // Returning to portrait docks the small player back into the container and shows
                // the navigation bar; playerController is used here without a null check.
                VideoPlayerHelper.getInstance().resumeTopSmallPlayer(activity, playerContainer);
                ImmersiveUtils.showBottomNav(activity);
                if (!playerController.isMinimized()) {
                    gestureLayout.resetTopHeight(true);
                    LayoutAnimator.animateToScreenHeight(playerContainer, playerController);
                }
            } else {
                // 横屏
                if (VideoPlayerHelper.getInstance().canAttachFullScreen(activity)) {
                    LogUtils.debug(TAG, "newConfig.orientation: attachFullScreen " + isVerticalFullScreen);
                    VideoPlayerHelper.getInstance().attachFullScreen(activity);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        if (event != null) {
            LogUtils.debug(TAG, "activity isFollow: " + event.isFollow());
            // Mirrors a follow change from elsewhere into the helper, so the next share popup
            // shows the right follow state.
            briefModel.followed = event.isFollow();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        // Only a finish for this fragment's activity triggers cleanup: it unregisters, releases
        // the helper and adapter holders, and drops the popup, after which the adapter null checks
        // elsewhere matter.
        if (event != null && event.isFinish(activity)) {
            LogUtils.debug(TAG, "newConfig.orientation: onConfigurationChanged ........  finish()");
            EventBus.getDefault().unregister(this);
            briefModel.release();
            if (adapter != null) {
                adapter.releaseHolder();
                adapter = null;
            }
            sharePopup = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ys_detail_brief_share_container:
                // The share popup opens only when the detail allows sharing, but both statistics
                // are recorded either way.
                if (briefModel.detail != null && briefModel.detail.isCanShare()) {
                    showSharePopup();
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.detail_can_not_share));
                }
                StatisticReporter.recordDetailBriefShareClick(getAppContext());
                EventTracker.clickEvent().setVid(briefModel.currentVid)
                        .setEvent(getString(R.string.km_statistic_detail_brief_share_click))
                        .send();
                break;
            case R.id.ys_detail_brief_fav_container:
                collectButton.performClick();
                break;
            case R.id.ys_detail_bottom_collect:
                // The button's selected state is the current favourite state; for example
                // unselected gives a ripple with true, setFavourite(false) adds the favourite,
                // favNum goes from 3 to 4 and the fav click event is sent.
                final boolean fav = view.isSelected();
                if (fav) {
                    ViewAnimator.playRippleAnimation(view, collectScaleButton, false);
                } else {
                    ViewAnimator.playRippleAnimation(view, collectScaleButton, true);
                }
                setFavourite(fav);
                if (fav) {
                    EventTracker.clickEvent().setVid(briefModel.currentVid).
                            setEvent(getString(R.string.km_statistic_detail_brief_cancel_fav_click))
                            .send();
                } else {
                    EventTracker.clickEvent().setVid(briefModel.currentVid).
                            setEvent(getString(R.string.km_statistic_detail_brief_fav_click))
                            .send();
                }
                break;
            case R.id.ys_detail_brief_praise_container:
                // status stays 0 unless the video becomes praised. For a stored 1 the praise is
                // removed and upNum drops by one but never below 0, so 0 stays 0; otherwise upNum
                // rises by one and status becomes 1.
                int status = 0;
                if (1 == SharedPrefsUtils.getInteger(KmApplicationLike.mContext, "key_praise_vid_" + briefModel.currentVid)) {
                    praiseButton.setSelected(false);
                    ApiRequests.thumbDown(briefModel.currentVid, null);
                    if (upNum > 0) upNum--;
                    praiseCountView.setText(String.format(getString(R.string.detail_praise_count), StringUtils.formatCount(upNum + "")));
                    EventTracker.clickEvent().setVid(briefModel.currentVid)
                            .setEvent(getString(R.string.km_statistic_detail_brief_cancel_praise_click))
                            .send();
                } else {
                    ViewAnimator.popIn(praiseButton);
                    praiseButton.setSelected(true);
                    ApiRequests.thumbUp(briefModel.currentVid, null);
                    upNum++;
                    praiseCountView.setText(String.format(getString(R.string.detail_praise_count), StringUtils.formatCount(upNum + "")));
                    EventTracker.clickEvent().setVid(briefModel.currentVid)
                            .setEvent(getString(R.string.km_statistic_detail_brief_praise_click))
                            .send();
                    status = 1;
                }
                // The new status is saved under the per-video key and posted as a PraiseEvent, so
                // other subscribers can sync before the toast is shown.
                SharedPrefsUtils.putInt2(KmApplicationLike.mContext, "key_praise_vid_" + briefModel.currentVid, status);
                //点赞
                EventBus.getDefault().post(new PraiseEvent(briefModel.currentVid, status));
                if (1 == status) {
                    ToastUtils.showToast(KmApplicationLike.mContext, "点赞成功");
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, "取消点赞成功");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换收藏状态
     *
     * @param favourite 当前是否已收藏
     */
    private void setFavourite(boolean favourite) {
        // The argument is the state before the toggle; the flipped state goes to the helper,
        // button and player first. The server call passes no listener, so the local counter
        // changes whatever the result, and with favNum 0 a removal leaves it at 0.
        updateFavouriteState(!favourite);
        if (favourite) {
            // 1. feedback.
            VideoActionApi.removeFavourite(null, briefModel.currentVid);
            // 2. client update.
            if (favNum > 0) favNum--;
            collectCountView.setText(String.format(getString(R.string.detail_fav_count), StringUtils.formatCount(favNum + "")));
        } else {
            VideoActionApi.addFavourite((SimpleResultListener) null, briefModel.currentVid);
            favNum++;
            collectCountView.setText(String.format(getString(R.string.detail_fav_count), StringUtils.formatCount(favNum + "")));
            StatisticReporter.recordDetailCollect(getAppContext());
        }
        // Refreshes the player's own favourite icon after the state and counter change.
        if (playerController != null) playerController.updateFavouriteView();
    }

    /**
     * 修改收藏状态
     *
     * @param favourite
     */
    private void updateFavouriteState(boolean favourite) {
        // Keeps the helper, the bottom-bar button and the player view on the same favourite state;
        // each is skipped if null.
        if (briefModel != null) briefModel.setFav(favourite);
        if (collectButton != null) collectButton.setSelected(favourite);
        if (playerController != null) playerController.setFavourite(favourite);
    }

    /**
     * 显示分享浮层
     */
    private void showSharePopup() {
        SharePopEntity entity = new SharePopEntity();
        // isFollowed turns true whenever a related head exists, whatever briefModel.followed says;
        // the real follow state goes separately into setHeadInfo.
        boolean isFollowed = false;
        entity.setVideoInfo(briefModel.currentVid, briefModel.title, briefModel.isFav());
        if (briefModel.detail != null) {
            DetailEntity.RelateHeadEntity relate_head = briefModel.detail.getRelate_head();
            if (relate_head != null) {
                entity.setHeadInfo(relate_head.getId(), relate_head.getType(), briefModel.followed);
                isFollowed = true;
            }
        }
        sharePopup = new SharePopupWindow(activity);
        sharePopup.addActions(true, isFollowed, true);
        // The panel argument is 2 when not in portrait and 1 in portrait.
        sharePopup.showPanel(!OrientationUtils.isPortrait(activity) ? 2 : 1, false)
                .setEntity(entity);
        // The popup is anchored to the loading view at offset 0,0 with no gravity.
        sharePopup.showAtLocation(loadingView, Gravity.NO_GRAVITY, 0, 0);
        sharePopup.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent entity) {
                shareVideo(entity);
            }

            @Override
            public void onCollectClick(ShareContent entity) {
                // The copy-link action reuses the share URL after ShareHelper.toSharePlatform. An empty
                // result shows a failure toast instead of copying.
                entity.targetUrl = briefModel.getWebUrl();
                ShareHelper.toSharePlatform(entity);
                final String url = entity.targetUrl;
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast(getAppContext(), "地址获取失败！");
                } else {
                    ClipboardUtil.copyToClipboard(getAppContext(), url);
                    ToastUtils.showToast(getAppContext(), "视频地址复制成功");
                }
            }
        });
        // Opening the popup also stops auto-play, as sharing from a row or the player does.
        stopAutoPlay();
    }

    /**
     * 分享视频
     *
     * @param entity 分享实体
     */
    private void shareVideo(ShareContent entity) {
        // The five fields set here overwrite whatever the caller put in them, taking values from
        // the helper's current video before ShareHelper.share is called.
        entity.imageUrl = briefModel.currentVid;
        entity.content = briefModel.title;
        entity.defaultText = briefModel.relateHeadTitle;
        entity.targetUrl = briefModel.getWebUrl();
        entity.title = briefModel.getPic();
        ShareHelper.share(activity, entity);
    }

    /**
     * 重置竖屏模式
     */
    private void resetActivityState() {
        // Only a DetailsPlayerActivity host is told to change screen mode; other hosts are left as
        // they are.
        if (activity != null && activity instanceof DetailsPlayerActivity)
            ((DetailsPlayerActivity) activity).setScreenMode(0);
    }

    @Override
    public void onRetry() {
        // The error view is not reset here; markUiShown runs on a cached executor thread, off the
        // main thread.
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                briefModel.markUiShown();
            }
        });
    }
}
