/*
 * Horizontal list of followed authors, with an entry at the end for the full author list. Each
 * HeaderInfoEntity chooses its row kind through getViewType. Author rows show an avatar, a red dot
 * and a shortened name. A tap logs a statistic, opens the author's page, clears the red dot and
 * reports the visit through FollowApi.
 */
package com.km.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.follow.HeaderInfoEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.Navigator;
import com.km.video.api.FollowApi;
import com.km.video.analytics.EventTracker;
import com.km.video.utils.StringUtils;
import com.km.video.widget.RingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部作者列表
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * The same list object passed to the constructor; nothing here copies or replaces it.
     */
    private List<HeaderInfoEntity> items;


    public HeaderAdapter(Context context, ArrayList<HeaderInfoEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // 0：作者头像，1：全部作者入口
        if (viewType == HeaderInfoEntity.ICON_VIEWTYPE) {
            holder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.ys_adapter_fav_content_header_icon_item_view, parent, false));
        } else if (viewType == HeaderInfoEntity.MORE_VIEWTYPE) {
            holder = new MoreViewHolder(LayoutInflater.from(context).inflate(R.layout.ys_adapter_fav_content_header_more_item_view, parent, false));
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            final HeaderInfoEntity entity = items.get(position);
            if (entity != null) {
                if (!TextUtils.isEmpty(entity.icon)) {
                    // The avatar is loaded with the application-wide context, not the adapter's,
                    // and falls back to the default image. An empty icon sets the default image
                    // directly, so a recycled row never keeps the previous avatar.
                    GlideLoader.loadCircleImage(KmApplicationLike.mContext, headerViewHolder.iconView, Uri.parse(entity.icon), R.mipmap.ys_my_image_default);
                } else {
                    headerViewHolder.iconView.setImageResource(R.mipmap.ys_my_image_default);
                }
                // The dot is shown only when is_red is exactly "1"; null or any other value hides
                // it.
                if ("1".equals(entity.is_red)) {
                    headerViewHolder.redDotView.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.redDotView.setVisibility(View.GONE);
                }
                // The name is passed to StringUtils.truncate with a limit of 4 to fit the narrow
                // cell.
                headerViewHolder.nameView.setText(StringUtils.truncate(entity.name, 4));

                headerViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.clickEvent().setEvent(String.format(context.getString(R.string.km_statistic_main_fav_head_account_click), "顶部作者")).send();
                        // Type "pub_account" opens the topic or personal page. Every other type,
                        // including null, opens the album detail with the name and id.
                        if ("pub_account".equals(entity.type)) {
                            Navigator.openTopicOrPersonalPage(context, entity.id, entity.type,"");
                        } else {
                            Navigator.openAlbumDetail(context, entity.name, entity.id);
                        }
                        // Clearing is_red on the entity, not just hiding the view, keeps the dot
                        // hidden when this row is bound again.
                        if ("1".equals(entity.is_red)) {
                            entity.is_red = "0";
                            headerViewHolder.redDotView.setVisibility(View.GONE);
                            entity.is_red = "0";
                        }
                        // Runs on every tap, whether or not the dot was showing.
                        FollowApi.reportWatch(entity.id, entity.type);
                    }
                });
            }
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both click kinds use the same statistic format, filled with a different
                    // label.
                    EventTracker.clickEvent().setEvent(String.format(context.getString(R.string.km_statistic_main_fav_head_account_click), "全部作者")).send();
                    Navigator.openMyFollow(context);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for the trailing entry that opens the full follow list.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView moreView;

        public MoreViewHolder(View view) {
            super(view);
            moreView = (TextView) view.findViewById(R.id.fav_content_header_more);
        }
    }

    /**
     * Holder for one author cell: the tap target, name, avatar and red-dot view.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView nameView;
        RingImageView iconView;
        View redDotView;

        public HeaderViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.rl_fav_container);
            nameView = (TextView) view.findViewById(R.id.fav_content_header_name);
            iconView = (RingImageView) view.findViewById(R.id.fav_content_header_icon);
            redDotView = view.findViewById(R.id.fav_content_header_red);
        }
    }
}
