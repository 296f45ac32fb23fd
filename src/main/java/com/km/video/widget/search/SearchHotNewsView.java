/*
 * A vertical LinearLayout with a common title row above a HotNewsLayout list of hot news. Every
 * constructor inflates the title layout and looks up its two text views. setHotNews then either
 * fills in the title and appends the list, or hides the whole view when the list is null or empty.
 */
package com.km.video.widget.search;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.search.HotNewsEntity;
import com.km.video.helper.TimeFormatter;

import java.util.List;

public class SearchHotNewsView extends LinearLayout {

    private TextView titleLeft;
    private TextView titleRight;
    private Context context;

    public SearchHotNewsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SearchHotNewsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SearchHotNewsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchHotNewsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * The title layout is inflated directly into this view, so findViewById finds its text views
     * among this view's own descendants.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ys_view_search_comm_title, this);
        setOrientation(VERTICAL);
        titleLeft = (TextView) findViewById(R.id.tv_common_title_left);
        titleRight = (TextView) findViewById(R.id.tv_common_title_right);
        titleRight.setVisibility(View.VISIBLE);
    }

    /**
     * Each call with data appends another HotNewsLayout without removing earlier ones. updateTime
     * must parse as a long, because Long.valueOf throws NumberFormatException on null or
     * non-numeric text.
     */
    public void setHotNews(List<HotNewsEntity> list, String updateTime) {
        if (list != null && list.size() > 0) {
            titleLeft.setText(getResources().getString(R.string.search_hot_news));
            // Removes all compound drawables from the right title text, so only the update-time
            // string shows.
            titleRight.setCompoundDrawables(null, null, null, null);
            titleRight.setText(String.format(getResources().getString(R.string.search_hot_news_update),
                    TimeFormatter.minutesSince(Long.valueOf(updateTime))));
            HotNewsLayout view = new HotNewsLayout(context);
            view.setData(list);
            addView(view);
        } else {
            setVisibility(View.GONE);
        }
    }
}
