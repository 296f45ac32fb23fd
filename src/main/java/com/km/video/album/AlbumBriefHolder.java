/*
 * Shows an album's title and description; bind casts its argument to AlbumDetailEntity and sets
 * the two text views.
 */
package com.km.video.album;

import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.album.AlbumDetailEntity;

public class AlbumBriefHolder extends AlbumBaseHolder{
    private TextView titleView;
    private TextView infoView;

    public AlbumBriefHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.album_detail_brief_title);
        infoView = (TextView) itemView.findViewById(R.id.album_detail_brief_info);
    }

    @Override
    public void bind(Object entity) {
        super.bind(entity);
        // A non-AlbumDetailEntity argument throws ClassCastException; a null one leaves both views
        // unchanged.
        AlbumDetailEntity dataEntity = (AlbumDetailEntity) entity;
        if (dataEntity != null) {
            titleView.setText(dataEntity.title);
            infoView.setText(dataEntity.desc);
        }
    }
}
