/*
 * Overlay on the ad player that shows a loading panel, a completion panel with replay, or an
 * interrupt panel with a tip and a button, or hides entirely. Each show method makes one panel
 * visible and hides the other two. The interrupt panel is reused for error, no-network and
 * mobile-data tips. Each of these sets the tip text, the button label and a state tag on the
 * button, and onClick reads that tag to decide whether tapping also enables mobile playback before
 * calling the helper's play. Clicks are ignored until setAdPlayerHelper is called.
 */
package com.km.video.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.helper.AppPrefs;
import com.km.video.statistic.StatisticReporter;
import com.km.video.share.KmShareHorizontalView;

/**
 * 播放状态，包括播放完成界面、播放错误等
 */

public class AdPlayerStatusView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout completeLayout;
    private TextView replayButton;

    private TextView shareTipsView;
    private KmShareHorizontalView shareView;

    private LinearLayout interruptLayout;
    private TextView interruptTips;
    private TextView interruptButton;

    private RelativeLayout loadingView;

    /**
     * Format string for the mobile-data tip that includes an amount; it is read once and filled in
     * by showInterruptTips.
     */
    private String mobileNetTipFormat;

    /**
     * Button tag for retry states (error and no network); tapping only calls play.
     */
    private final int stateOne = 1;
    /**
     * Button tag for the mobile-data continue state; tapping also enables mobile playback.
     */
    private final int stateTwo = 2;

    private AdPlayerHelper playerHelper = null;

    public AdPlayerStatusView(Context context) {
        super(context);
        setupViews(context);
    }

    public AdPlayerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public AdPlayerStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    @SuppressLint("NewApi")
    public AdPlayerStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    /**
     * 初始化View
     */
    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ys_player_status_view, this);

        completeLayout = (RelativeLayout) findViewById(R.id.player_complete_layout);
        replayButton = (TextView) findViewById(R.id.player_complete_replay);

        shareTipsView = (TextView) findViewById(R.id.player_complete_share_tips);
        shareView = (KmShareHorizontalView) findViewById(R.id.player_complete_share);

        replayButton.setOnClickListener(this);
        // The replay button starts out visible and the share views hidden; nothing in this class
        // shows the share views.
        replayButton.setVisibility(VISIBLE);
        shareTipsView.setVisibility(GONE);
        shareView.setVisibility(GONE);


        interruptLayout = (LinearLayout) findViewById(R.id.player_status_interript_layout);
        interruptButton = (TextView) findViewById(R.id.player_status_interript_btn);
        interruptTips = (TextView) findViewById(R.id.player_status_interript_tips);
        interruptButton.setOnClickListener(this);

        loadingView = (RelativeLayout) findViewById(R.id.player_loading_view);


        Resources resources = getResources();
        mobileNetTipFormat = resources.getString(R.string.player_mobile_net_extra_tips);

        // Listening for clicks on itself makes the overlay clickable, so taps on its background
        // are consumed by this view. The switch in onClick has no case for its id, so those taps
        // do nothing.
        setOnClickListener(this);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent from intercepting, and returns false so normal click handling
                // still runs.
                getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if (playerHelper == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.player_complete_replay:
                StatisticReporter.recordDetailPlayerAction(getContext(), "结束重播");
                playerHelper.play();
                break;
            case R.id.player_status_interript_btn:
                // A missing or non-Integer tag leaves state at 0, which takes the same path as a
                // retry.
                int state = 0;
                try {
                    state = (Integer) v.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In the continue state the overlay is hidden, play() runs, and mobile playback is
                // enabled in the preference, so later network changes don't interrupt again.
                if (state == stateTwo) {
                    hideStatus();
                    playerHelper.play();
                    AppPrefs.enablePlayVideoForMobile(getContext());
                } else {
                    playerHelper.play();
                }
                break;
        }
    }


    /**
     * 显示完成状态
     */
    @SuppressLint("NewApi")
    public void showComplete() {
        this.setVisibility(RelativeLayout.VISIBLE);

        completeLayout.setVisibility(RelativeLayout.VISIBLE);
        replayButton.setVisibility(VISIBLE);

        interruptLayout.setVisibility(RelativeLayout.GONE);
        loadingView.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 显示中断状态
     */
    public void showInterrupt() {
        this.setVisibility(RelativeLayout.VISIBLE);

        interruptLayout.setVisibility(RelativeLayout.VISIBLE);
        completeLayout.setVisibility(RelativeLayout.GONE);
        loadingView.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 显示加载状态
     */
    public void showLoading() {
        this.setVisibility(RelativeLayout.VISIBLE);

        loadingView.setVisibility(RelativeLayout.VISIBLE);

        completeLayout.setVisibility(RelativeLayout.GONE);
        interruptLayout.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 显示播放错误状态
     */
    public void showError() {
        interruptTips.setText(getResources().getString(R.string.player_error_tips));
        interruptButton.setText(getResources().getString(R.string.player_retry));
        interruptButton.setTag(stateOne);

        showInterrupt();
    }

    /**
     * 显示无网络状态
     */
    public void showNoNetwork() {
        interruptTips.setText(getResources().getString(R.string.player_no_net_tips));
        interruptButton.setText(getResources().getString(R.string.player_retry));
        interruptButton.setTag(stateOne);

        showInterrupt();
    }

    /**
     * 显示移动网络继续播放的提示
     *
     * @param bytes 流量大小，为0时显示通用提示
     * @param unit  流量单位
     */
    public void showInterruptTips(double bytes, String unit) {
        // An amount of 0 gives the generic tip. Otherwise, for example, 1.5 with unit "MB" inserts
        // "1.5MB" into the format.
        if (bytes == 0) {
            interruptTips.setText(getResources().getString(R.string.player_mobile_net_tips));
        } else {
            interruptTips.setText(String.format(mobileNetTipFormat, String.valueOf(bytes) + unit));
        }
        interruptButton.setText(getResources().getString(R.string.player_continue));
        interruptButton.setTag(stateTwo);

        showInterrupt();
    }


    /**
     * 中断UI是否展示
     */
    public boolean isInterruptShowing() {
        // Both the interrupt panel and the overlay must be visible; after hideStatus this is false
        // even though the panel itself is still marked visible.
        return interruptLayout.getVisibility() == RelativeLayout.VISIBLE && this.getVisibility() == RelativeLayout.VISIBLE;
    }

    /**
     * 检测自己当前是否可见
     */
    public boolean isShowing() {
        return getVisibility() == RelativeLayout.VISIBLE;
    }

    /**
     * 隐藏自己
     */
    public void hideStatus() {
        this.setVisibility(RelativeLayout.GONE);
    }

    /*
     * 设置广告helper信息
     * */
    public void setAdPlayerHelper(AdPlayerHelper helper) {
        this.playerHelper = helper;
    }
}
