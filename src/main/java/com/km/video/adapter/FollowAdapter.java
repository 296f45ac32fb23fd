/*
 * List adapter for followed accounts; each row shows an avatar, a name, the latest work and its
 * time. The adapter keeps its own list: the constructor and setData copy the given elements in,
 * addData appends to it, and each change calls notifyDataSetChanged. getView reuses rows through a
 * ViewHolder kept in the row's tag and hides the row's follow controls. A row click hands its
 * entity and avatar view to the listener that is set at click time.
 */
package com.km.video.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.follow.FollowEntity;
import com.km.video.glide.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表适配器：头像、名称、最新动态
 */
public class FollowAdapter extends BaseAdapter {

    /**
     * Elements are copied in with addAll, so later changes to the caller's list are not seen here.
     */
    private List<FollowEntity> list = new ArrayList<>();
    private OnItemClickListener listener;

    public FollowAdapter(List<FollowEntity> list) {
        if (list != null) {
            this.list.addAll(list);
        }
    }

    /**
     * A null list just empties the adapter.
     */
    public void setData(List<FollowEntity> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing but still calls notifyDataSetChanged.
     */
    public void addData(List<FollowEntity> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // The parent supplies layout params, but attachToRoot is false because the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ys_adapter_my_follow_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.follow_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.follow_name);
            holder.newworkView = (TextView) convertView.findViewById(R.id.follow_newwork);
            holder.timeView = (TextView) convertView.findViewById(R.id.follow_newwork_time);
            // 这里只展示，不在行内关注/取消
            convertView.findViewById(R.id.follow_btn).setVisibility(View.GONE);
            // Hidden when the row is made; reused rows keep them hidden, since nothing here shows
            // them again.
            convertView.findViewById(R.id.follow_type).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FollowEntity entity = list.get(position);
        if (entity != null) {
            holder.nameView.setText(entity.name);
            holder.newworkView.setText(entity.newwork);
            holder.timeView.setText(entity.newwork_time);
            // With no image the placeholder is set explicitly, so a reused row does not keep the
            // last avatar.
            if (!TextUtils.isEmpty(entity.image)) {
                GlideLoader.loadCircleImage(parent.getContext(), holder.icon, Uri.parse(entity.image), R.mipmap.ys_default_circle);
            } else {
                holder.icon.setImageResource(R.mipmap.ys_default_circle);
            }
            // Each bind makes a new handler holding this row's entity; the listener field is read
            // at click time, so a listener set later still gets clicks.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(entity, holder.icon);
                    }
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView newworkView;
        TextView timeView;
    }

    public interface OnItemClickListener {
        void onItemClick(FollowEntity entity, View view);
    }
}
