/*
 * A ViewGroup that lays hot search words out in a two-column grid, one inflated cell per entry.
 * setData rebuilds the cells. onMeasure gives each child half the width and counts one height per
 * row, and onLayout puts even-indexed children on the left and odd ones on the right of the same
 * row. A tap with the network available opens search results for the word and saves it to the
 * search record store; without the network it shows a toast. The click is reported to statistics
 * either way.
 */
package com.km.video.widget.search;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.db2.SearchRecordDao;
import com.km.video.entity.search.HotWordEntity;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;

import java.util.List;

public class HotWordLayout extends ViewGroup {

    private Context context;
    /**
     * Created once per layout and shared by every cell's click handler to save tapped words.
     */
    private SearchRecordDao recordDao;
    private LayoutInflater inflater;
    private List<HotWordEntity> hotWords;
    /**
     * Written in onMeasure and read in onLayout as the width of each cell.
     */
    private int halfWidth;

    public HotWordLayout(Context context) {
        super(context);
        this.context = context;
        recordDao = new SearchRecordDao(context);
        inflater = LayoutInflater.from(this.context);
    }

    public void setData(List<HotWordEntity> list) {
        hotWords = list;
        populateViews();
    }

    /**
     * A null list keeps the current cells. Otherwise every cell is removed before rebuilding, so
     * repeated setData calls do not stack duplicates.
     */
    private void populateViews() {
        if (hotWords != null) {
            this.removeAllViews();
            for (int index = 0; index < hotWords.size(); index++) {
                final HotWordEntity item = hotWords.get(index);
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.ys_view_search_hotword_record_item, this, false);
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            //搜索热词、搜索历史
                            if(NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)){
                                Navigator.openSearchResult(context, item.getTitle());
                                recordDao.saveSearchRecord(item.getTitle());
                            }else{
                                ToastUtils.showToast(KmApplicationLike.mContext,getResources().getString(R.string.net_not_available));
                            }
                            // Sits outside the network check, so the click is recorded even when
                            // the search could not be opened.
                            StatisticReporter.recordSearchHotWordClick(KmApplicationLike.mContext, item.getTitle());
                        }
                    }
                });
                TextView txtView = (TextView) layout.findViewById(R.id.is_hot_txt_des);
                TextView is_ad_txt = (TextView) layout.findViewById(R.id.is_ad_txt);
                TextView hot = (TextView) layout.findViewById(R.id.is_hot_tag);
                TextView recommend = (TextView) layout.findViewById(R.id.is_recommend_tag);
                TextView is_new_tag = (TextView) layout.findViewById(R.id.is_new_tag);
                // Ad words are capped at 7 characters and show the ad label. Other words are
                // capped at 10 characters and hide it.
                if ("1".equals(item.getIs_ad())) {
                    txtView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    is_ad_txt.setVisibility(View.VISIBLE);
                }else{
                    txtView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    is_ad_txt.setVisibility(View.GONE);
                }
                txtView.setText(hotWords.get(index).getTitle());
                // This block touches the three tag views only when the tag is non-empty, and at
                // most one branch runs. With no tag, the views keep the visibility from the
                // inflated layout.
                if (!StringUtils.isEmptySequence(item.getTag())) {
                    if ("".equals(item.getTag())) {
                        recommend.setVisibility(View.VISIBLE);
                        hot.setVisibility(View.GONE);
                        is_new_tag.setVisibility(View.GONE);
                    } else if ("".equals(item.getTag())) {
                        recommend.setVisibility(View.GONE);
                        hot.setVisibility(View.VISIBLE);
                        is_new_tag.setVisibility(View.GONE);
                    } else if ("".equals(item.getTag())) {
                        recommend.setVisibility(View.GONE);
                        hot.setVisibility(View.GONE);
                        is_new_tag.setVisibility(View.VISIBLE);
                    }
                }
                addView(layout);
            }
        }
    }

    /**
     * Only even-indexed children add their height, one per row, and a right-hand cell's height is
     * not added. For example, 5 children give 3 rows, measured by the heights of children 0, 2 and
     * 4.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iWidth = MeasureSpec.getSize(widthMeasureSpec);
        int iWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Integer division drops the remainder, so a width of 721 measures each child at 360.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(iWidth / 2, iWidthMode);
        int iCount = getChildCount();
        int rectHeight = 0;
        for (int i = 0; i < iCount; i++) {
            View v = getChildAt(i);
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            if (i % 2 == 0) {
                rectHeight += v.getMeasuredHeight();
            }
        }
        halfWidth = iWidth / 2;
        setMeasuredDimension(iWidth, rectHeight);
    }

    /**
     * row advances only on even indices, so each odd child shares the row of the child before it.
     * With cells 50 tall, child 0 goes at top 0 and left 0, child 1 at top 0 and left (r - l) / 2,
     * and child 2 at top 50 and left 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int row = -1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int left;
            int right;
            int top;
            int bottom;
            if (i % 2 == 0) {
                left = 0;
                right = left + halfWidth;
                row = row + 1;
                top = row * v.getMeasuredHeight();
                bottom = top + v.getMeasuredHeight();
            } else {
                // (r - l) / 2 is half of this view's laid-out width. It matches halfWidth when the
                // laid-out width equals the measured width.
                left = (r - l) / 2;
                right = left + halfWidth;
                top = row * v.getMeasuredHeight();
                bottom = top + v.getMeasuredHeight();
            }
            v.layout(left, top, right, bottom);
        }
    }
}
