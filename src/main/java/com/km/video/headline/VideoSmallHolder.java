/*
 * Shows one video row as a 16:9 thumbnail with duration and count, plays it inline in
 * containerLayout through the shared VideoPlayerHelper singleton, and opens the player page when
 * the row or the comment view is tapped. bindData stores the entity in entity3 along with its
 * position. The click handlers, startPlayer and the EventBus handlers later read those values.
 * bindData attaches the shared player only when the helper reports this entity's hash as its
 * position. startPlayer registers player listeners that forward pause, play, readiness, completion
 * and halfway events to callback, which a topic card uses to step through its items. The holder
 * stays registered on the EventBus from construction until a matching ReleaseItemEvent arrives.
 */
package com.km.video.headline;

import android.animation.ValueAnimator;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.MainActivity;
import com.km.video.analytics.EventTracker;
import com.km.video.animation.BottomMarginSlideAnimation;
import com.km.video.entity.MainEntity;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.eventbus.FavouriteEvent;
import com.km.video.eventbus.FollowEvent;
import com.km.video.eventbus.PraiseEvent;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.eventbus.ResetEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.helper.ShareHelper;
import com.km.video.api.VideoActionApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.KmPlayerController;
import com.km.video.player.PlayerView.PlayerCallback;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.player.helper.VideoUriHelper;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 头条视频(video大类)
 */
public class VideoSmallHolder extends HeadLineHolder implements View.OnClickListener {

    private final ImageView logoView;

    private final TextView durationView;

    public final RelativeLayout containerLayout;

    /**
     * Copied into the player entity and passed back as isBottom on completion. The owning topic
     * card sets it, and it is cleared when the player page is opened.
     */
    private boolean hasNext = false;

    /**
     * Last bound entity; the click handlers, sendAction and every EventBus handler read it, and
     * sendAction assumes it is set.
     */
    private MainEntity entity3;

    private int position;//view所处的位置

