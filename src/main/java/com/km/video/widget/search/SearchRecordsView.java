/*
 * A vertical LinearLayout that lists recent search records under a title row, whose right-hand
 * text clears every record. setData rebuilds the title and a SearchHistoryView on each call. With
 * more than four records it shows four plus a more button, which expands the list to at most eight
 * and then removes itself. Clearing deletes from the store on an AsyncTask, then on the main
 * thread hides the view on success or shows a failure toast.
 */
package com.km.video.widget.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.db2.SearchRecordDao;
import com.km.video.entity.search.SearchRecordInfoEntity;
import com.km.video.utils.ToastUtils;

import java.util.List;

public class SearchRecordsView extends LinearLayout implements View.OnClickListener {

    /**
     * Set by setData: true only when more than four records arrived.
     */
    private boolean showMore = false;
    private TextView titleLeft;
    private TextView titleRight;
    private ImageView moreIcon;
    private SearchRecordDao recordDao;
    private Context context;
    private SearchHistoryView recordListView;

    public SearchRecordsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SearchRecordsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SearchRecordsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchRecordsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        recordDao = new SearchRecordDao(context);
        setOrientation(VERTICAL);
    }

    /**
     * Called from setData right after removeAllViews, so titleLeft and titleRight always point at
     * the freshly inflated views.
     */
    private void inflateTitle() {
        LayoutInflater.from(context).inflate(R.layout.ys_view_search_comm_title, this);
        titleLeft = (TextView) findViewById(R.id.tv_common_title_left);
        titleRight = (TextView) findViewById(R.id.tv_common_title_right);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setOnClickListener(this);
    }

    public void setData(List<SearchRecordInfoEntity> list) {
        // Removing everything first keeps repeated setData calls from stacking titles and lists.
        this.removeAllViews();
        inflateTitle();
        if (list != null && list.size() > 0) {
            setVisibility(View.VISIBLE);
            titleLeft.setText(getResources().getString(R.string.search_record));
            titleRight.setText(getResources().getString(R.string.search_record_clear));
            recordListView = new SearchHistoryView(context);
            addView(recordListView);
            // For example, 6 records first show indices 0 to 3, and tapping more shows all 6. With
            // 10 records, 0 to 3 show first, then 0 to 7.
            if (list.size() > 4) {
                showMore = true;
                recordListView.setData(list.subList(0, 4));
                addShowMoreButton(list);
            } else {
                showMore = false;
                recordListView.setData(list);
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    private void addShowMoreButton(final List<SearchRecordInfoEntity> list) {
        final View moreView = LayoutInflater.from(context).inflate(R.layout.ys_view_search_record_more, null);
        addView(moreView);
        // Looked up across this whole view. Only one more row can exist, because setData removed
        // the previous children.
        moreIcon = (ImageView) findViewById(R.id.iv_more_record);
        // The only caller sets showMore to true just before, so in practice this makes the icon
        // visible.
        if (showMore) {
            moreIcon.setVisibility(VISIBLE);
        } else {
            moreIcon.setVisibility(GONE);
        }
        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > 8) {
                    recordListView.setData(list.subList(0, 8));
                } else {
                    recordListView.setData(list);
                }
                // The more row is removed after one expansion, so the list cannot grow past eight
                // entries.
                removeView(moreView);
            }
        });
    }

    /**
     * Only the title's right-hand text registers this listener, so every click here means clear
     * all records.
     */
    @Override
    public void onClick(View v) {
        clearRecords();
    }

    /**
     * The store's clearRecords runs on the background thread, and its returned count decides the
     * result on the main thread. A count of zero, for example when there were no records, produces
     * the failure toast and leaves the view visible.
     */
    private void clearRecords() {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Integer doInBackground(Void... params) {
                return clearInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                showClearResult(integer);
            }

            protected Integer clearInBackground(Void... params) {
                return recordDao.clearRecords();
            }

            protected void showClearResult(Integer deleted) {
                if (deleted > 0) {
                    setVisibility(View.GONE);
                    ToastUtils.showToast(context, getResources().getString(R.string.clear_record_success));
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.clear_record_fail));
                }
            }
        }.execute();
    }
}
