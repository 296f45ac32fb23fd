/*
 * A ViewGroup that stacks one inflated row per hot news entry vertically, each row spanning the
 * full measured width. setData stores the list and rebuilds every child row. onMeasure adds up the
 * children's heights and records the width that onLayout then gives to each row. Tapping a row
 * opens the entry's URL when the network is available and shows a toast otherwise.
 */
package com.km.video.widget.search;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.search.HotNewsEntity;
import com.km.video.helper.Navigator;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;

import java.util.List;

public class HotNewsLayout extends ViewGroup {
    private Context context;
    private LayoutInflater inflater;
    private List<HotNewsEntity> hotNews;
    /**
     * Written in onMeasure and read in onLayout, so rows get their width from the preceding
     * measure pass.
     */
    private int width;

    public HotNewsLayout(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setData(List<HotNewsEntity> list) {
        hotNews = list;
        populateViews();
    }

    /**
     * A null list leaves the existing rows in place. Otherwise all rows are removed first, so
     * repeated setData calls do not append duplicates.
     */
    private void populateViews() {
        if (this.hotNews != null) {
            this.removeAllViews();
            for (int index = 0; index < this.hotNews.size(); index++) {
                final HotNewsEntity item = this.hotNews.get(index);
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.ys_view_search_item_hot_news, this, false);
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                            if (item != null) {
                                Navigator.openWebPage(context, item.getUrl());
                            }
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext
                                    , getResources().getString(R.string.net_not_available));
                        }
                    }
                });
                TextView order = (TextView) layout.findViewById(R.id.is_hot_news_order);
                TextView des = (TextView) layout.findViewById(R.id.is_hot_news_des);
                ImageView flag = (ImageView) layout.findViewById(R.id.is_hot_news_up_down);
                // Ad entries get a 7-character cap on the description and a visible flag icon.
                // Other entries get a 10-character cap and no flag. The filter is set before
                // setText, so the title is cut when it is assigned.
                if ("1".equals(item.getIs_ad())) {
                    des.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    flag.setVisibility(View.VISIBLE);
                }else{
                    des.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    flag.setVisibility(View.GONE);
                }
                des.setText(this.hotNews.get(index).getTitle());
                order.setText(this.hotNews.get(index).getOrder_num());
                // Only the first four rows receive a ranking background.
                setOrderBackground(order, index);
                addView(layout);
            }
        }
    }

    /**
     * Indices above 3 match no case and keep the background from the inflated row layout.
     */
    private void setOrderBackground(TextView order, int index) {
        switch (index) {
            case 0:
                order.setBackgroundResource(R.drawable.ys_search_order_bg_one);
                break;
            case 1:
                order.setBackgroundResource(R.drawable.ys_search_order_bg_two);
                break;
            case 2:
                order.setBackgroundResource(R.drawable.ys_search_order_bg_three);
                break;
            case 3:
                order.setBackgroundResource(R.drawable.ys_search_order_bg_four);
                break;
        }
    }


    /**
     * The width spec is rebuilt with the same size and mode, so each child is measured against the
     * full width. The height is the sum of every child's measured height; for example, 5 rows of
     * 40px measure 200px tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iWidth = MeasureSpec.getSize(widthMeasureSpec);
        int iWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(iWidth, iWidthMode);
        int iCount = getChildCount();
        int rectHeight = 0;
        for (int i = 0; i < iCount; i++) {
            View v = getChildAt(i);
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            rectHeight += v.getMeasuredHeight();
        }
        width = iWidth;
        setMeasuredDimension(iWidth, rectHeight);
    }


    /**
     * Each row is placed at row times its own measured height, which yields a gap-free stack when
     * all rows share one height. For example, heights of 40 give tops of 0, 40 and 80. Coordinates
     * are relative to this view, so l and t are not added.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int row = -1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int left = 0;
            int right = left + width;
            row = row + 1;
            int top = row * v.getMeasuredHeight();
            int bottom = top + v.getMeasuredHeight();
            v.layout(left, top, right, bottom);
        }
    }
}
