/*
 * Hosts the video detail screen: a shared player in a fixed-height container at the top, and a
 * two-page pager of brief and comment fragments below. The VideoPlayerHelper player is attached
 * before the pager adapter creates the fragments, and playback starts from the brief page's data
 * request. Back unwinds landscape, full-screen portrait and pushed reply pages before closing.
 * finish posts a FinishEvent so the fragments release their data, and comment counts arrive
 * through EventBus to relabel the second tab.
 */
package com.km.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.detail.LayoutAnimator;
import com.km.video.detail.adapter.ReplyPagerAdapter;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.eventbus.FinishEvent;
import com.km.video.eventbus.UpdateDetailsTabEvent;
import com.km.video.helper.Navigator;
import com.km.video.player.PlayerView;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.player.helper.VideoUriHelper;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.VideoSizeUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.GestureLayout;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频详情播放页：顶部播放器，下方 简介 / 评论 两个标签页
 */
public class DetailsPlayerActivity extends BaseActivity {

    /** 普通竖屏模式：播放器在顶部，高度为视频高度 */
    public static final int SCREEN_MODE_NORMAL = 0;

    private GestureLayout gestureLayout; // 手势布局
    private RelativeLayout playerContainer; // 播放容器
    private CiPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] titles;

    /**
     * Built in parseIntent; read by the pager adapter and by the visit statistic in onCreate.
     */
    private PlayerEntity playerEntity;
    private String commentId; // 需要定位的评论，"-1" 表示没有
    private boolean openComment; // 是否直接打开评论页

    // 当前视频是否是横向视频
    private boolean isLandscapeVideo = false;

    @Override
    protected boolean isSwipeBackEnabled() {
        // 播放器的横向滑动手势和标签页滑动都会与侧滑关闭冲突
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setShowStatusBar(false);
        super.onCreate(savedInstanceState);
        // 布局必须在 fragment 创建视图之前设置，fragment 会在 initViews 里查找这里的 id
        setContentView(R.layout.ys_activity_details_player);
        ImmersiveUtils.hideStatusBarForDetails(this);
        EventBus.getDefault().register(this);
        parseIntent();
        initViews();
        StatisticReporter.recordDetailVisits(this, playerEntity.vid, playerEntity.type_from);
    }

    // 解析参数
    private void parseIntent() {
        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to an empty bundle so the defaults below apply: an empty id,
        // comment ID -1 and the brief page first.
        if (extras == null) extras = new Bundle();
        playerEntity = VideoPlayerHelper.createEntity(extras.getString("detail_id", ""), extras.getString("detail_img"),
                VideoUriHelper.parsePlayLink(extras.getString("detail_play_link")));
        playerEntity.type_from = extras.getString("detail_type_from");
        commentId = extras.getString("detail_comment_id", "-1");
        openComment = extras.getBoolean("detail_comment", false);
    }

    private void initViews() {
        gestureLayout = (GestureLayout) findViewById(R.id.details_container);
        playerContainer = (RelativeLayout) findViewById(R.id.details_km_player_container);
        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.details_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.details_viewpager);

        // The same height is both the minimum and the maximum of the gesture range, and gestures
        // are off, so the top area keeps the video height in normal mode.
        final int videoHeight = VideoSizeUtils.getVideoHeight(this);
        playerContainer.getLayoutParams().height = videoHeight;
        gestureLayout.setHeightRange(videoHeight, videoHeight);
        gestureLayout.setEnableGesture(false);
        // 先放好播放器，两个 fragment 在 initViews 里取的就是这个播放器；开始播放由简介页的数据请求发起
        VideoPlayerHelper.getInstance().attachSmallPlayer(this, playerContainer);

        titles = new String[]{getString(R.string.detail_tab_brief), getString(R.string.detail_tab_comment)};
        // The adapter gets the titles array itself; onEventMainThread later rewrites titles[1] in
        // place and asks the strip to redraw.
        viewPager.setAdapter(new ReplyPagerAdapter(getSupportFragmentManager(), playerEntity, titles, commentId));
        // 两页都保留
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setViewPager(viewPager);
        // Opening on the comment page only sets the start position; the user can still switch
        // back.
        if (openComment) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 播放器报告当前视频是否为横向视频（宽 >= 高）
     */
    public void setLandscapeVideo(boolean landscapeVideo) {
        this.isLandscapeVideo = landscapeVideo;
    }

    /**
     * 设置屏幕模式，切换上一个/下一个视频前以 SCREEN_MODE_NORMAL 恢复普通竖屏状态
     */
    public void setScreenMode(int mode) {
        if (mode == SCREEN_MODE_NORMAL) {
            // 下一个视频的方向未知，拿到视频尺寸后由简介页重新设置
            isLandscapeVideo = false;
            gestureLayout.setEnableGesture(false);
            // Only portrait is resized here; in landscape the layout is left as it is.
            if (OrientationUtils.isPortrait(this)) {
                final int videoHeight = VideoSizeUtils.getVideoHeight(this);
                gestureLayout.setHeightRange(videoHeight, videoHeight);
                // A player that fills the screen height animates back to its normal height;
                // otherwise the gesture layout restores its top area with animation.
                if (isVerticalFullScreen()) {
                    LayoutAnimator.animateToPlayerHeight(playerContainer, VideoPlayerHelper.getInstance().getPlayer());
                } else {
                    gestureLayout.resetTopHeight(true);
                }
            }
        }
    }

    /**
     * 竖屏下播放器是否铺满屏幕
     */
    private boolean isVerticalFullScreen() {
        // Full screen is detected by the container height equalling the screen height, and only
        // while the shared player is attached to this activity.
        return VideoPlayerHelper.getInstance().isAttached(this)
                && playerContainer.getLayoutParams().height == ScreenUtils.getScreenHeight(KmApplicationLike.mContext);
    }

    /**
     * 返回：横屏先转竖屏，竖屏全屏先收起，有回复页先关闭回复页，否则关闭页面
     */
    public void handleBack() {
        if (!OrientationUtils.isPortrait(this)) {
            // 转回竖屏后由简介页的 onConfigurationChanged 把播放器放回顶部
            OrientationUtils.switchToPortrait(this);
        } else if (isVerticalFullScreen()) {
            PlayerView player = VideoPlayerHelper.getInstance().getPlayer();
            LayoutAnimator.animateToPlayerHeight(playerContainer, player);
            // A minimized player keeps its current top height instead of being reset.
            if (!player.isMinimized()) gestureLayout.resetTopHeight(true);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 评论数变化时更新评论标签
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateDetailsTabEvent event) {
        // A count above 0 uses the labelled format with the count passed through
        // StringUtils.formatCount; 0 or less falls back to the plain comment title.
        titles[1] = event.commentAccount > 0
                ? getString(R.string.detail_tab_comment_count, StringUtils.formatCount(event.commentAccount + ""))
                : getString(R.string.detail_tab_comment);
        tabStrip.notifyDataSetChanged();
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

    /**
     * 进场动画结束：播放器在此之前准备好的视频先暂停，此时开始播放
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The player is told the animation ended only when it belongs to this activity.
        if (VideoPlayerHelper.getInstance().isActivityOf(this)) {
            VideoPlayerHelper.getInstance().getPlayer().onAnimationEnd();
        }
    }

    @Override
    public void finish() {
        // 简介页和评论页在收到这个事件时注销 EventBus 并释放详情数据
        EventBus.getDefault().post(new FinishEvent(DetailsPlayerActivity.class.getSimpleName()));
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share SDK results are forwarded first, then Navigator.handleGateResult gets the same
        // request and result codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Navigator.handleGateResult(this, requestCode, resultCode);
    }
}
