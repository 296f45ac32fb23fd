/*
 * Lists grade privileges in a RecyclerView, one row per PrivilegeEntity, each with a circular icon
 * and an HTML-formatted title. The list may be null, which shows zero rows. It is replaced through
 * setPrivileges, which then redraws every row.
 */
package com.km.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.user.MyGradeDataEntity;
import com.km.video.glide.GlideLoader;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MyGradeDataEntity.PrivilegeEntity> privileges;

    public PrivilegeAdapter(Context context, ArrayList<MyGradeDataEntity.PrivilegeEntity> privileges) {
        this.context = context;
        this.privileges = privileges;
    }

    /**
     * Stores the caller's list as given, so a null list is allowed and shows no rows.
     */
    public void setPrivileges(List<MyGradeDataEntity.PrivilegeEntity> privileges){
        this.privileges = privileges;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ys_adapter_my_grade_privilege_item, parent, false);
        return new PrivilegeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates PrivilegeViewHolder, so this check passes for every
        // holder this adapter produced.
        if (holder instanceof PrivilegeViewHolder) {
            PrivilegeViewHolder viewHolder = (PrivilegeViewHolder) holder;
            MyGradeDataEntity.PrivilegeEntity privilege = privileges.get(position);
            // A null entry is skipped entirely, leaving the row showing whatever it was last bound
            // to.
            if (privilege != null) {
                String title = privilege.title;
                String icon = privilege.icon;
                // The title is parsed as HTML, so tags in it become styling. An empty or null
                // title is cleared and hidden so the row does not show text from an earlier bind.
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.titleView.setText(Html.fromHtml(title));
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.titleView.setText("");
                    viewHolder.titleView.setVisibility(View.GONE);
                }
                // An empty icon URL falls back to ys_default_circle, the same drawable used as the
                // placeholder while loading.
                if (!TextUtils.isEmpty(icon)) {
                    GlideLoader.loadCircleImage(context, viewHolder.iconView, Uri.parse(icon), R.mipmap.ys_default_circle);
                }else{
                    viewHolder.iconView.setImageResource(R.mipmap.ys_default_circle);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return privileges == null ? 0 : privileges.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they name a slot rather than a privilege; they matter only if
        // stable ids are turned on.
        return position;
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        private PrivilegeViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.my_grade_privilege_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.my_grade_privilege_item_title);
        }
    }
}
