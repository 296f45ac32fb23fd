/*
 * Shows a list for one special topic on top of SpecialTopicActivity, filling the inherited
 * listView through a SpecialTopicAdapter. A first page replaces the adapter's rows through
 * onListLoaded, tagged with the inherited specialTitle, and later pages are appended through
 * appendList. The activity also acts as the adapter's listener and reports play and collect taps
 * through SpecialStats. initData must run before either load callback, since both use adapter
 * without a null check.
 */
package com.km.video.activity;

import com.km.video.R;
import com.km.video.adapter.SpecialTopicAdapter;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainEntity;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;

public class SpecialLongActivity extends SpecialTopicActivity implements MainEntityActionListener {

    private SpecialTopicAdapter adapter;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initData() {
        adapter = new SpecialTopicAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean isEmptyResultAllowed() {
        // True before initData has created the adapter and whenever it holds no rows; showStatus
        // uses this to decide whether a failure may take over the whole screen.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void onListLoaded(ArrayList<MainEntity> topicEntities) {
        adapter.setCategory(specialTitle);
        adapter.refreshItems(topicEntities);
    }

    @Override
    public void appendList(ArrayList<MainEntity> topicEntities) {
        adapter.addItems(topicEntities);
    }

    @Override
    public void resumePlayback() {
        super.resumePlayback();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showStatus(int state) {
        super.showStatus(state);
        loadingView.hide();
        // An empty list or a first-page failure gets the full error view. A failure on a later
        // page, for example pageIndex 3 with rows already shown, only raises a toast so the loaded
        // rows stay visible.
        if (isEmptyResultAllowed() || pageIndex == 1) {
            errorView.showState(state);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    @Override
    public void onPlay(MainEntity entity) {
        SpecialStats.trackSpecialContentClick(KmApplicationLike.mContext, specialTitle, entity.getVid(), entity.getTitle());
    }

    @Override
    public void onCollect(MainEntity entity) {
        SpecialStats.trackSpecialPlayClick(KmApplicationLike.mContext, specialTitle, entity.event);
    }

    @Override
    public void onDownload(MainEntity entity) {

    }
}
