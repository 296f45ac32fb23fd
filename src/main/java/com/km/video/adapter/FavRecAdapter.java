/*
 * Shows recommended accounts, each with an icon, a name, video and fan counts, a follow button and
 * a strip of videos, and lets the user follow or unfollow from the row itself. Rows are recycled
 * through a holder kept in the view's tag. The holder records the entity it currently shows, so a
 * network reply that arrives after the row was reused still updates the entity's follow flag but
 * leaves the button of the other entity alone. The adapter keeps its own copy of the item list,
 * and appendItems and setItems notify the list after changing it.
 */
package com.km.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.api.ApiRequests;
import com.km.video.entity.follow.PubAccountTopicEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.Navigator;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.FollowStats;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.follow.FavVideoView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FavRecAdapter extends BaseAdapter {

    private List<PubAccountTopicEntity> items = new ArrayList<>();
    private Context context;

    /**
     * Copies the given elements into the adapter's list; a null list throws here.
     */
    public FavRecAdapter(Context context, List<PubAccountTopicEntity> items) {
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
    }

    public void appendItems(List<PubAccountTopicEntity> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<PubAccountTopicEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PubAccountTopicEntity entity = items.get(position);
        // Every position is bound the same way, whatever getViewTypeCount reports.
        return bindView(convertView, entity);
    }

    @NonNull
    private View bindView(View convertView, final PubAccountTopicEntity entity) {
        FavRecViewHolder holder;
        View view = convertView;
        // A holder is built only when a row is inflated; a recycled row takes its holder back from
        // its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ys_adapter_fav_rec_item, null);
            holder = new FavRecViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.ys_fav_pgc_icon);
            holder.title = (TextView) view.findViewById(R.id.ys_fav_pgc_title);
            holder.from = (TextView) view.findViewById(R.id.ys_fav_follow_from);
            holder.info = (TextView) view.findViewById(R.id.ys_fav_follow_info);
            holder.infoAdd = (TextView) view.findViewById(R.id.ys_fav_follow_info_add);
            holder.followButton = (LoadingTextView) view.findViewById(R.id.ys_fav_pgc_follow);
            holder.infoLayout = (RelativeLayout) view.findViewById(R.id.ys_fav_pgc_info);
            holder.content = (FavVideoView) view.findViewById(R.id.ys_fav_pgc_content);
            view.setTag(holder);
        } else {
            holder = (FavRecViewHolder) view.getTag();
        }
        // 图标
        if (!TextUtils.isEmpty(entity.getImage())) {
            GlideLoader.loadCircleImage(context, holder.icon, Uri.parse(entity.getImage()), R.mipmap.ys_default_circle);
        } else {
            holder.icon.setImageResource(R.mipmap.ys_default_circle);
        }
        // 推荐信息
        String recFrom = entity.getRec_from();
        // With a recommendation source, the counts appear on the info line beside it; without one,
        // they move to infoAdd. INVISIBLE keeps the layout space in both cases.
        if (!TextUtils.isEmpty(recFrom)) {
            holder.from.setText(recFrom);
            holder.from.setVisibility(View.VISIBLE);
            holder.info.setVisibility(View.VISIBLE);
            holder.infoAdd.setVisibility(View.INVISIBLE);
        } else {
            holder.from.setVisibility(View.INVISIBLE);
            holder.info.setVisibility(View.INVISIBLE);
            holder.infoAdd.setVisibility(View.VISIBLE);
        }
        int videos = entity.getVideos();
        // Both lines get the same text, so whichever one is visible shows the counts.
        holder.info.setText(String.format(context.getString(R.string.follow_info), entity.getVideos(), entity.getFans()));
        holder.infoAdd.setText(String.format(context.getString(R.string.follow_info), entity.getVideos(), entity.getFans()));
        // 标题
        holder.title.setText(entity.getName());
        // 关注
        if ("1".equals(entity.getIs_follow())) {
            holder.followButton.setText(context.getString(R.string.has_followed));
            holder.followButton.setSelected(true);
            holder.followButton.setLoadingColor(R.color.color_ffd53d);
        } else {
            holder.followButton.setText(context.getString(R.string.follow_default));
            holder.followButton.setSelected(false);
            holder.followButton.setLoadingColor(R.color.color_ffffff);
        }
        // Updated on every bind; the request callbacks compare against it to see whether the row
        // still shows this entity.
        holder.boundEntity = entity;
        final FavRecViewHolder captured = holder;
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked even when there is no network.
                FollowStats.trackRecFollowClick(KmApplicationLike.mContext, entity.getName());
                if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                    captured.followButton.startLoading();
                    // Only "0" sends a follow request; every other value sends an unfollow
                    // request.
                    if ("0".equals(entity.getIs_follow())) {
                        ApiRequests.followUser(new SimpleResultListener() {
                            @Override
                            public void onSuccess(Call call, int statusCode, Object response) {
                                // Loading stops on whatever the row now shows, but text and
                                // selection change only if the row still holds this entity.
                                captured.followButton.stopLoading();
                                if (captured.boundEntity == entity) {
                                    captured.followButton.setLoadingColor(R.color.color_ffd53d);
                                    captured.followButton.setText(context.getString(R.string.has_followed));
                                    captured.followButton.setSelected(true);
                                }
                                // The entity's flag is updated in every case, so the next bind of
                                // this entity shows the new state.
                                entity.setIs_follow("1");
                                String event = String.format(context.getString(R.string.km_statistic_main_fav_rec_action_click),"关注");
                                EventTracker.baseEvent().setAction("follow").setEvent(event).send();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // On failure the follow flag and button text stay as they were;
                                // only the loading indicator stops.
                                captured.followButton.stopLoading();
                            }

                        }, entity.getId(), entity.getType(), false);
                    } else {
                        ApiRequests.unfollowUser(new SimpleResultListener() {
                            @Override
                            public void onSuccess(Call call, int statusCode, Object response) {
                                captured.followButton.stopLoading();
                                if (captured.boundEntity == entity) {
                                    captured.followButton.setLoadingColor(R.color.color_ffffff);
                                    captured.followButton.setText(context.getString(R.string.follow_default));
                                    captured.followButton.setSelected(false);
                                }
                                // The entity is marked unfollowed, so a later click on it sends a
                                // follow request.
                                entity.setIs_follow("0");
                                String event = String.format(context.getString(R.string.km_statistic_main_fav_rec_action_click),"取消关注");
                                EventTracker.baseEvent().setAction("unfollow").setEvent(event).send();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                captured.followButton.stopLoading();
                            }
                        }, entity.getId(), entity.getType(), false);
                    }
                } else {
                    // When offline, a toast is shown and no request is sent, so the button never
                    // enters its loading state.
                    ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                }
            }
        });
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the target using the entity's id, type and image.
                Navigator.openTopicOrPersonalPage(context, entity.getId(), entity.getType(), entity.getImage());
                FollowStats.trackRecNameClick(KmApplicationLike.mContext, entity.getName());
                String event = String.format(context.getString(R.string.km_statistic_main_fav_rec_action_click),"作者头像");
                EventTracker.clickEvent().setEvent(event).send();
            }
        });
        // 视频
        boolean moreVisible = videos > 5;
        // The "more" entry shows only when the video count exceeds five: 6 videos gives true, 5
        // gives false.
        holder.content.bindVideos(entity.getId(), entity.getType(), entity.getIs_follow(), entity.getVideoList(), moreVisible);

        return view;
    }

    /**
     * Created once per inflated row and kept in the view's tag.
     */
    class FavRecViewHolder {
        ImageView icon;
        TextView title;
        TextView from;
        TextView info;
        TextView infoAdd;
        LoadingTextView followButton;
        RelativeLayout infoLayout;
        FavVideoView content;
        /**
         * The entity the row was last bound to.
         */
        PubAccountTopicEntity boundEntity;
    }
}
