/*
 * Shows one worth-list entry with a round cover, title, description and two counts, and passes
 * throttled row clicks to the listener as a worth click. The constructor looks up the child views
 * once and installs the click handler, and bind then fills those views from each entity.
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

public class WorthItemCircleViewHolder extends WorthItemBaseViewHolder {
    private ImageView picImage; //封面图
    private TextView titleView;//标题
    private TextView descView;//简介
    private TextView playTotalView;//播放
    private TextView videoTotalView;//视频

    public WorthItemCircleViewHolder(View itemView) {
        super(itemView);

        picImage = (ImageView) itemView.findViewById(R.id.main_worth_item_pic);

        titleView = (TextView) itemView.findViewById(R.id.main_worth_item_title);
        descView = (TextView) itemView.findViewById(R.id.main_worth_item_desc);
        playTotalView = (TextView) itemView.findViewById(R.id.main_worth_item_playtotal);
        videoTotalView = (TextView) itemView.findViewById(R.id.main_worth_item_videototal);

        // The handler reads the entity field when tapped, so it reports whichever entity was bound
        // last, or null if none has been bound yet.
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

            // Both counts are appended to their fixed label prefixes as they stand, with no number
            // formatting.
            playTotalView.setText("关注: " + entity.play_total);
            videoTotalView.setText("视频: " + entity.video_total);

            // A null or empty picture address sets the default circle image directly instead of
            // starting a load, replacing whatever image a recycled row held.
            if (!TextUtils.isEmpty(entity.pic)) {
                GlideLoader.loadCircleImage(KmApplicationLike.mContext, picImage, Uri.parse(entity.pic), R.mipmap.ys_default_circle);
            } else {
                picImage.setImageResource(R.mipmap.ys_default_circle);
            }

        }
    }

}
