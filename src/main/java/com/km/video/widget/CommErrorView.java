/*
 * An error and empty-state panel that inflates its own layout and switches its icon, message,
 * description and optional button according to a STATE_* code passed to showState. showState first
 * hides the text and button views. Each branch then turns on only what its state needs, picks an
 * icon and texts, and decides whether tapping the panel calls the OnRetryListener. Taps reach the
 * listener through the root listener installed in initView, through this class's own onClick, or
 * through the button. setErrorMsg, setErrorDesc and setErrorBtn can later override what showState
 * wrote.
 */
package com.km.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.LogUtils;

/**
 * 功能：错误显示界面统一处理类
 */
public class CommErrorView extends RelativeLayout implements View.OnClickListener {
    private ImageView errorIcon = null;
    private TextView msgText = null, descText = null, btnText = null;
    private OnRetryListener retryListener = null;

    /**
     * 加载失败
     */
    public final static int STATE_LOAD_FAILED = 1;
    /**
     * 没有播放记录
     */
    public final static int STATE_NO_RECORD = 2;
    /**
     * 没有收藏记录
     */
    public final static int STATE_NO_FAVORITE = 3;
    /**
     * 未扫描
     */
    public final static int STATE_SCAN = 4;
    /**
     * 无网络
     */
    public final static int STATE_NO_NETWORK = 5;
    /**
     * 无内容
     */
    public final static int STATE_NO_CONTENT = 6;


    /**
     * 只有文字部分
     */
    public final static int STATE_EMPTY = 7;

    /**
     * type 8 ：地址错误
     */
    public final static int STATE_BAD_ADDRESS = 8;

    /**
     * Last code passed to showState; the root listener from initView reads it to skip retries for
     * STATE_NO_CONTENT.
     */
    private int state;
    /**
     * True only after showState(STATE_NO_CONTENT); every other code, unknown ones included, sets
     * it false.
     */
    private boolean isEmptyState;


    public CommErrorView(Context context) {
        super(context);
        initView();
    }

    public CommErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as root and attach set to true adds the layout's views as children,
        // which the findViewById lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.ys_comm_error_layout, this, true);
        errorIcon = (ImageView) findViewById(R.id.comm_error_icon);
        msgText = (TextView) findViewById(R.id.comm_error_msg);
        descText = (TextView) findViewById(R.id.comm_error_desc);
        btnText = (TextView) findViewById(R.id.comm_error_btn);
        setBackgroundColor(getContext().getResources().getColor(R.color.color_ffffff));
        // Default root listener: it retries on any tap unless the current state is
        // STATE_NO_CONTENT. showState replaces it with this or null for most states, but
        // STATE_SCAN, STATE_EMPTY and unknown codes keep whichever listener was set last.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null && state != STATE_NO_CONTENT) {
                    LogUtils.d("sssss", "error touch111");
                    retryListener.onRetry();
                }
            }
        });
    }

    public void showState(int type) {
        // resId 0 means no new icon, so the icon keeps the image from an earlier state.
        int resId = 0;
        String msg = "", desc = "";
        // Every sub-view is reset first, so each case only switches on what it shows;
        // STATE_NO_RECORD, for example, ends with just the message visible.
        hideSubViews();
        state = type;
        switch (type) {
            case STATE_LOAD_FAILED:
                resId = R.mipmap.ys_empty_image_error;
                isEmptyState = false;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                // Tapping anywhere on the panel now goes to onClick, which retries without the
                // STATE_NO_CONTENT check of the initial listener.
                setOnClickListener(this);
                msg = "内容加载失败~";
                desc = "点击屏幕重新加载";
                break;
            case STATE_NO_RECORD:
                resId = R.mipmap.ys_empty_image_collect;
                isEmptyState = false;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                // Removing the root click handler means a tap on an empty history calls nothing.
                setOnClickListener(null);
                msg = "暂无播放记录";
                break;
            case STATE_NO_FAVORITE:
                resId = R.mipmap.ys_empty_image_collect;
                isEmptyState = false;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                setOnClickListener(null);
                msg = "还没有收藏过~";
                break;
            case STATE_SCAN:
                resId = 0;
                isEmptyState = false;
                btnText.setText("点击扫描");
                btnText.setVisibility(View.VISIBLE);
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                // Only this state shows the button, and the retry is wired to the button rather
                // than to the whole panel.
                btnText.setOnClickListener(this);
                msg = "暂无载入视频";
                desc = "点击扫描，加载本地视频观看";
                break;
            case STATE_NO_NETWORK:
                resId = R.mipmap.ys_empty_image_network;
                isEmptyState = false;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                setOnClickListener(this);
                msg = "当前无网络~";
                desc = "点击屏幕刷新网络";
                break;
            case STATE_NO_CONTENT:
                resId = R.mipmap.ys_empty_image_content;
                isEmptyState = true;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                setOnClickListener(null);
                msg = "当前无内容";
                break;
            // Text only: the icon is not changed and the root click listener is left as it was.
            case STATE_EMPTY:
                resId = 0;
                isEmptyState = false;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.GONE);
                msg = "暂无内容";
                break;
            case STATE_BAD_ADDRESS:
                resId = R.mipmap.ys_empty_image_error;
                isEmptyState = false;
                msgText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                setOnClickListener(this);
                msg = "抱歉，您输入的地址有误!";
                desc = "轻触屏幕重试";
                break;
            // Unknown codes still reach the end of the method: both texts become empty strings and
            // the panel is shown.
            default:
                isEmptyState = false;
                break;
        }
        if (resId != 0) {
            // Decoding a large drawable can run out of memory; the error is caught so the panel
            // still shows its texts, with the previous icon.
            try {
                errorIcon.setImageResource(resId);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("ssss", "mErrorListener: " + retryListener);
        msgText.setText(msg);
        descText.setText(desc);
        // showState always makes the panel visible, even after an earlier hide().
        setVisibility(View.VISIBLE);
    }

    private void hideSubViews() {
        msgText.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        btnText.setVisibility(View.GONE);
    }

    /**
     * 当前显示的状态（STATE_*）
     */
    public int getErrorType() {
        return state;
    }

    public boolean isEmptyContent() {
        return isEmptyState;
    }

    /**
     * Overrides the message from showState and forces it visible, even in states that hid it.
     */
    public void setErrorMsg(String msg) {
        msgText.setText(msg);
        msgText.setVisibility(View.VISIBLE);
    }

    public void setErrorDesc(String desc) {
        descText.setText(desc);
        descText.setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Sets the label and routes button taps to onClick but leaves the button's visibility
     * unchanged, so the button only appears in states that show it, such as STATE_SCAN.
     */
    public void setErrorBtn(String btn) {
        btnText.setText(btn);
        btnText.setOnClickListener(this);
    }

    /**
     * Checks only this view's own visibility flag, not whether its parents are visible.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void setTransparentBackground() {
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onClick(View v) {
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }

    /**
     * The listener is read on each tap, so it may be set before or after showState.
     */
    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public interface OnRetryListener {
        public void onRetry();
    }
}
