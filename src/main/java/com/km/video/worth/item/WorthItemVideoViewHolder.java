/*
 * Shows one film entry with cover, corner tag, title, cast, category, area, date and score, and
 * reports throttled row clicks to the listener as a like event rather than a worth click. bind
 * fills every field from the entity. The score view is hidden when the score is null, empty or
 * "0", and the corner tag follows the same rule on tips.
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

//value电影
public class WorthItemVideoViewHolder extends WorthItemBaseViewHolder {
    private ImageView picImage;//封面图
    private ImageView tagImage;//角标
    private TextView titleView;//标题
    private TextView actorView;//主演
    private TextView typeView;//类型
    private TextView dateView;//时间
    private TextView areaView;//地区
    private TextView pointView;//评分

    public WorthItemVideoViewHolder(View itemView) {
        super(itemView);

        picImage = (ImageView) itemView.findViewById(R.id.main_worth_item_pic);
        tagImage = (ImageView) itemView.findViewById(R.id.main_worth_item_tag);

        titleView = (TextView) itemView.findViewById(R.id.main_worth_item_title);
        actorView = (TextView) itemView.findViewById(R.id.main_worth_item_actor);
        typeView = (TextView) itemView.findViewById(R.id.main_worth_item_type);
        dateView = (TextView) itemView.findViewById(R.id.main_worth_item_date);
        areaView = (TextView) itemView.findViewById(R.id.main_worth_item_area);
        pointView = (TextView) itemView.findViewById(R.id.main_worth_item_point);

        // The handler reads the entity field at tap time, so it reports the most recently bound
        // entity.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    if (listener != null) {
                        listener.onWorthLike(entity);
                    }
                }
            }
        });

    }

    @Override
    public void bind(int position, WorthItemEntity entity) {
        super.bind(position, entity);

        // Each text field is set on every bind, with its label prefixed, so a recycled row shows
        // no stale text.
        titleView.setText(entity.title);
        actorView.setText("主演: " + entity.actor);
        typeView.setText("类型: " + entity.category);

        // The area text ends with a slash and the date text with a space, so the two views read as
        // one line.
        areaView.setText("上映: " + entity.area + " /");
        dateView.setText(entity.date + " ");

        if (!TextUtils.isEmpty(entity.point) && !"0".equals(entity.point)) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
        // The score text is set even when the view is hidden, so the view holds the current
        // entity's value either way.
        pointView.setText(entity.point);

        if (!TextUtils.isEmpty(entity.pic)) {
            GlideLoader.loadUriOrGif(KmApplicationLike.mContext, picImage, Uri.parse(entity.pic), R.mipmap.ys_worth_video_defalut);
        } else {
            picImage.setImageResource(R.mipmap.ys_worth_video_defalut);
        }

        if (!TextUtils.isEmpty(entity.tips) && !"0".equals(entity.tips)) {
            tagImage.setVisibility(View.VISIBLE);
            tagImage.setImageResource(entity.getTipsId());
        } else {
            tagImage.setVisibility(View.GONE);
        }

    }
    
}
