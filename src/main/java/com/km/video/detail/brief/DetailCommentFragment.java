/*
 * Shows the comment list for the current video inside the detail screen, with pages loaded through
 * CommentHelper, whose callbacks in commentListener choose between the loading, error, empty and
 * list states. Loading waits until the fragment is both visible to the user and has created its
 * view; setUserVisibleHint and onActivityCreated each check those flags, and an UpdateCommentEvent
 * swaps the video id so a reload happens now or on the next visible hint. The list's first visible
 * position turns the shared player's auto-play on or off, and this syncing is paused while a
 * comment dialog is open and re-checked when it closes. Tapping a comment opens a
 * DetailReplyFragment in the activity's container on the back stack.
 */
package com.km.video.detail.brief;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.base.BaseFragment;
import com.km.video.feedback.CommentDialogFragment;
import com.km.video.feedback.DetailReplyFragment;
import com.km.video.detail.CommentHelper;
import com.km.video.detail.DetailsPlayerHelper;
import com.km.video.detail.adapter.CommentAdapter;
import com.km.video.detail.callback.ActionListener;
import com.km.video.detail.callback.CommentListener;
import com.km.video.detail.callback.PlaybackListener;
import com.km.video.entity.PopComentObj;
import com.km.video.entity.detail.CommentBean;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.eventbus.FinishEvent;
import com.km.video.eventbus.UpdateCommentEvent;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.player.PlayerView;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.GestureLayout;
import com.km.video.widget.KmLoadingView;
import com.km.video.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频评论页面
 */
public class DetailCommentFragment extends BaseFragment implements View.OnClickListener, XListView.XListViewListener {

    private XListView commentListView;
    private KmLoadingView loadingView;
    private CommErrorView errorView;
    private CommentHelper commentPresenter;
    private CommentAdapter commentAdapter;
    public CommentDialogFragment commentPopFragment;
    private DetailReplyFragment replyFragment;
    private TextView inputTextView;
    private String videoId;
    /**
     * Id of a comment to jump to after the first load; "-1" means there is no target.
     */
    private String commentId;
    /**
     * Set once the jump to commentId has run, so later load results for this instance never scroll
     * again.
     */
    private boolean targetScrolled;
    private PlayerView player;
    private ImageView emotionImageView;
    private LinearLayout noCommentLayout;

    // 是否允许根据列表位置同步播放器状态
    boolean canSyncPlayer = false;
    // 是否已开始加载评论
    boolean hasLoaded = false;

    /**
     * Shared singleton asked by syncPlayerVisibility whether a next video exists; set to null on
     * FinishEvent, which stops that syncing.
     */
    private DetailsPlayerHelper commentManager;

    private String logTag = "DetailComment";

