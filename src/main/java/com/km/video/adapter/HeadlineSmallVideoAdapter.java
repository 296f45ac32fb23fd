/*
 * Small-video list adapter that binds each item through VideoSmallHolder, sized from the screen's
 * shorter side, and preloads the item's video on every bind. Unlike the headline adapter, each
 * row's follow state comes from the item itself.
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

public class HeadlineSmallVideoAdapter extends BaseListAdapter{
    private Activity activity;
    private int screenSize;
    private MainEntityActionListener itemListener;

    public HeadlineSmallVideoAdapter(Activity context) {
        activity = context;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // The shorter screen side, so the value is the same in either orientation.
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MainEntity item = (MainEntity) getItem(position);

        HeadLineHolder holder = null;
        View view = convertView;
        if (view != null) {
            holder = (HeadLineHolder) view.getTag();
        }else{
            view = LayoutInflater.from(activity).inflate(R.layout.ys_adapter_headline_small_video_item,null);
            holder = new VideoSmallHolder(view, screenSize);
        }
        if (holder != null) {
            holder.setActivity(activity);
            holder.setDislikeListener(this);
            holder.setFollowListener(itemListener);
            holder.bindData(item, position);
            // Read per item on every bind, so a recycled row shows the follow state of the item it
            // now holds.
            holder.setFollowState(item.isHlFollow());
        }

        // Preloading happens on every bind, including rebinds of recycled rows.
        ApiRequests.preloadVideo(activity, item);

        return view;
    }

    public void setItemListener(MainEntityActionListener itemListener) {
        this.itemListener = itemListener;
    }
}
