/*
 * Bottom control bar for the ad player, with a seek bar, the current time and the total time. One
 * ProgressHandler drives two timed behaviours. MSG_UPDATE refreshes progress from the helper and
 * re-posts itself every second, while MSG_HIDE_CONTROLS hides the bar six seconds after
 * showBottom. The helper supplies position and duration, and without it updateProgress does
 * nothing. releaseUpdates and resetProgress drop both kinds of pending message.
 */
package com.km.video.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.TimeFormatter;
import com.km.video.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 广告播放控制器
 */
public class AdPlayerController extends RelativeLayout implements View.OnClickListener {
    private Context context = null;
    private ImageView backButton = null;


    private RelativeLayout bottomLayout = null;
    private TextView currentTimeText = null;
    private TextView durationText = null;
    private SeekBar seekBar = null;


    private AdPlayerHelper playerHelper = null;
    /**
     * The handler keeps only a weak reference to this view, so queued delayed messages don't keep
     * it reachable; once it is collected, messages are dropped.
     */
    private ProgressHandler progressHandler = null;

    //隐藏延时的ms
    private final int HIDE_DELAY_MS = 6 * 1000;
    //用于更新进度
    public static final int MSG_UPDATE = 1;
    //用于隐藏底部控制栏
    public static final int MSG_HIDE_CONTROLS = 2;

    public AdPlayerController(Context context) {
        super(context);
        setupViews(context);
    }

    public AdPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public AdPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        this.context = context;
        progressHandler = new ProgressHandler(this);

        // Inflating with this view as root attaches the layout's children directly to the
        // controller, so the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.ys_ad_player_controller_view, this);

        backButton = (ImageView) findViewById(R.id.ad_controller_back);
        bottomLayout = (RelativeLayout) findViewById(R.id.ad_controller_bottom);
        currentTimeText = (TextView) findViewById(R.id.ad_controller_curposition);

        durationText = (TextView) findViewById(R.id.ad_controller_duration);
        seekBar = (SeekBar) findViewById(R.id.ad_controller_seekbar);


        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener. Tapping it runs the helper's back
        // callback.
        if (v.getId() == backButton.getId()) {
            if (playerHelper != null) {
                playerHelper.onBackClicked();
            }
        }

    }

    /*
     * 设置广告helper信息
     * */
    public void setAdPlayerHelper(AdPlayerHelper helper) {
        this.playerHelper = helper;
    }

    /**
     * 底部是否可见
     */
    public boolean isBottomVisible() {
        return bottomLayout.getVisibility() == VISIBLE;
    }

    /**
     * 隐藏底部
     */
    public void hideBottom() {
        bottomLayout.setVisibility(GONE);
    }

    /**
     * 显示底部
     */
    public void showBottom() {
        bottomLayout.setVisibility(VISIBLE);
        // Every showBottom restarts the 6000 ms countdown, so the bar stays up for six seconds
        // after the most recent show.
        scheduleHide();
    }

    /**
     * 发送延时隐藏底部消息
     */
    private void scheduleHide() {
        // The old hide message is removed before the new one is queued, so repeated calls leave a
        // single pending hide timed from the latest call.
        progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        progressHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
    }

    /**
     * 开始播放时，更新进度
     */
    public void onPlayStarted() {
        startProgressUpdate();
    }

    /**
     * 暂停播放时，终止进度更新
     */
    public void onPlayPaused() {
        stopProgressUpdate();
    }

    /**
     * 开始更新进度刷新
     */
    public void startProgressUpdate() {
        // Starts the refresh loop; each MSG_UPDATE queues the next one after it runs.
        progressHandler.sendEmptyMessage(MSG_UPDATE);
        LogUtils.debug(AdPlayerHelper.TAG, "start_update");
    }

    /**
     * 停止更新进度
     */
    public void stopProgressUpdate() {
        // Because each refresh queues the next only after it runs, removing the pending MSG_UPDATE
        // ends the loop.
        progressHandler.removeMessages(MSG_UPDATE);
        LogUtils.debug(AdPlayerHelper.TAG, "stop_update");
    }

    /**
     * 移除进度信息
     */
    public void releaseUpdates() {
        // A null token removes every message and callback on this handler, which covers both the
        // update loop and a pending hide.
        progressHandler.removeCallbacksAndMessages(null);
        LogUtils.debug(AdPlayerHelper.TAG, "remove_update");
    }

    /**
     * 重置进度
     */
    public void resetProgress() {
        // The max is set to 0 first, so the progress is clamped to 0 as well. Clearing the handler
        // also stops any update loop and pending hide before a new video loads.
        seekBar.setMax(0);
        seekBar.setProgress(0);
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 更新进度
     *
     * @param progress 当前进度，小于0时从播放器获取
     */
    public void updateProgress(int progress) {
        if (playerHelper != null) {
            // A negative argument means "read from the player"; the handler always passes -1.
            if (progress < 0) {
                progress = playerHelper.getCurrentPosition();
            }
            int duration = playerHelper.getDuration();
            seekBar.setMax(duration);
            seekBar.setProgress(progress);
            // Example: position 65432 ms and duration 120000 ms give a seek bar max of 120000 and
            // progress of 65432, and integer division formats 65 and 120 seconds.
            currentTimeText.setText(TimeFormatter.formatSeconds(progress / 1000));
            durationText.setText(TimeFormatter.formatSeconds(duration / 1000));
        }


    }

    /**
     * 处理进度刷新与底部隐藏的Handler
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<AdPlayerController> controllerRef;
        /**
         * Delay between progress refreshes, in milliseconds.
         */
        private final int intervalMs = 1000;

        public ProgressHandler(AdPlayerController controls) {
            this.controllerRef = new WeakReference<AdPlayerController>(controls);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdPlayerController controller = controllerRef.get();
            // The controller has been collected, so the message is dropped and the update loop is
            // not re-posted.
            if (controller == null) {
                return;
            }
            if (msg.what == MSG_UPDATE) {
                controller.updateProgress(-1);
                sendEmptyMessageDelayed(MSG_UPDATE, intervalMs);
            } else if (msg.what == MSG_HIDE_CONTROLS) {
                controller.hideBottom();
            }
        }

    }
}
