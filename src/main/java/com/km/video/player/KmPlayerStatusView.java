/*
 * Overlay over the player that shows one of three panels: a completion panel with share items and
 * a next-video card, an interrupt panel with a tip and one button, or a loading panel. The show
 * methods switch between the panels. Clicks go to the PlayerControl and ActionListener set from
 * outside; setController must come before any touch, because the touch listener uses it without a
 * null check. After completion, CountdownHandler runs a five-second countdown and then clicks the
 * next-video card. The countdown starts only when the Wi-Fi auto-play preference is on, the device
 * is on Wi-Fi, the completion panel is showing and the player is in small mode. Otherwise the card
 * shows a static "next video" tip. The selected state of nextVideoTips marks which of the two the
 * tip shows.
 */
package com.km.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.share.KmShareHorizontalView;
import com.km.video.share.content.ShareContent;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * 播放完成、加载或中断时显示的状态view
 */
public class KmPlayerStatusView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout completeLayout;
    private RelativeLayout loadingLayout;
    private KmShareHorizontalView shareView;
    private RelativeLayout nextVideoLayout;
    private ImageView nextVideoLogo;
    private TextView nextVideoTitle;
    private ImageView nextVideoClose;
    private TextView nextVideoTips;
    private LinearLayout interruptLayout;
    private TextView interruptButton;
    private TextView interruptTips;

    private KmPlayerController.PlayerControl controller;
    private KmPlayerController.ActionListener actionListener;

    /**
     * When false, tryAutoPlay shows the static tip instead of starting the countdown; share and
     * collect clicks turn it off.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Set when the user closes the card; it is cleared only in showComplete, in small mode with
     * the card visible again, so a closed card otherwise never counts down.
     */
    private boolean nextVideoClosed = false;
    private CountdownHandler countdownHandler;
    private CompleteActionCallback completeCallback;

    /**
     * Normal style shows the share item labels and compact hides them; the style value is also
     * passed to the statistics suffix.
     */
    private final int styleNormal = 1;
    private final int styleCompact = 2;
    private int style = styleNormal;

    public KmPlayerStatusView(Context context) {
        super(context);
        initView(context);
    }

    public KmPlayerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KmPlayerStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KmPlayerStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ys_player_status_view, this);

        completeLayout = (RelativeLayout) findViewById(R.id.player_complete_layout);
        shareView = (KmShareHorizontalView) findViewById(R.id.player_complete_share);

        nextVideoLayout = (RelativeLayout) findViewById(R.id.player_complete_nextvideo);
        nextVideoLogo = (ImageView) findViewById(R.id.player_complete_nextvideo_logo);
        nextVideoTitle = (TextView) findViewById(R.id.player_complete_nextvideo_title);
        nextVideoTips = (TextView) findViewById(R.id.player_complete_nextvideo_tips);
        nextVideoClose = (ImageView) findViewById(R.id.player_complete_nextvideo_close);
        applyStyle();
        nextVideoLayout.setVisibility(GONE);
        nextVideoLayout.setOnClickListener(this);
        nextVideoClose.setOnClickListener(this);

        interruptLayout = (LinearLayout) findViewById(R.id.player_status_interript_layout);
        interruptButton = (TextView) findViewById(R.id.player_status_interript_btn);
        interruptTips = (TextView) findViewById(R.id.player_status_interript_tips);
        interruptButton.setOnClickListener(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.player_loading_view);

        setOnClickListener(this);

        // While playing, stops the parent from taking over the gesture; returning false lets the
        // click listener still get the tap.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (controller.isPlaying())
                    KmPlayerStatusView.this.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        shareView.setOnItemClickCallBack(new KmShareHorizontalView.OnShareItemClickListener() {
            @Override
            public void onItemClick(ShareContent content) {
                setAutoPlayEnabled(false);
                // completeCallback is called without a null check, so it must be set before the
                // share row can be tapped.
                completeCallback.onShareSelected(content);
                StatisticReporter.recordDetailCenterShareClick(getContext(), VideoPlayerHelper.getDetailPageSuffix(style));
            }

            @Override
            public void onCollectClick(ShareContent content) {
                setAutoPlayEnabled(false);
                StatisticReporter.recordPlayerReplayClick(getContext(), VideoPlayerHelper.getDetailPageSuffix(style));
                controller.stop();
            }
        });
        // Sizes the share row to the screen width minus 80dp, centred; if 80dp is 240px, a
        // 1080px-wide screen gives 840px.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareView.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 80);
        lp.addRule(CENTER_IN_PARENT);
        shareView.setLayoutParams(lp);

        countdownHandler = new CountdownHandler(this);

    }

    /**
     * Called from initView and setStyle, and again in showComplete so the share row matches the
     * current style.
     */
    private void applyStyle() {
        if (style == styleNormal) shareView.setTextVisible(true);
        else shareView.setTextVisible(false);
    }

    public void setStyle(int style) {
        this.style = style;
        applyStyle();
    }

    public void setController(KmPlayerController.PlayerControl controller) {
        this.controller = controller;
    }

    public void setPlayerActionListener(KmPlayerController.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnCompleteActionCallback(CompleteActionCallback callback) {
        completeCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Every click, including the card click sent by the countdown, is ignored until setController
     * has been called.
     */
    @Override
    public void onClick(View v) {
        if (controller == null) return;
        switch (v.getId()) {
            case R.id.player_complete_nextvideo:
                if (actionListener != null) {
                    EventTracker.clickEvent().setVid(VideoPlayerHelper.getInstance().getVid()).
                            setEvent(getContext().getString(R.string.km_statistic_player_play_next_click)).send();
                    // Read before reset() because reset() puts it back to 5. On a manual tap while
                    // "3" is shown it is already 2; for the auto click it is 5, because
                    // showCountdown reset it first.
                    int remaining = countdownHandler.getRemaining();
                    countdownHandler.reset();
                    // Switches straight to the loading panel so the completion panel is gone while
                    // the next video is requested.
                    showLoading();
                    actionListener.onNext();
                    StatisticReporter.recordDetailUserToPlayNext(getContext(), String.valueOf(remaining));
                }
                break;
            case R.id.player_complete_nextvideo_close:
                nextVideoClosed = true;
                nextVideoLayout.setVisibility(GONE);
                countdownHandler.reset();
                EventTracker.clickEvent().setVid(VideoPlayerHelper.getInstance().getVid()).
                        setEvent(getContext().getString(R.string.km_statistic_player_close_next_click)).send();
                break;
            case R.id.player_status_interript_btn:
                // Tag 2 comes from showMobileNetwork and tag 1 from the error and no-network
                // screens. A missing tag fails the cast, is caught, leaves 0 and only stops.
                int tag = 0;
                try {
                    tag = (int) v.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tag == 2) { //切换到非WIFI
                    hide();
                    controller.stop();
                    AppPrefs.enablePlayVideoForMobile(getContext());
                } else controller.stop();
                break;
            default:
                break;
        }
    }

    /**
     * Called once per second with the value before decrement: shows 5, 4, 3, 2, 1, then at 0
     * resets and clicks the card, about five seconds after restart().
     */
    private void showCountdown(int remaining) {
        LogUtils.debug("KmPlayerView", remaining + "s to play next video");
        if (remaining > 0) {
            nextVideoTips.setSelected(false);
            nextVideoTips.setText(remaining + "秒后自动播放");
            // Each tick schedules the next one; reset() removes the pending message, which is what
            // stops the countdown.
            countdownHandler.sendEmptyMessageDelayed(CountdownHandler.countdownMessage, 1000);
        } else {
            countdownHandler.reset();
            // Goes through onClick, so the controller and actionListener checks still apply to the
            // automatic switch.
            nextVideoLayout.performClick();
            StatisticReporter.recordDetailAutoPlayNext(getContext());
        }

    }

    /**
     * Disabling while a countdown runs stops it and shows the static tip. Enabling while the
     * static tip shows, and the card is not closed, tries to start the countdown again. Enabling
     * mid-countdown changes nothing.
     */
    public void setAutoPlayEnabled(boolean autoPlay) {
        autoPlayEnabled = autoPlay;
        LogUtils.debug("KmPlayerView", "isAutoPlay  isEnableAutoplay: " + autoPlayEnabled);
        if (!autoPlayEnabled && !nextVideoTips.isSelected()) {
            LogUtils.debug("KmPlayerView", "stop to play next video");
            resetNextVideoTip();
        } else if (nextVideoTips.isSelected() && !nextVideoClosed) {
            LogUtils.debug("KmPlayerView", "start to play next video");
            tryAutoPlayNext();
        }
    }

    /**
     * Selected marks the static tip, as opposed to a countdown text or an empty tip.
     */
    private void showNextVideoTip() {
        nextVideoTips.setSelected(true);
        nextVideoTips.setText("下一个视频");
    }

    /**
     * A null entry hides the card. Otherwise the tip is cleared, and auto-play is tried at once if
     * the completion panel is already up and the card was not closed.
     */
    public void setNextVideoInfo(PlayerEntity next) {
        LogUtils.info("KmPlayerView", "hasNext 2 : " + next);
        if (next == null) {
            nextVideoLayout.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(next.getPic()))
                GlideLoader.loadImageOrGif(getContext(), nextVideoLogo, Uri.parse(next.getPic()));
            else GlideLoader.loadResource(getContext(), nextVideoLogo, R.mipmap.ys_default_small_bg);
            nextVideoTitle.setText(next.getTitle());
            nextVideoLayout.setVisibility(VISIBLE);
            nextVideoTips.setSelected(false);
            nextVideoTips.setText("");
            if (isCompleteVisible() && !nextVideoClosed) {
                tryAutoPlayNext();
            }
        }

    }

    private boolean isCompleteVisible() {
        return completeLayout.getVisibility() == VISIBLE;
    }

    /**
     * The replay button is always hidden. The next-video card stays only in small mode and only if
     * setNextVideoInfo already made it visible; in that case a close from before is forgotten.
     */
    public void showComplete() {
        setVisibility(View.VISIBLE);
        findViewById(R.id.player_complete_replay).setVisibility(GONE);
        completeLayout.setVisibility(View.VISIBLE);
        interruptLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (VideoPlayerHelper.getInstance().isSmallMode() && nextVideoLayout.getVisibility() == VISIBLE) {
            nextVideoClosed = false;
            tryAutoPlayNext();
        } else nextVideoLayout.setVisibility(GONE);
        applyStyle();
        Log.e("KmPlayerView", "showComplete");
    }

    /**
     * Restart clears any earlier countdown first, so repeated calls never run two countdowns.
     */
    private void tryAutoPlay() {
        if (autoPlayEnabled) {
            countdownHandler.restart();
        } else showNextVideoTip();
    }

    public void showInterrupt() {
        setVisibility(View.VISIBLE);
        interruptLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        completeLayout.setVisibility(GONE);
        interruptLayout.setVisibility(GONE);
        LogUtils.debug("KmPlayerView", "showLoading");
    }

    public void showError() {
        interruptTips.setText(getResources().getString(R.string.player_error_tips));
        interruptButton.setText(getResources().getString(R.string.player_retry));
        interruptButton.setTag(1);
        showInterrupt();
    }

    public void showNoNetwork() {
        interruptTips.setText(getResources().getString(R.string.player_no_net_tips));
        interruptButton.setText(getResources().getString(R.string.player_retry));
        interruptButton.setTag(1);
        showInterrupt();
    }

    public void showMobileNetwork() {
        interruptTips.setText(getResources().getString(R.string.player_mobile_net_tips));
        interruptButton.setText(getResources().getString(R.string.player_continue));
        interruptButton.setTag(2);
        showInterrupt();
    }

    /**
     * Both checks are needed because hide() only hides the root and leaves the interrupt panel's
     * own visibility as it was.
     */
    public boolean isInterruptVisible() {
        return interruptLayout.getVisibility() == VISIBLE && getVisibility() == VISIBLE;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void refreshNextVideoTip() {
        resetNextVideoTip();
    }

    /**
     * Only in small mode: stops the countdown and shows the static tip. Outside small mode it does
     * nothing.
     */
    public void resetNextVideoTip() {
        if (VideoPlayerHelper.getInstance().isSmallMode()) {
            countdownHandler.reset();
            showNextVideoTip();
        }
    }

    /**
     * Does nothing while the card is hidden. With the preference off or without Wi-Fi it shows the
     * static tip. With both on, it counts down only if the completion panel shows in small mode.
     */
    private void tryAutoPlayNext() {
        if (nextVideoLayout.getVisibility() == VISIBLE) {
            LogUtils.debug("KmPlayerView", "isAutoPlay: " + AppPrefs.isWifiAutoPlay(getContext().getApplicationContext()));
            if (!AppPrefs.isWifiAutoPlay(getContext().getApplicationContext())
                    || !NetworkUtils.isWifi(getContext())) showNextVideoTip();
            else {
                LogUtils.debug("KmPlayerView", "isAutoPlay: isShowComplete() " + isCompleteVisible() + " isDetail: " + VideoPlayerHelper.getInstance().isSmallMode());
                if (isCompleteVisible() && VideoPlayerHelper.getInstance().isSmallMode()) tryAutoPlay();
            }
        }
    }

    /**
     * Static with a weak reference, so queued ticks do not hold the view; a tick that arrives
     * after the view is collected is dropped.
     */
    private static class CountdownHandler extends Handler {

        private WeakReference<KmPlayerStatusView> viewRef;
        private final int totalSeconds = 5;
        private int remaining = 0;//timer
        public static final int countdownMessage = 4;

        public CountdownHandler(KmPlayerStatusView view) {
            viewRef = new WeakReference<KmPlayerStatusView>(view);
            remaining = totalSeconds;
        }

        public void cancel() {
            reset();
        }

        public void restart() {
            cancel();
            // Sends the first tick with no delay, so "5" shows at once.
            sendEmptyMessage(countdownMessage);
        }

        public void reset() {
            remaining = totalSeconds;
            // A null token removes every queued callback and message of this handler, so no tick
            // survives a reset.
            removeCallbacksAndMessages(null);
        }

        public int getRemaining() {
            return remaining;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KmPlayerStatusView owner = viewRef.get();
            if (owner == null) return;
            switch (msg.what) {
                case countdownMessage:
                    // Post-decrement: the view gets the current value and the field drops by one,
                    // so getRemaining() is one below the shown number.
                    owner.showCountdown(remaining--);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * isShown also requires the root view and its ancestors to be visible, not only the loading
     * panel.
     */
    public boolean isLoadingShown() {
        return loadingLayout.isShown();
    }

    public interface CompleteActionCallback {
        void onShareSelected(ShareContent entity);
    }
}