    /**
     * Arguments are read back in initViews; a null commentId is stored as null, and
     * Bundle.getString with a default then yields "-1".
     */
    public static DetailCommentFragment newInstance(PlayerEntity playerEntity, String commentId) {
        Bundle args = new Bundle();
        args.putParcelable("key_player_entity", playerEntity);
        args.putString("detail_comment_id", commentId);
        DetailCommentFragment fragment = new DetailCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean viewCreated;

    /**
     * Latest visibility hint; UpdateCommentEvent uses it to choose between loading now and only
     * showing the loading state.
     */
    boolean isUserVisible;

    /**
     * Reloads only when the view exists and the presenter still holds a different video id, which
     * is the case after an UpdateCommentEvent arrived while hidden. The scroll listener is
     * re-attached on every visible hint; it returns early until initViews has found its views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        if (isVisibleToUser && viewCreated && !commentPresenter.videoId.equals(videoId)) {
            loadComments();
        }
        if (isVisibleToUser) {
            attachScrollListener();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentPresenter = new CommentHelper(commentListener);
        commentManager = DetailsPlayerHelper.getInstance();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Flag that lets the visibility and activity callbacks know the view exists; inflation
        // itself is left to the base class.
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers a visible hint that came before the view existed; hasLoaded keeps this from
        // repeating a load that setUserVisibleHint or an event already started.
        if (isUserVisible && viewCreated && !hasLoaded) {
            loadComments();
            attachScrollListener();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_detail_comment;
    }

    @Override
    public void initViews(View inflatedView, Bundle savedInstanceState) {
        PlayerEntity playerEntity = (PlayerEntity) getArguments().getParcelable("key_player_entity");
        // A missing or null comment id becomes "-1", the value onRequestFinished treats as no
        // target.
        commentId = getArguments().getString("detail_comment_id", "-1");
        if (playerEntity != null) {
            // Without a player entity videoId stays null until an UpdateCommentEvent supplies one.
            videoId = playerEntity.vid;
        }

        // The gesture layout and player container live in the activity's layout, not in this
        // fragment's view.
        gestureLayout = (GestureLayout) getActivity().findViewById(R.id.details_container);
        playerContainer = (RelativeLayout) getActivity().findViewById(R.id.details_km_player_container);
        player = VideoPlayerHelper.getInstance().getPlayer();
        commentListView = (XListView) findView(R.id.details_comment_lvw);

        loadingView = (KmLoadingView) findView(R.id.details_comment_load_vw);
        errorView = (CommErrorView) findView(R.id.details_comment_error_vw);
        inputTextView = (TextView) findView(R.id.details_comment_input_tv);
        emotionImageView = (ImageView) findView(R.id.details_comment_emotion_iv);
        noCommentLayout = (LinearLayout) findView(R.id.details_no_comment_ll);
        // The adapter starts out on the presenter's list and is later given lists through
        // setComments.
        commentAdapter = new CommentAdapter(activity, commentPresenter.getComments());
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    public void afterViews() {
        // Only loading more at the bottom is used; pull-to-refresh is off and onRefresh is empty.
        commentListView.setPullLoadEnable(true);
        commentListView.setXListViewListener(this);
        commentListView.setSaveFooterHeight(true);
        commentListView.setPullRefreshEnable(false);
        commentAdapter.setListener(replyListener);
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadComments();
            }
        });
        inputTextView.setOnClickListener(this);
        noCommentLayout.setOnClickListener(this);
        emotionImageView.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void loadComments() {
        // Offline, the error view shows and hasLoaded stays false, so onActivityCreated can still
        // try a load later.
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            showLoading();
            // Re-enabled here because onLoadMoreState(false) turns load-more off once the earlier
            // video had no more pages.
            commentListView.setPullLoadEnable(true);
            // Clears the old video's rows before the request so they are not shown under the new
            // video.
            commentAdapter.setComments(new ArrayList<CommentBean>());
            commentPresenter.loadForVideo(videoId);
            hasLoaded = true;
        } else {
            showError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (commentPresenter != null) {
            // Refreshes the presenter's user info on each resume.
            commentPresenter.loadUserInfo();
        }
        LogUtils.debug("DetailsPlayer", "DetailCommentFragment onResume");
    }

    /**
     * Presenter callbacks; each checks activity because onDetach sets it to null and a response
     * can arrive later.
     */
    PlaybackListener commentListener = new PlaybackListener() {
        @Override
        public void onLoopChanged(boolean auto) {
            // ignore
        }

        @Override
        public void onCommentsEmpty() {
            if (activity != null) {
                showContent();
                noCommentLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadError() {
            if (activity != null) {
                showLoadError();
            }
        }

        @Override
        public void onLoadMoreState(boolean auto) {
            if (activity != null) {
                // With false the footer hides and load-more stays off until the next loadComments
                // turns it back on.
                commentListView.setFooterShow(auto);
                if (!auto) {
                    commentListView.setPullLoadEnable(false);
                }
            }
        }

        @Override
        public void onCommentsChanged() {
            if (activity != null) {
                noCommentLayout.setVisibility(View.GONE);
                showContent();
                // Swaps in the presenter's current list and ends any running load-more footer.
                commentAdapter.setComments(commentPresenter.getComments());
                commentListView.stopLoadMore();
            }
        }

        @Override
        public void onRequestFinished() {
            // Jumps to the target comment only once per instance; targetScrolled is not reset by
            // loadComments, so a later video's load does not jump.
            if (activity != null && !targetScrolled &&
                    !StringUtils.isEmptySequence(commentId) &&
                    !commentId.equals("-1")) {
                targetScrolled = true;
                scrollToComment(commentId);
            }
        }
    };

    /**
     * Adapter callbacks for opening the reply page and the reply input.
     */
    CommentListener replyListener = new CommentListener() {
        @Override
        public void onCommentPosted(CommentBean comment) {
            // ClickThrottle drops rapid repeat taps, so only one reply page is pushed per tap
            // burst.
            if (ClickThrottle.isClickAllowed()){
                showReply(comment);
                EventTracker.clickEvent()
                        .setVid(videoId)
                        .setEvent(getString(R.string.statistic_detail_comment_all_reply))
                        .send();
            }

        }
        @Override
        public void onReplyPosted(String commentId, String replyId, String replyComment) {
            showReplyDialog(commentPresenter.videoId, commentId, replyId, replyComment);
            // The click event is sent even when showReplyDialog opens nothing because of the
            // throttle or the login check.
            EventTracker.clickEvent()
                    .setVid(videoId)
                    .setEvent(getString(R.string.statistic_detail_comment_reply))
                    .send();
        }
    };

    @Override
    public void onRefresh() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadMore() {
        // Offline, the footer is stopped at once instead of waiting for a response.
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            commentPresenter.loadCommentsAsync();
        } else {
            commentListView.stopLoadMore();
        }
    }

    /**
     * The player is paused before the throttle and login checks, so auto-play stays off even if no
     * dialog opens, until the dialog closes or the list scroll goes idle.
     */
    private void showReplyDialog(String vid, String replyId, String fromUid, String fromName) {
        LogUtils.debug(logTag, " handleReplyPop stop to play next video");
        pausePlayer();
        if (ClickThrottle.isClickAllowed() && ensureNetwork()) {
            initCommentPop();
            // Action type 2 here versus 1 in showCommentDialog; both use the same dialog instance
            // and tag.
            commentPopFragment
                    .setActionType(2)
                    .setCommentInfo(vid, replyId, fromUid, fromName)
                    .show(getChildFragmentManager(), "KmComment");
        }
    }

    private void initCommentPop() {
        // One dialog instance is reused; its listener is set again on each call.
        if (commentPopFragment == null) {
            commentPopFragment = new CommentDialogFragment();
        }
        // Auto-rotation is off while the dialog is up and is turned back on in onDismissed.
        OrientationUtils.setAutoRotateAllowed(false);
        commentPopFragment.setListener(new CommentDialogFragment.CommentDialogListener() {
            @Override
            public void onCommentSuccess(PopComentObj popComment) {
                if (activity != null) {
                    // The posted comment is handed to the presenter.
                    commentPresenter.addPopComment(popComment);
                }
            }

            @Override
            public void onCommentFailed() {

            }

            @Override
            public void onDismissed() {
                // Closing the dialog allows syncing again and re-checks auto-play from the list's
                // current top row.
                canSyncPlayer = true;
                syncPlayerVisibility(commentListView.getFirstVisiblePosition());
                OrientationUtils.enableAutoRotate(activity);
                ImmersiveUtils.hideStatusBarForDetails(activity);
            }
        });
    }
    /**
     * 弹出评论输入框
     */
    private void showCommentDialog(int mode) {
        LogUtils.debug(logTag, " handleCommentPop stop to play next video");
        pausePlayer();
        if (ClickThrottle.isClickAllowed() && ensureNetwork()) {
            initCommentPop();
            // Skips showing when the dialog is already added, which would otherwise show it twice.
            if (!commentPopFragment.isAdded()) {
                commentPopFragment.setActionType(1)
                        .setInputMode(mode)
                        .setVid(commentPresenter.videoId)
                        .show(getChildFragmentManager(), "KmComment");
            }
        }
    }

    private void showReply(CommentBean comment) {
        // The reply page gets the current video id, the tapped comment's id and the shared dialog
        // field as it is at this moment.
        replyFragment = (DetailReplyFragment) DetailReplyFragment.newInstance(
                commentPresenter.videoId, comment.getId(), commentPopFragment);
        replyFragment.setTargetComment(comment);
        replyFragment.setCallback(new ActionListener() {
            @Override
            public void onConfirm() {
                // Confirm removes the reply page and pops the back stack.
                removeFragment(replyFragment);
            }
            @Override
            public void onCancel() {
                if (commentAdapter != null) {
                    // Cancel re-reads the presenter's list so changes made on the reply page
                    // appear here.
                    commentAdapter.setComments(commentPresenter.getComments());
                }
            }
        });
        replaceFragment(replyFragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.ys_bottom_in, R.anim.ys_bottom_out);
        // Tag and back-stack name are both the fragment's simple class name;
        // commitAllowingStateLoss does not throw after state is saved, but the change may be lost
        // then.
        fragmentTransaction.replace(R.id.details_fragment_container, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.ys_bottom_in, R.anim.ys_bottom_out);
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Pops one entry when any exists, after the removal above.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Returns false and opens the login screen when the user is not logged in; otherwise returns
     * true.
     */
    private boolean ensureNetwork() {
        if (!UserSessionHelper.isLoggedIn(activity)) {
            Navigator.openLogin(activity);
            return false;
        }

        return true;
    }

    /**
     * Views from the activity, null until initViews runs; attachScrollListener does nothing while
     * any is null.
     */
    RelativeLayout playerContainer;
    GestureLayout gestureLayout;

    public void attachScrollListener() {
        if (playerContainer == null || commentListView == null || gestureLayout == null) {
            return;
        }
        // 绑定视频播放view容器及评论列表view
        gestureLayout.bindScrollView(playerContainer, commentListView);
        commentListView.setOnScrollListener(new XListView.ScrollCallback() {
            @Override
            public void onViewScroll(View scrollView) {
                // ignore
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // In full screen the gesture layout is not told about list scroll states.
                if (player != null && !player.isFullScreen()) {
                    // 交给gestureLayout处理列表滚动状态
                    gestureLayout.onListScrollStateChanged(view, scrollState);
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // An idle scroll turns syncing back on after pausePlayer turned it off.
                    canSyncPlayer = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                syncPlayerVisibility(firstVisibleItem);
            }
        });
    }

    /**
     * Auto-play is on only when the list's first visible position is 0 and a next video exists.
     * Example: firstItem 3 gives false; firstItem 0 with buildNextVideo returning null also gives
     * false. buildNextVideo runs on every scroll callback while syncing is allowed.
     */
    private void syncPlayerVisibility(int firstItem) {
        if (player != null && canSyncPlayer && commentManager != null) {
            player.setAutoPlayEnabled(firstItem == 0
                    && commentManager.buildNextVideo() != null);
        }
    }

    private void pausePlayer() {
        canSyncPlayer = false;
        if (player != null) {
            player.setAutoPlayEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With activity null every presenter callback above does nothing.
        activity = null;
        if (commentPresenter != null) {
            commentPresenter.release();
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.hide();
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.hide();
        commentListView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ToastUtils.showNoNetworkToast(activity.getApplicationContext());
        errorView.showState(CommErrorView.STATE_NO_NETWORK);
    }
    private void showLoadError() {
        loadingView.setVisibility(View.GONE);
        // A failure on page 1 fills the screen with an error state; on later pages the list stays,
        // the footer stops and a toast shows.
        if (commentPresenter.page == 1) {
            if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            } else {
                ToastUtils.showNoNetworkToast(activity.getApplicationContext());
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
        } else {
            commentListView.stopLoadMore();
            ToastUtils.showToast(activity, getString(R.string.error_data));
        }
    }

    public void scrollToComment(String commentId) {
        try {
            List<CommentBean> comments = commentPresenter.getComments();
            if (comments != null) {
                for (CommentBean commentBean : comments) {
                    if (commentBean.id.equals(commentId)) {
                        // The list position is the data index plus one; a match at index 0 selects
                        // position 1. indexOf gives the first element that equals the match.
                        commentListView.setSelection(comments.indexOf(commentBean)+1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The FinishEvent handler may have unregistered already, so this checks first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        // Only a finish event for this fragment's activity clears commentManager and unregisters,
        // so later events are ignored.
        if (event != null && event.isFinish(activity)) {
            commentManager = null;
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateCommentEvent event) {
        // While hidden, only the loading state is shown. The real load runs on the next visible
        // hint, because the presenter's videoId no longer matches. Before the views exist or after
        // onDetach only the id is kept, for the first load.
        videoId = event.videoId;
        if (activity == null || loadingView == null) {
            return;
        }
        if (isUserVisible) {
            loadComments();
        } else {
            showLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // The empty-comment area and the input both open input mode 1, the emotion icon mode 2;
        // only the last two send a click event.
        switch (v.getId()) {
            case R.id.details_no_comment_ll:
                showCommentDialog(1);
                break;
            case R.id.details_comment_input_tv:
                showCommentDialog(1);
                EventTracker.clickEvent()
                        .setVid(videoId)
                        .setEvent(getString(R.string.statistic_detail_comment_view))
                        .send();
                break;
            case R.id.details_comment_emotion_iv:
                showCommentDialog(2);
                EventTracker.clickEvent()
                        .setVid(videoId)
                        .setEvent(getString(R.string.statistic_detail_comment_emotion))
                        .send();
                break;
            default:
                break;
        }
    }
}
