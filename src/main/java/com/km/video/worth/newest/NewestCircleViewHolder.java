/*
 * Shows one newest-list circle entry with a round cover, shortened title and video count, and
 * reports throttled clicks as newest clicks through the inherited listener. bind stores the entity
 * for onClick, so taps before the first non-null bind are ignored.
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

public class NewestCircleViewHolder extends NewestViewHolder implements View.OnClickListener {
    private NewestEntity newestEntity = null;
    private ImageView picImage;
    private TextView titleView;
    private TextView totalView;

    public NewestCircleViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);

        picImage = (ImageView) itemView.findViewById(R.id.main_worth_newest_item_pic);

        titleView = (TextView) itemView.findViewById(R.id.main_worth_newest_item_title);
        totalView = (TextView) itemView.findViewById(R.id.main_worth_newest_item_total);
        itemView.setOnClickListener(this);

    }

    @Override
    public void bind(NewestEntity entity) {
        if (entity != null) {
            this.newestEntity = entity;

            // Titles are shortened with a limit of 4, tighter than the album card's 7, and the
            // count label uses a full-width colon.
            titleView.setText(StringUtils.truncate(entity.title, 4));
            totalView.setText("视频：" + entity.video_total);
            // A null or empty picture address sets the default circle image at once, replacing
            // whatever the recycled view showed.
            if (!TextUtils.isEmpty(entity.pic)) {
                GlideLoader.loadCircleImage(KmApplicationLike.mContext, picImage, Uri.parse(entity.pic), R.mipmap.ys_default_circle);
            } else {
                picImage.setImageResource(R.mipmap.ys_default_circle);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (newestEntity != null) {
            if (ClickThrottle.isClickAllowed()) {
                if (listener != null) {
                    listener.onNewestClick(newestEntity);
                }
            }
        }
    }

}
