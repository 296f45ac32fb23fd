/*
 * Shows one worth-list entry as an album card with cover, corner tag, title, description, play
 * count and video count, and forwards throttled row clicks as worth clicks. bind hides the play
 * count and its separator for two view types, and shows the corner tag only when the entity's tips
 * value is set.
 */
package com.km.video.worth.item;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;

public class WorthItemDescViewHolder extends WorthItemBaseViewHolder {
    private ImageView picImage;//封面图
    private ImageView tagImage;//角标
    private TextView titleView;//标题
    private TextView descView;//简介
    private TextView playTotalView;//播放
    private TextView videoTotalView;//视频
    private TextView separationView;//分隔符

    public WorthItemDescViewHolder(View itemView) {
        super(itemView);

        picImage = (ImageView) itemView.findViewById(R.id.main_worth_item_pic);
        tagImage = (ImageView) itemView.findViewById(R.id.main_worth_item_tag);

        titleView = (TextView) itemView.findViewById(R.id.main_worth_item_title);
        descView = (TextView) itemView.findViewById(R.id.main_worth_item_desc);
        playTotalView = (TextView) itemView.findViewById(R.id.main_worth_item_playtotal);
        videoTotalView = (TextView) itemView.findViewById(R.id.main_worth_item_videototal);
        separationView = (TextView) itemView.findViewById(R.id.main_worth_item_separation);

        // Clicks use the entity field as it is at tap time, so they follow the latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    if (listener != null) {
                        listener.onWorthClick(entity);
                    }
                }
            }
        });
    }

    @Override
    public void bind(int position, WorthItemEntity entity) {
        super.bind(position, entity);

        if (entity != null) {
            titleView.setText(entity.title);
            descView.setText(entity.desc);

            // View types 13 and 14 hide the play count and separator, and every other type shows
            // both, so a recycled row switches back correctly. For example, type 13 shows only the
            // video count.
            if (13 == entity.getViewType() || 14 == entity.getViewType()) {
                playTotalView.setVisibility(View.GONE);
                separationView.setVisibility(View.GONE);
                // Clearing the text keeps a stale count from an earlier binding out of the hidden
                // view.
                playTotalView.setText("");
            } else {
                playTotalView.setVisibility(View.VISIBLE);
                separationView.setVisibility(View.VISIBLE);
                playTotalView.setText("播放: " + entity.play_total);
            }

            videoTotalView.setText("视频: " + entity.video_total);

            if (!TextUtils.isEmpty(entity.pic)) {
                GlideLoader.loadUriOrGif(KmApplicationLike.mContext, picImage, Uri.parse(entity.pic), R.mipmap.ys_default_album);
            } else {
                picImage.setImageResource(R.mipmap.ys_default_album);
            }

            // A tips value that is null, empty or "0" hides the tag; any other value shows the
            // image from getTipsId, so "1" shows a tag and "0" hides it.
            if (!TextUtils.isEmpty(entity.tips) && !"0".equals(entity.tips)) {
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(entity.getTipsId());
            } else {
                tagImage.setVisibility(View.GONE);
            }
        }
    }

}
