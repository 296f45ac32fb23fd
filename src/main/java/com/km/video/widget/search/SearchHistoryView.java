/*
 * Shows search-history words as a two-column grid of inflated item views, each of which opens a
 * search for its word when tapped. setData stores the list and rebuilds the children through
 * populateViews. onMeasure gives every child half the width and stores that half in halfWidth,
 * which onLayout then reads to place even-indexed children in the left column and odd-indexed ones
 * in the right. A tap opens search results and saves the word only when the network is available,
 * and the tap is reported to statistics in either case.
 */
package com.km.video.widget.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.db2.SearchRecordDao;
import com.km.video.entity.search.SearchRecordInfoEntity;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;

import java.util.List;

public class SearchHistoryView extends ViewGroup {

    private Context context;
    private List<SearchRecordInfoEntity> records;
    /**
     * Written in onMeasure and read in onLayout, so positions are only correct after at least one
     * measure pass.
     */
    private int halfWidth;
    private SearchRecordDao historyStore;
    private LayoutInflater inflater;

    public SearchHistoryView(Context context) {
        super(context);
        this.context = context;
        historyStore = new SearchRecordDao(this.context);
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Any exception while rebuilding is caught and printed here, so a failure partway through can
     * leave only some of the items added.
     */
    public void setData(List<SearchRecordInfoEntity> itemList) {
        this.records = itemList;
        try {
            populateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateViews() {
        // A null list keeps whatever children already exist, while an empty list removes them all.
        if (records != null) {
            removeAllViews();
            int size = records.size();
            for (int i = 0; i < size; i++) {
                final SearchRecordInfoEntity record = records.get(i);
                RelativeLayout recordItem = (RelativeLayout) inflater.inflate(R.layout.ys_view_search_hotword_record_item, this, false);
                TextView wordText = (TextView) recordItem.findViewById(R.id.is_hot_txt_des);
                TextView isAdView = (TextView) recordItem.findViewById(R.id.is_ad_txt);
                // The item layout is shared with another list that uses an ad badge; in history
                // that badge is always hidden.
                isAdView.setVisibility(GONE);
                wordText.setText(record.getContent());
                recordItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (record != null) {
                            if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                                Navigator.openSearchResult(context, record.getContent());
                                // The word is saved again after navigating, so a reused history
                                // entry is stored as a fresh search.
                                historyStore.saveSearchRecord(record.getContent());
                            } else {
                                ToastUtils.showToast(KmApplicationLike.mContext, getResources().getString(R.string.net_not_available));
                            }
                            // Reported even when the network check failed and only the toast was
                            // shown.
                            StatisticReporter.recordSearchRecordClick(KmApplicationLike.mContext);
                        }
                    }
                });
                addView(recordItem);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalHeight = 0;
        int eachWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Each child is offered half the width in the parent's own mode; for example, a width of
        // 1080 in EXACTLY mode gives each child 540 EXACTLY.
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(eachWidth / 2, MeasureSpec.getMode(widthMeasureSpec));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            measureChild(childAt, childMeasureSpec, heightMeasureSpec);
            // two columns: each even child starts a new row
            if (i % 2 == 0) {
                // Only the left child of each row adds height, so 5 children add the heights of
                // children 0, 2 and 4, making three rows.
                totalHeight += childAt.getMeasuredHeight();
            }
        }
        halfWidth = eachWidth / 2;
        setMeasuredDimension(eachWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rowIndex = -1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int left, right;
            View childAt = getChildAt(i);
            if (i % 2 == 0) {
                left = 0;
                right = left + halfWidth;
                rowIndex++;
            } else {
                // Right column starts at half this view's own width, which matches halfWidth once
                // the measured width has been applied.
                left = (r - l) / 2;
                right = left + halfWidth;
            }
            // Row offset uses this child's own height, so rows line up only when all items are
            // equally tall; for example, row 2 with 100 px items starts at 200.
            int top = rowIndex * childAt.getMeasuredHeight();
            int bottom = top + childAt.getMeasuredHeight();
            childAt.layout(left, top, right, bottom);
        }
    }
}
