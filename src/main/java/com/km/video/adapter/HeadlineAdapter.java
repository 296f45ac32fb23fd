/*
 * Headline list adapter that draws every item with the small-video layout through
 * VideoSmallHolder, sized from the screen's shorter side. Each bind stamps the item with the
 * parent id, gives the holder the activity, the dislike listener, the follow listener and the
 * channel name, then asks ApiRequests to preload the item's video. The showExtra flag, fixed at
 * construction, adds view counts to new holders and applies the showFollow flag on every bind.
 */
package com.km.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.km.video.R;
import com.km.video.api.ApiRequests;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainEntity;
import com.km.video.headline.HeadLineHolder;
import com.km.video.headline.VideoSmallHolder;
import com.km.video.widget.BaseListAdapter;

/**
 * 头条的适配器
 */
public class HeadlineAdapter extends BaseListAdapter {

    private Activity activity;
    private int screenSize;
    private boolean showExtra = false;
    private boolean showFollow = false;
    private MainEntityActionListener itemListener;
    private String channelName = "";
    private String parentId = "";

    public HeadlineAdapter(Activity context, boolean showExtra) {
        this.activity = context;
        this.showExtra = showExtra;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Taking the shorter side gives the same size in portrait and landscape.
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setShowFollow(boolean showFollow) {
        this.showFollow = showFollow;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MainEntity item = (MainEntity) getItem(position);

        HeadLineHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.ys_adapter_headline_small_video_item, null);
            holder = new VideoSmallHolder(view, screenSize);
            if (showExtra) {
                // Applied only to a newly created holder; recycled holders keep whatever they were
                // given at creation.
                holder.showViewsCount();
            }
        } else {
            holder = (HeadLineHolder) view.getTag();
        }
        // Mutates the shared item itself, so the parent id stays on it after binding.
        item.parentId = parentId;
        if (holder != null) {
            holder.setActivity(activity);
            holder.setDislikeListener(this);
            holder.setFollowListener(itemListener);
            holder.setTrackTag(channelName);
            holder.bindData(item, position);
            if (showExtra) {
                // showFollow is read on every bind, so setShowFollow affects rows bound after the
                // call.
                holder.setFollowState(showFollow);
            }
        }

        // Runs on every bind, including rebinds of recycled rows during scrolling.
        ApiRequests.preloadVideo(activity, item);

        return view;
    }

    public void setItemListener(MainEntityActionListener itemListener) {
        this.itemListener = itemListener;
    }
}
