/*
 * Numbered list for a position picker dialog. Each LocateEntity shows its rank, title and
 * formatted time, and a tap passes the entity's own position field to the OnPositionSelectListener
 * and records a statistic. getView hands each row to bindItemView, which reuses rows through a
 * tag-stored holder.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.LocateEntity;
import com.km.video.helper.TimeFormatter;
import com.km.video.statistic.SpecialStats;
import com.km.video.widget.special.LocateDialogFragment.OnPositionSelectListener;

import java.util.ArrayList;
import java.util.List;

public class LocateAdapter extends BaseAdapter {

    /**
     * The constructor replaces this default with the caller's list, so setItems clears and refills
     * that same list in place.
     */
    private List<LocateEntity> items = new ArrayList<>();
    private OnPositionSelectListener listener;

    private Context context;

    public LocateAdapter(Context context, List<LocateEntity> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<LocateEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(OnPositionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position in the list and the entity's own position field are separate values; only
        // the latter is reported on tap.
        return bindItemView(convertView, items.get(position), position);
    }

    @NonNull
    private View bindItemView(View convertView, final LocateEntity entity, final int position) {
        LocateViewHolder holder;
        if (convertView == null) {
            holder = new LocateViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ys_pop_locate_list_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.list_item_container);
            holder.orderView = (TextView) convertView.findViewById(R.id.movie_order_number);
            holder.nameView = (TextView) convertView.findViewById(R.id.movie_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.movie_show_time);

            convertView.setTag(holder);
        } else {
            holder = (LocateViewHolder) convertView.getTag();
        }

        // The first three rows (positions 0 to 2) get the highlight color; later rows get the gray
        // one. Both branches set a color, so a recycled row never keeps the wrong one.
        if (position < 3) {
            holder.orderView.setTextColor(context.getResources().getColor(R.color.color_ff2741));
        } else {
            holder.orderView.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        // The addition is done before the string join, so position 0 shows "1", not "01".
        holder.orderView.setText(position + 1 + "");
        holder.nameView.setText(entity.title);
        // The entity's time is formatted by TimeFormatter.formatDateFromMillis.
        String playtime = TimeFormatter.formatDateFromMillis(entity.time);
        holder.timeView.setText(playtime);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap neither selects nor records the statistic.
                if (listener != null) {
                    listener.onPositionSelected(entity.position);
                    SpecialStats.trackNewMovieNameClick(KmApplicationLike.mContext,entity.title);
                }
            }
        });


        return convertView;
    }

    /**
     * Row views looked up once per inflated row and stored in the row's tag.
     */
    class LocateViewHolder {
        TextView orderView;
        TextView nameView;
        TextView timeView;
        RelativeLayout container;
    }
}
