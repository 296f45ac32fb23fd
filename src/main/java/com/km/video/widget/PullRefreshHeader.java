/*
 * Header for a pull-to-refresh list: a container whose height follows the pull distance, a loading
 * animation, a hint text and a hint background. Callers drive it with updateVisibleHeight while
 * dragging and setState as the refresh progresses. Each state change updates the hint text and the
 * loading animation. On success or no-data the content shrinks, animated, to the smaller
 * refreshing height. Success, no-data and failure also store the current time in default shared
 * preferences under a key built from listId.
 */
package com.km.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;

/**
 * 下拉刷新头部控件
 */
public class PullRefreshHeader extends LinearLayout {
    //隐藏状态
    public final static int STATE_NORMAL = 0;
    //准备刷新
    public final static int STATE_READY = 1;
    //正在刷新
    public final static int STATE_REFRESHING = 2;
    //刷新成功
    public final static int STATE_SUCCESS = 3;
    //刷新失败
    public final static int STATE_FAILED = 4;
    //刷新成功没有新内容
    public final static int STATE_NO_DATA = 5;

    private LinearLayout headerContainer;

    private RelativeLayout contentLayout;

    private LinearLayout.LayoutParams contentParams;

    // 加载动画
    private PullLoadingView loadingView;

    private TextView hintTv;

    private View hintBgView;

    private int state = STATE_NORMAL;

    /**
     * Content height in pixels (53 dp) for the normal, ready and refreshing states; half of it is
     * the drag threshold for rotating the loading view.
     */
    public int defaultHeight = 0;

    public int refreshingHeight = 0; //刷新完成后content收起到的高度

    private SharedPreferences prefs;

    private ValueAnimator heightAnimator;

    private long lastUpdateTime;
    private final static String UPDATED_AT_KEY = "updated_at";
    /**
     * Time spans in milliseconds; a month is taken as 30 days, so a year here is 12 such months,
     * or 360 days.
     */
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long ONE_YEAR = 12 * ONE_MONTH;

    private String hintText = "";

    /**
     * Suffix for the preference key; with the default -1 the key becomes updated_at-1.
     */
    private int listId = -1;

    public PullRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public void setTips(String tips) {
        this.hintText = tips;
    }

    private void initView(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The container starts at height 0, so the header stays hidden until a pull gives it
        // height; bottom gravity keeps the content against the bottom edge as it grows.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ys_listview_header, null);
        addView(headerContainer, lp);
        setGravity(android.view.Gravity.BOTTOM);

        loadingView = (PullLoadingView) findViewById(R.id.listview_header_loading);
        hintTv = (TextView) findViewById(R.id.listview_header_hint_textview);

        contentLayout = (RelativeLayout) findViewById(R.id.listview_header_content);
        hintBgView = findViewById(R.id.listview_header_anim_hint_bg);

        hintText = getResources().getString(R.string.xlistview_header_hint_default);

        defaultHeight = ScreenUtils.dpToPx(context, 53);
        refreshingHeight = ScreenUtils.dpToPx(context, 35);
    }

    public boolean isHintBgVisible() {
        return hintBgView.getVisibility() == VISIBLE;
    }

    /**
     * The hint background, container alpha and any running fade are reset on every call, even when
     * the state does not change; the rest runs only on a real change.
     */
    public void setState(int state) {
        hintBgView.setVisibility(GONE);
        headerContainer.setAlpha(1);
        headerContainer.animate().cancel();

        if (state == this.state) return;
        if (heightAnimator != null) heightAnimator.cancel();
        if (state == STATE_REFRESHING)
            loadingView.setState(false);
        else
            loadingView.setState(true);

        // The hint text is marked selected only for the two successful outcomes.
        if (state == STATE_SUCCESS || state == STATE_NO_DATA) {
            hintTv.setSelected(true);
        } else {
            hintTv.setSelected(false);
        }

        switch (state) {
            case STATE_NORMAL:
                if (this.state == STATE_READY) {
                } else if (this.state == STATE_REFRESHING) {
                }
                hintTv.setText(R.string.xlistview_header_hint_normal);
                resetContentHeight();
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    hintTv.setText(R.string.xlistview_header_hint_ready);
                    resetContentHeight();
                }
                break;
            case STATE_REFRESHING:
                resetContentHeight();
                loadingView.start();
                hintTv.setText(R.string.xlistview_header_hint_loading);
                break;
            case STATE_SUCCESS:
                animateToRefreshingHeight();
                loadingView.stop();
                hintTv.setText(hintText);
                showHintBg();
                SharedPreferences.Editor editor = prefs.edit();
                // Stores the finish time for this list; failure stores it as well, so the saved
                // time is the end of the last attempt whatever its outcome.
                editor.putLong(UPDATED_AT_KEY + listId, System.currentTimeMillis());
                editor.commit();
                break;
            case STATE_NO_DATA:
                animateToRefreshingHeight();
                loadingView.stop();
                hintTv.setText(R.string.xlistview_header_hint_succeed_nodata);
                showHintBg();

                SharedPreferences.Editor e = prefs.edit();
                e.putLong(UPDATED_AT_KEY + listId, System.currentTimeMillis());
                e.commit();
                break;
            case STATE_FAILED:
                loadingView.stop();
                hintTv.setText(R.string.xlistview_header_hint_failt);

                SharedPreferences.Editor ee = prefs.edit();
                ee.putLong(UPDATED_AT_KEY + listId, System.currentTimeMillis());
                ee.commit();
                break;
            default:
                break;
        }

        // Assigned last so the switch above can still read the previous state.
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private void showHintBg() {
        hintBgView.setVisibility(VISIBLE);
        // Pops the background in from 40% alpha and half width to full over 300 ms.
        hintBgView.animate()
                .cancel();
        hintBgView.setAlpha(0.4f);
        hintBgView.setScaleX(0.5f);
        hintBgView.setScaleY(1f);
        hintBgView.animate().alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Animates from the container's current height down to refreshingHeight (53 dp to 35 dp after
     * a normal refresh) over 500 ms, applying each value to both container and content so they
     * shrink together; any running height animation is cancelled first.
     */
    private void animateToRefreshingHeight() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        heightAnimator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, refreshingHeight);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                setVisiableHeight(value);
                setContentHeight(value);
            }
        });
        heightAnimator.setDuration(500);
        heightAnimator.start();
    }

    public void setContentHeight(int height) {
        contentParams = (LayoutParams) contentLayout.getLayoutParams();
        contentParams.height = height;
        contentLayout.setLayoutParams(contentParams);
    }

    public void resetContentHeight() {
        setContentHeight(defaultHeight);
    }

    /**
     * set header view's visible height
     */
    public void updateVisibleHeight(int height, boolean isExpand) {
        if (height < 0) {
            height = 0;//上拉，不显示
        }
        LayoutParams lp = (LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
        // 下拉超过默认高度一半时，旋转动画
        if (height > defaultHeight / 2) {
            loadingView.rotateHeader(isExpand);
        }
    }

    /**
     * Same clamp and resize as updateVisibleHeight but without rotating; the height animation uses
     * this path.
     */
    public void setVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        return headerContainer.getLayoutParams().height;
    }

    public void onRecycle() {
    }
}
