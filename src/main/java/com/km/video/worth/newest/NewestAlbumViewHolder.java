/*
 * Shows one newest-list album with cover, corner tag, shortened title and video count, and passes
 * throttled clicks to the inherited listener as a newest click. bind keeps the entity in its own
 * field, which onClick reads, so clicks do nothing until a non-null entity is bound.
 */
package com.km.video.worth.newest;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.worth.NewestEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.utils.StringUtils;

public class NewestAlbumViewHolder extends NewestViewHolder implements View.OnClickListener {
    private NewestEntity newestEntity = null;
    private ImageView picImage;
    private ImageView tagImage;
    private TextView titleView;
    private TextView totalView;

    public NewestAlbumViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);

        tagImage = (ImageView) itemView.findViewById(R.id.main_worth_newest_item_tag);
        picImage = (ImageView) itemView.findViewById(R.id.main_worth_newest_item_pic);

        titleView = (TextView) itemView.findViewById(R.id.main_worth_newest_item_title);
        totalView = (TextView) itemView.findViewById(R.id.main_worth_newest_item_total);
        itemView.setOnClickListener(this);

    }

    @Override
    public void bind(NewestEntity entity) {
        if (entity != null) {
            this.newestEntity = entity;

            // The album card passes a limit of 7 to StringUtils.truncate, against 4 in the circle
            // holder.
            titleView.setText(StringUtils.truncate(entity.title, 7));
            totalView.setText("视频: " + entity.video_total);

            if (!TextUtils.isEmpty(entity.pic)) {
                GlideLoader.loadUriOrGif(KmApplicationLike.mContext, picImage, Uri.parse(entity.pic), R.mipmap.ys_default_album);
            } else {
                picImage.setImageResource(R.mipmap.ys_default_album);
            }

            // The tag is hidden only when tips equals "0"; any other value, including null or
            // empty, shows the image from getTipsId.
            if (!"0".equals(entity.tips)) {
                tagImage.setVisibility(View.VISIBLE);
                tagImage.setImageResource(entity.getTipsId());
            } else {
                tagImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The null check makes clicks before the first bind do nothing; the throttle is checked
        // only after it.
        if (newestEntity != null) {
            if (ClickThrottle.isClickAllowed()) {
                if (listener != null) {
                    listener.onNewestClick(newestEntity);
                }
            }
        }
    }

}
