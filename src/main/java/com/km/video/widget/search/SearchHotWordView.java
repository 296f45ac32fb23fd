/*
 * A vertical LinearLayout showing a titled two-column block of hot search words, built from the
 * common title layout plus a HotWordLayout. The title's more-rank text opens a fixed ranking web
 * page. setData shows at most the first eight words, or hides both the title container and this
 * view when the list is null or empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.search.HotWordEntity;
import com.km.video.helper.Navigator;

import java.util.List;

public class SearchHotWordView extends LinearLayout {

    private TextView moreView;
    private RelativeLayout titleContainer;
    private Context context;

    public SearchHotWordView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SearchHotWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SearchHotWordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchHotWordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Makes the more-rank text visible and clickable once, at construction, whatever data arrives
     * later.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ys_view_search_comm_title, this);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        setOrientation(VERTICAL);
        moreView = (TextView) findViewById(R.id.tv_common_title_more_rank);
        moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openWebPage(context,
                        "https://search.example/app/html/search/index.php?ctl=search&act=rank");
            }
        });
    }

    /**
     * Each call with data appends a new HotWordLayout without removing an earlier one. Calling it
     * with an empty list hides the whole view, including any block added before.
     */
    public void setData(List<HotWordEntity> list) {
        if (list != null && list.size() > 0) {
            titleContainer.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            HotWordLayout view = new HotWordLayout(context);
            // subList returns a view of the first eight entries. For example, 12 words keep
            // indices 0 to 7, which fill four full rows of the grid.
            List<HotWordEntity> data = (list.size() > 8 ? list.subList(0, 8) : list);
            view.setData(data);
            addView(view);
        } else {
            titleContainer.setVisibility(View.GONE);
            setVisibility(View.GONE);
        }
    }
}
