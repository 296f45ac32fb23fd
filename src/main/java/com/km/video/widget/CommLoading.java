/*
 * A loading overlay that inflates its own layout and lets callers change its background and
 * caption. show and hide toggle the visibility of both the inner container and the overlay itself.
 * A touch listener that always returns true swallows the touches that reach it, so views behind
 * the overlay are not tapped while it is visible.
 */
package com.km.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;

/**
 * 功能：等待条统一处理类
 */
public class CommLoading extends RelativeLayout {
    RelativeLayout loadingContainer;
    TextView loadDescText;
    private RelativeLayout loadingRoot;

    public CommLoading(Context context) {
        super(context);
        initView();
    }

    public CommLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ys_comm_loading_layout, this);
        // loadingContainer and loadingRoot are looked up by the same id, so background changes and
        // show/hide act on one view.
        loadingContainer = (RelativeLayout) findViewById(R.id.comm_loading_rlyt);
        loadDescText = (TextView) findViewById(R.id.loading_text);
        loadingRoot = (RelativeLayout) findViewById(R.id.comm_loading_rlyt);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * colorId is a color resource id that is resolved here, not a packed color value.
     */
    public void setLoadingBg(int colorId) {
        loadingContainer.setBackgroundColor(getResources().getColor(colorId));
    }
    public void setLoadDesc(String desc){
        loadDescText.setText(desc);
        loadDescText.setVisibility(View.VISIBLE);
    }
    /**
     * Color 0 is fully transparent, which drops any color set by setLoadingBg.
     */
    public void clearLoadingBg() {
        loadingContainer.setBackgroundColor(0);
    }

    public void show() {
        loadingRoot.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        loadingRoot.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
