/*
 * Bottom-tab item that inflates a layout into this RelativeLayout and keeps its title TextView and
 * red-dot View. Callers set the icon, text and dot. A tap anywhere on the tab first notifies the
 * registered TabClickListener with this view, then marks the title selected. onClick never clears
 * the selection; only setTitleSelected(false) does.
 */
package com.km.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;

public class MainTabView extends RelativeLayout implements OnClickListener {

    private Context context = null;
    private TextView titleView = null;
    private View redDotView = null;

    public MainTabView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Inflation must come before bindViews, because the ids are looked up among the inflated
     * children; every other method relies on titleView and redDotView being set here.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ys_custom_main_tabview, this);
        bindViews();
        bindClickListener();
    }

    private void bindViews() {
        redDotView = findViewById(R.id.main_tabview_reddot);
        titleView = (TextView) findViewById(R.id.main_tabview_tv);
    }

    private void bindClickListener() {
        setOnClickListener(this);
    }

    public void setImageSource(int drawableId) {
        // The drawable goes on top with its intrinsic bounds, so no setBounds call is needed.
        Drawable topDrawable = context.getResources().getDrawable(drawableId);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
    }

    public void setText(String title) {
        titleView.setText(title);
    }

    public String getText() {
        return titleView.getText().toString();
    }

    public void setTitleSelected(boolean selected) {
        titleView.setSelected(selected);
    }

    /**
     * Only display or hide the red dot, no red value
     */
    public void setRedDotVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the layout.
        if (visible) {
            redDotView.setVisibility(VISIBLE);
        } else {
            redDotView.setVisibility(GONE);
        }
    }

    public boolean isRedDotVisible() {
        // The null check makes this report false if the inflated layout has no red-dot id.
        return redDotView != null && redDotView.getVisibility() == VISIBLE;
    }

    private TabClickListener tabListener = null;

    public void setOnMainTabListener(TabClickListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the title is selected; with no listener the tab still selects
        // itself.
        if (tabListener != null) {
            tabListener.onTabClick(this);
        }
        titleView.setSelected(true);
    }

    /**
     * Receives the MainTabView that was tapped, typed as View.
     */
    public static interface TabClickListener {
        public void onTabClick(View view);
    }

}
