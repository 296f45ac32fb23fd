/*
 * Shows the same special-topic list flow as the long variant, but through a HeadlineAdapter tied
 * to specialId. It does not override isEmptyResultAllowed, so emptiness is decided by
 * SpecialTopicActivity. Full pages replace the adapter's items and further pages are appended.
 * Play and collect callbacks are reported through SpecialStats with the topic title.
 */
package com.km.video.activity;

import com.km.video.R;
import com.km.video.adapter.HeadlineAdapter;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainEntity;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;

public class SpecialShortActivity extends SpecialTopicActivity implements MainEntityActionListener {

    private HeadlineAdapter adapter;

    @Override
    public void initData() {
        adapter = new HeadlineAdapter(this, false);
        adapter.setParentId(specialId);
        listView.setAdapter(adapter);
        // initData must run before onListLoaded or appendList, because both use adapter without a
        // null check.
        adapter.setItemListener(this);
    }

    @Override
    public void onListLoaded(ArrayList<MainEntity> topicEntities) {
        adapter.refreshItems(topicEntities);
    }

    @Override
    public void appendList(ArrayList<MainEntity> topicEntities) {
        adapter.addItems(topicEntities);
    }

    @Override
    public void showStatus(int state) {
        super.showStatus(state);
        loadingView.hide();
        // An empty list or a first-page failure shows the full error view. A failure on a later
        // page only toasts, so rows already loaded stay on screen.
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
