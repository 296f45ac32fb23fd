/*
 * Supplies special-topic rows for a list built on BaseListAdapter, handing each MainEntity to a
 * SpecialTopicHolder. The holder also receives the page id, tab name, listener and activity set on
 * the adapter. The shorter screen side is measured once at construction and passed to every new
 * holder. Each bound item also triggers ApiRequests.preloadVideo.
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
import com.km.video.callback.MainEntityActionListener;
import com.km.video.entity.MainEntity;
import com.km.video.api.ApiRequests;
import com.km.video.headline.SpecialTopicHolder;
import com.km.video.widget.BaseListAdapter;

public class SpecialTopicAdapter extends BaseListAdapter {

    private String category;
    private String subtitle;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    private Activity activity;
    private MainEntityActionListener listener;

    private int screenSize = 0;

    public SpecialTopicAdapter(Activity activity) {
        this.activity = activity;

        // Measures the default display once: 1080 by 1920 pixels gives screenSize 1080, the same
        // value in portrait and landscape.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        this.screenSize =  Math.min(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A null item returns convertView unchanged, which may itself be null.
        if (getItem(position) != null) {
            MainEntity entity = (MainEntity) getItem(position);
            SpecialTopicHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ys_adapter_special_topic_item, null);
                holder = new SpecialTopicHolder(convertView, screenSize);
            } else {
                // Reuse depends on the row's tag holding a SpecialTopicHolder; this adapter does
                // not set the tag itself.
                Object tag = convertView.getTag();
                if (tag != null && tag instanceof SpecialTopicHolder) {
                    holder = (SpecialTopicHolder) tag;
                }
            }

            // Settings are pushed on every bind, so values changed through setSubtitle,
            // setListener or setCategory reach a row the next time it is bound.
            holder.setPageId(subtitle);
            holder.setActivity(activity);
            holder.setActionListener(listener);
            holder.setTabName(category);

            holder.setAdapter(this);
            holder.bind(entity, position);

            // Called on each bind, including when a row that was already shown is bound again.
            ApiRequests.preloadVideo(activity, entity);
        }
        return convertView;
    }

    public void setListener(MainEntityActionListener listener) {
        this.listener = listener;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
