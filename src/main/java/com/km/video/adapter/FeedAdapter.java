/*
 * Feed list adapter in which HeadLineHelper builds each row first, and the result is then passed
 * to AdItemAdapter, whose return value becomes the row. Clicking an ad row removes that item from
 * the list. The channel id goes to both helpers, while the ad interval, the listeners and
 * pause/resume go to HeadLineHelper only.
 */
package com.km.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.activity.KmApplicationLike;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.MainEntityListener;
import com.km.video.callback.MainEntityListenerAdapter;
import com.km.video.entity.MainEntity;
import com.km.video.helper.AdItemAdapter;
import com.km.video.helper.HeadLineHelper;
import com.km.video.utils.LogUtils;
import com.km.video.widget.BaseListAdapter;

import java.util.List;

/**
 * 资讯列表适配器
 *
 */ 
public class FeedAdapter extends BaseListAdapter<MainEntity> {

    private HeadLineHelper feedManager;
    private AdItemAdapter adFactory;

    public FeedAdapter(Context context) {
        super(context);
        feedManager = new HeadLineHelper(context, this);
        adFactory = new AdItemAdapter(context);
        // After the default click handling, the clicked ad entity is removed from this adapter's
        // items.
        adFactory.setClickListener(new MainEntityListenerAdapter() {
            @Override
            public void onItemViewClick(MainEntity data, View view) {
                super.onItemViewClick(data, view);
                // 点击广告  删除广告
                LogUtils.info("info","点击广告删除");
                FeedAdapter.this.removeItem(data);
            }
        });
    }

    @Override
    public void setItems(List<MainEntity> items) {
        if (feedManager != null) {
            // The focus flag is set before the base class swaps in the new items.
            feedManager.setFocusPending(true);
        }
        super.setItems(items);
    }

    public void setChannelId(String channelId) {
        adFactory.setKeyword(channelId);
        feedManager.setChannelId(channelId);
    }

    public void setAdInterval(int interval) {
        feedManager.setMode(interval);
    }

    public void setVisibilityListener(MainEntityListener listener) {
        if (feedManager != null) {
            feedManager.setListener(listener);
        }
    }

    public void setItemListener(MainEntityActionListener itemListener) {
        if (feedManager != null) {
            feedManager.setCallback(itemListener);
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MainEntity data = getItem(position);
        // A row of view type 13 turns autoplay off on the helper, and nothing in this adapter
        // turns it back on.
        if (data != null && 13 == data.getViewType()) {
            feedManager.setAutoPlay(false);
        }
        View view = feedManager.getItemView(position, convertView, data);
        // 广告
        view = adFactory.getView(position, view, data);
        // When both helpers return null, an empty View is returned instead. It uses the
        // application context if this adapter has none.
        if(view == null){
            if(context == null){
                view = new View(KmApplicationLike.mContext);
            }else{
                view = new View(context);
            }
        }
        return view;
    }
    @Override
    public int getItemViewType(int position) {
        // The row type is the entity's own viewType, so values must stay within 0 to 13 to fit
        // getViewTypeCount. A null entity or any exception gives -1, which is
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle that row.
        try {
            MainEntity data = getItem(position);
            if (data == null) {
                return -1;
            } else {
                return data.getViewType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 14;
    }

    /**
     * Empties the items without notifying the list; the caller must notify afterwards.
     */
    public void clearItems2() {
        items.clear();
    }

    public void insertAfter(MainEntity pos, MainEntity data) {
        if (items != null) {
            // indexOf returns -1 when the anchor is absent, so the new item is then inserted at
            // index 0.
            int p = items.indexOf(pos);
            items.add(p + 1, data);
            notifyDataSetChanged();
        }
    }

    public void pauseAds() {
        if (feedManager != null) {
            feedManager.pause();
        }
    }

    public void resumeAds() {
        if (feedManager != null) {
            feedManager.resume();
        }
    }
}
