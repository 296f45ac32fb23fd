/*
 * List adapter for headline small-video rows. Each MainEntity from getItem is bound through a
 * VideoSmallHolder. The row width is fixed at construction from the display, and the parent id and
 * listener given through the setters are applied to each entity and holder on every bind. The
 * context must be an Activity, because it is cast to one when binding.
 */
package com.km.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.km.video.R;
import com.km.video.entity.MainEntity;
import com.km.video.headline.VideoSmallHolder;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.widget.BaseListAdapter;

/**
 * 头条视频列表使用
 */
public class HeadlineVideoAdapter extends BaseListAdapter {

    private int itemWidth = 0;

    private Context context = null;

    private LayoutInflater inflater = null;

    private MainEntityActionListener listener;

    private String parentId;

    public HeadlineVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The shorter screen side is used, so the width is the same in either orientation; a 1080
        // x 1920 display gives 1080.
        itemWidth = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public void setParentId(String id) {
        this.parentId = id;
    }

    public void setListener(MainEntityActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        MainEntity entity = (MainEntity) getItem(position);
        VideoSmallHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.ys_adapter_headline_small_video_item, null, false);
            holder = new VideoSmallHolder(view, itemWidth);
        } else {
            // A recycled row reads its holder from the tag; the null check below skips binding
            // when there is none.
            holder = (VideoSmallHolder) view.getTag();
        }
        // The entity is stamped with the current parent id before binding, so the holder sees it
        // during bindData.
        entity.parentId = parentId;

        if (null != holder) {
            // This cast throws ClassCastException if the adapter was built with a non-Activity
            // context.
            holder.setActivity((Activity)(context));
            holder.onPreBind();
            holder.setDislikeListener(this);
            // onPreBind runs before bindData, and the follow listener is attached after it.
            holder.bindData(entity, position);
            holder.setFollowListener(listener);
        }
        return view;
    }
}