    public VideoSmallHolder(View itemView, int textWidth) {
        super(itemView);
        // textWidth is assigned before bindViews, and the thumbnail size below is derived from it.
        this.textWidth = textWidth;
        bindViews(itemView);
        onRecycle();
        durationView = (TextView) itemView.findViewById(R.id.ys_item_video_small_duration);
        logoView = (ImageView) itemView.findViewById(R.id.ys_item_video_small_logo);
        ImageView fakeView = (ImageView) itemView.findViewById(R.id.ys_item_video_small_play);
        containerLayout = (RelativeLayout) itemView.findViewById(R.id.ys_item_video_small_container);

        // From here on itemView refers to the thumbnail, so onItemViewClick and the page
        // transitions receive the thumbnail rather than the row.
        this.itemView = logoView;
        int horizontalMargin = ScreenUtils.dpToPx(KmApplicationLike.mContext, 8);
        int width = this.textWidth - 2 * horizontalMargin;
        // Height is 9/16 of the width plus 4px, with integer division first. For example,
        // textWidth 1080 and an 8dp margin of 24px give width 1032; 1032/16 = 64, so height is
        // 64*9+4 = 580.
        int height = width / 16 * 9 + 4;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        layoutParams.width = width;
        layoutParams.height = height;
        logoView.setLayoutParams(layoutParams);
        // The same params object sizes the player container, giving it the thumbnail's width,
        // height and margins.
        containerLayout.setLayoutParams(layoutParams);

        durationView.setVisibility(View.VISIBLE);
        fakeView.setVisibility(View.VISIBLE);

        // Tapping the row opens the player page; if this entity holds the shared player, its last
        // frame is shown in the container first.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity3 != null) {
                    if (VideoPlayerHelper.getInstance().isSamePosition(entity3.hashCode())) {
                        VideoPlayerHelper.getInstance().showLastFrame(KmApplicationLike.mContext, containerLayout);
                    }
                    openVideo(entity3);
                }
            }
        });

        // Only onEventMainThread(ReleaseItemEvent) unregisters this holder.
        EventBus.getDefault().register(this);
    }

    public void setHasNext(boolean has) {
        this.hasNext = has;
    }

    @Override
    public void bindData(MainEntity entity2, int pos) {
        super.bindData(entity2, pos);
        if (entity2 != null) {
            entity3 = entity2;
            /*以下动画是添加的特殊的动画效果*/
            if (entity3.showAnim) {
                // Cleared first so the slide-in runs once per entity, not on every rebind.
                entity3.showAnim = false;
                RelativeLayout rlyt = (RelativeLayout) rootView.findViewById(R.id.tmp_rlyt);
                rlyt.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                LinearLayout.LayoutParams lp_lay = (LinearLayout.LayoutParams) rlyt.getLayoutParams();
                // The section is measured at natural size and pushed out by a negative bottom
                // margin equal to its height; BottomMarginSlideAnimation then slides it in over
                // 600 ms.
                lp_lay.bottomMargin = -rlyt.getMeasuredHeight();
                rlyt.setVisibility(View.GONE);
                rlyt.startAnimation(new BottomMarginSlideAnimation(rlyt, 600));

                final ValueAnimator animator = ValueAnimator.ofInt(-rlyt.getMeasuredHeight(), 0);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatorValue = (int) animation.getAnimatedValue();
                    }
                });
                animator.setDuration(600);
                animator.start();
            }
            /*以上动画是添加的特殊的动画效果*/
            position = pos;
            int currentCode = entity2.hashCode();
            // A reused row either takes over the shared player when the helper's position matches
            // this entity's hash, or detaches the player from its container so another item's
            // video does not stay there.
            if (VideoPlayerHelper.getInstance().isSamePosition(currentCode)) {
                showFollow();
                VideoPlayerHelper.getInstance().attachToList(activity, containerLayout, position, currentCode);
            } else {
                VideoPlayerHelper.getInstance().detachListPlayer(containerLayout, position);
                showName();
            }

            String uri = entity2.getPic();
            String duration = entity2.getDuration();
            String number = entity2.getNumber();
            if (!TextUtils.isEmpty(uri)) {
                GlideLoader.loadUriOrGif(KmApplicationLike.mContext, logoView, Uri.parse(uri), R.mipmap.ys_default_large_bg);
            } else {
                GlideLoader.loadResource(KmApplicationLike.mContext, logoView, R.mipmap.ys_default_large_bg);
            }
            // While not stopped, the label reads number/duration, so "12" and "03:20" give
            // "12/03:20". When stopped, it shows the duration alone without drawables, and the
            // number goes to viewsNum.
            if (!stopped) {
                if (!TextUtils.isEmpty(duration)) {
                    String durationStr = number + "/" + duration;
                    durationView.setText(durationStr);
                }
            } else {
                if (!TextUtils.isEmpty(duration)) {
                    durationView.setText(duration);
                    durationView.setCompoundDrawables(null, null, null, null);
                }
                viewsNum.setText(number);
            }
            // Both listeners are set again on each bind; onClick tells the thumbnail and the
            // comment view apart by view id.
            logoView.setOnClickListener(this);
            comment.setOnClickListener(this);

            // The show event is built only while the entity is unplayed; reportClick and
            // reportPlay set isPlayed.
            if (!entity2.isPlayed) {
                String className = activity.getClass().getSimpleName();
                StringBuilder eventBuilder = new StringBuilder();
                eventBuilder.append(String.format(activity.getResources().getString(R.string.km_statistic_main_show), className));
                if (!TextUtils.isEmpty(trackTag)) {
                    eventBuilder.append("_").append(trackTag);
                }
                EventTracker.showEvent()
                        .setVid(entity2.getVid())
                        .setCategory(trackTag)
                        .setEvent(eventBuilder.toString())
                        .setPage(entity2.page)
                        .setRectype(entity2.from)
                        .setTraceId(entity2.traceId);
            }
        }
    }

    // 打开播放页
    private void openVideo(final MainEntity entity2) {
        // The throttle drops rapid repeat taps before any state changes.
        if (entity2 != null) {
            if (!ClickThrottle.isClickAllowed()) {
                return;
            }
            // Cleared so a player started later from this row claims no next item until the topic
            // card sets it again.
            hasNext = false;
            if (callback != null) {
                callback.onItemViewClick(entity3, itemView);
            }

            if (followListener != null) {
                followListener.onCollect(entity2);
            }

            String style = entity2.getStyle();
            String videoId = entity2.getVid();
            // Only the video and video_large styles navigate; other styles still notify callback
            // and followListener.
            if ("video_large".equals(style) || "video".equals(style)) {
                LogUtils.debug("pic", "pic = " + entity2.getPic());
                //重置播放位置
                VideoPlayerHelper.getInstance().resetPosition();
                Navigator.openPlayerWithLinkTransition(activity, videoId, entity2.getPic(), entity2.getPlaylink(), itemView);
                reportClick(entity2);
            }
        }
    }

    /**
     * 点击播放事件上报
     */
    private void reportClick(MainEntity entity) {
        // This keeps bindData from building the show event for this entity again.
        entity.isPlayed = true;  //打开播放页，对应item已经被点击
        String className = activity.getClass().getSimpleName();
        StringBuilder eventBuilder = new StringBuilder();
        // The click-while-playing text is chosen when the shared player holds the same vid, such
        // as a tap on the row whose video already plays inline.
        if (VideoPlayerHelper.getInstance().isSameVid(entity.getVid())) {
            eventBuilder.append(String.format(activity.getResources().getString(R.string.km_statistic_main_click_playing), className, trackTag));
        } else {
            eventBuilder.append(String.format(activity.getResources().getString(R.string.km_statistic_main_click), className, trackTag));
        }
        if (!TextUtils.isEmpty(entity.parentId)) {
            eventBuilder.append("_").append(entity.parentId);
        }
        sendStatistic("play", entity, eventBuilder.toString());
    }

    /**
     * 上报开始播放
     */
    private void reportPlay(MainEntity entity) {
        // isPlayed is set in every case, but the play event is sent only when the hosting activity
        // is not MainActivity; its text includes parentId.
        entity.isPlayed = true;
        String className = activity.getClass().getSimpleName();
        if (!className.equals(MainActivity.class.getSimpleName())) {
            String event = String.format(activity.getResources().getString(R.string.km_statistic_main_play), className, entity.parentId);
            sendStatistic("play", entity, event);
        }
    }

    private void sendStatistic(String action, MainEntity entity, String event) {
        // A null entity sends nothing; page is sent as its string form.
        if (entity != null) {
            EventTracker.baseEvent()
                    .setVid(entity.getVid())
                    .setAction(action)
                    .setCategory(category)
                    .setEvent(event)
                    .setPage(String.valueOf(page))
                    .setRectype(entity.from)
                    .setTraceId(entity.traceId)
                    .send();
        }
    }

    public void startPlayer(final MainEntity entity2, final ViewGroup viewGroup, final int pos) {
        if (entity2 != null) {
            // The same throttle as taps applies, so a call shortly after another allowed click
            // returns without playing.
            if (!ClickThrottle.isClickAllowed()) {
                return;
            }
            reportPlay(entity2);
            showNameHideFollow();
            // The play link goes through VideoUriHelper.validatePlayUrl before the player entity
            // is built. The value of hasNext at this moment becomes isListPlayHasNext.
            final PlayerEntity e = VideoPlayerHelper.createEntity(entity2.getVid(), entity2.getPic(), VideoUriHelper.validatePlayUrl(entity2.getPlaylink()));
            e.traceId = entity2.traceId;
            e.from = entity2.from;
            e.parentId = entity2.parentId;
            e.category = category;
            e.isListPlayHasNext = hasNext;
            e.page = String.valueOf(page);
            // An empty trackTag is replaced by the activity's class name. The field keeps that
            // value for later events and for ReleaseItemEvent matching.
            if (TextUtils.isEmpty(trackTag)) {
                trackTag = activity.getClass().getSimpleName();
            }
            VideoPlayerHelper.getInstance().setUserPause(false);
            VideoPlayerHelper.getInstance().attachToList(activity, viewGroup, pos, entity2.hashCode()).setTag(trackTag).playVideo(e);
            VideoPlayerHelper.getInstance().setFavourite(entity2.isHlFav());
            // Each call hands the shared helper a new action listener and player callback that are
            // bound to this entity, viewGroup and pos.
            VideoPlayerHelper.getInstance().setPlayerActionListener(new KmPlayerController.ActionListener() {
                @Override
                public void onShareClicked(ShareContent shareContent) {
                    ShareHelper.share(activity, shareContent);
                }

                @Override
                public void onEnterFullScreen(boolean byUser) {
                    if (activity != null) {
                        VideoPlayerHelper.getInstance().attachListFullScreen(activity);
                        String className = activity.getClass().getSimpleName();
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_fullscreen), className, category);
                        sendAction("click", event);
                    }
                }

                @Override
                public void onExitFullScreen(boolean byUser) {
                    // Leaving full screen or going back switches to portrait and refreshes the
                    // list adapter.
                    refreshList();
                }

                @Override
                public void onBack() {
                    refreshList();
                }

                // The pause state goes to callback.onItemChecked; a paused player shows the follow
                // area and a playing one shows the name area.
                @Override
                public void onLockChanged(boolean isPause) {
                    e.isPause = isPause;
                    if (callback != null) {
                        callback.onItemChecked(entity2, isPause);
                    }
                    if (e.isPause) {
                        showFollowHideName();
                    } else {
                        showNameHideFollow();
                    }
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    if (callback != null) {
                        callback.onItemChecked(entity2, true);
                    }
                }

                // If fav is false, the entity is marked favourite (1), true is stored under
                // key_collect_vid_ plus the vid, and addFavourite is requested. If fav is true, 0
                // and false are stored and removeFavourite is requested. Neither request passes a
                // result listener.
                @Override
                public void onFavouriteChanged(boolean fav) {
                    super.onFavouriteChanged(fav);
                    if (!fav) {
                        entity2.setHlFav(1);
                    } else {
                        entity2.setHlFav(0);
                    }
                    SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext, "key_collect_vid_" + entity2.getVid(), !fav);
                    StatisticReporter2.reportFullscreenFav(KmApplicationLike.mContext, entity2.event);
                    if (fav) {
                        VideoActionApi.removeFavourite(null, entity2.getVid());
                    } else {
                        VideoActionApi.addFavourite((SimpleResultListener) null, entity2.getVid());
                    }
                }

                @Override
                public void onMuteChanged(boolean muteOn) {
                    super.onMuteChanged(muteOn);
                    // muteOn picks the volume-open text; otherwise the volume-close text is used.
                    String event = String.format(muteOn ? activity.getResources().getString(R.string.km_statistic_main_volum_open) : activity.getResources().getString(R.string.km_statistic_main_volum_close), activity.getClass().getSimpleName());
                    sendAction("click", event);
                }

                @Override
                public void onSeekStart() {
                    super.onSeekStart();
                    if (activity != null) {
                        String className = activity.getClass().getSimpleName();
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_seekbara), className);
                        sendAction("click", event);
                    }
                }
            });
            VideoPlayerHelper.getInstance().setPlayerCallback(new PlayerCallback() {
                // Readiness calls onItemDelete, which marks the strip item as playing in a topic
                // card. Completion calls onItemBind with hasNext as isBottom, which advances to
                // the next item.
                @Override
                public void onPrepared2() {
                    if (callback != null) {
                        callback.onItemDelete(entity2);
                    }
                }

                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onItemBind(entity2, viewGroup, pos, hasNext);
                    }
                }

                @Override
                public void onError2() {

                }

                @Override
                public void onBackClick() {
                    showName();
                }

                // Reaching halfway is forwarded as onItemClick.
                @Override
                public void onHalfway() {
                    if (callback != null) {
                        callback.onItemClick(entity2);
                    }
                }
            });
            // followListener.onPlay runs only after the player and both listeners are in place.
            if (followListener != null) {
                followListener.onPlay(entity2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view id picks the handler, since this holder listens on both the thumbnail and the
        // comment view.
        switch (v.getId()) {
            case R.id.ys_item_video_small_logo:
                if (entity3 != null) {
                    boolean isConnect = NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext);
                    // Without a network, only a toast is shown and nothing plays.
                    if (!isConnect) {
                        ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                    } else {
                        // The current shared player is exited first. onItemLongClick then lets a
                        // topic card set hasNext before startPlayer copies it into the player
                        // entity.
                        VideoPlayerHelper.getInstance().exit2(null);
                        if (callback != null) {
                            callback.onItemLongClick(entity3);
                        }
                        startPlayer(entity3, containerLayout, position);
                    }
                }

                break;
            case R.id.ys_item_headline_comment:
                onCommentClicked();
                break;
        }
    }

    private void onCommentClicked() {
        if (entity3 != null) {
            if (!ClickThrottle.isClickAllowed()) {
                return;
            }
            // Mirrors the row click: the last frame is kept if this entity owns the shared player,
            // the position is reset, and the comment page opens with the thumbnail as its
            // transition view.
            if (VideoPlayerHelper.getInstance().isSamePosition(entity3.hashCode())) {
                VideoPlayerHelper.getInstance().showLastFrame(KmApplicationLike.mContext, containerLayout);
            }
            //重置播放位置
            VideoPlayerHelper.getInstance().resetPosition();
            Navigator.openPlayerCommentTransition(activity, entity3.getVid(), entity3.getPic(), entity3.getPlaylink(), itemView);
            if (followListener != null) {
                followListener.onDownload(entity3);
            }
            // The comment is recorded here unconditionally; sendAction and reportClick below run
            // only when an activity is set.
            StatisticReporter.recordListComment(KmApplicationLike.mContext, entity3.getVid(), entity3.getTitle());
            if (activity != null) {
                String className = activity.getClass().getSimpleName();
                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_comment), className, category);
                sendAction("comment", event);
                reportClick(entity3);
            }
        }
    }

    private void sendAction(String action, String event) {
        // Reads entity3, so a row must be bound before any action is sent; page is sent as a
        // string.
        if (activity != null) {
            EventTracker.baseEvent()
                    .setVid(entity3.getVid())
                    .setAction(action)
                    .setCategory(category)
                    .setEvent(event)
                    .setPage("" + page)
                    .setRectype(entity3.from)
                    .setTraceId(entity3.traceId)
                    .send();
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        //更新横竖屏状态，切换到竖屏
        OrientationUtils.switchToPortrait(activity);
        // dislikeListener is the owner's list adapter; SpecialTopicHolder, for example, passes its
        // BaseListAdapter.
        if (dislikeListener != null) {
            dislikeListener.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Matches by hl_id; the follow state is saved as 1 or 0 under key_follow_vid_ plus hl_id
        // and is then shown on the row.
        if (event != null && entity3 != null && entity3.hl_id.equals(event.getId())) {
            int isFollow = event.isFollow() ? 1 : 0;
            entity3.setHlFollow(isFollow);
            SharedPrefsUtils.putInt2(KmApplicationLike.mContext, "key_follow_vid_" + entity3.hl_id, isFollow);
            setFollowState(event.isFollow());
        }
    }

    /**
     * 释放当前item
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReleaseItemEvent event) {
        if (event != null) {
            // Unregisters when the event's tab name equals either the activity's class name or
            // trackTag.
            if (event.mTabName.equals(activity.getClass().getSimpleName()) || event.mTabName.equals(trackTag)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FavouriteEvent event) {
        // Applies only when the bound entity's vid equals the event id; both the entity flag and
        // the shared player's favourite state are updated.
        if (event != null && entity3 != null) {
            String id = entity3.getVid();
            if (!TextUtils.isEmpty(id)) {
                if (id.equals(event.id)) {
                    if (event.isFav) {
                        entity3.setHlFav(1);
                    } else {
                        entity3.setHlFav(0);
                    }
                    VideoPlayerHelper.getInstance().setFavourite(event.isFav);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PraiseEvent event) {
        // Uses the same vid match as the favourite event; the event's flag and hash code go to
        // onPraiseChanged.
        if (event != null && entity3 != null) {
            String id = entity3.getVid();
            if (!TextUtils.isEmpty(id)) {
                if (id.equals(event.id)) {
                    onPraiseChanged(event.flag, event.hashCode);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResetEvent event) {
        // Any non-null reset event switches the row back to showing the name.
        if (event != null) {
            showName();
        }
    }
}
