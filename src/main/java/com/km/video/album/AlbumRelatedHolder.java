/*
 * Binds a related-album card: poster, title, description, play and video totals, and a follow
 * button. A row click records a statistic and opens the album detail for the entity's title and
 * id. A follow click calls InteractionHelper.toggleFollow with the "album" type and a
 * RelatedFollowCallback, which updates the button and the entity's is_follow. In the click and
 * both follow callbacks the source field chooses the report: the literal "主页" goes to the home
 * reporters, and any other value, null included, goes to the general ones. setContext and
 * setSource should run before bind, because bind reads context and the listeners read source when
 * they fire.
 */
package com.km.video.album;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.callback.StateListener;
import com.km.video.entity.album.AlbumDetailEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.widget.LoadingTextView;

public class AlbumRelatedHolder extends AlbumBaseHolder {
    private ImageView posterView;
    private TextView titleView;
    private TextView descView;
    private TextView playTotalView;
    private TextView videoTotalView;
    /**
     * Its selected state and loading color show whether the album is followed.
     */
    private LoadingTextView followButton;

    public AlbumRelatedHolder(View itemView) {
        super(itemView);

        posterView = (ImageView) itemView.findViewById(R.id.album_detail_related_pic);
        titleView = (TextView) itemView.findViewById(R.id.album_detail_related_title);
        descView = (TextView) itemView.findViewById(R.id.album_detail_related_desc);
        playTotalView = (TextView) itemView.findViewById(R.id.album_detail_related_playtotal);
        videoTotalView = (TextView) itemView.findViewById(R.id.album_detail_related_videototal);
        followButton = (LoadingTextView) itemView.findViewById(R.id.album_detail_related_follow);
    }

    @Override
    public void bind(Object object) {
        super.bind(object);
        // Casting fails for any other type; a null argument skips the whole block, so reused views
        // keep old content.
        final AlbumDetailEntity entity = (AlbumDetailEntity) object;
        if (entity != null) {
            titleView.setText(entity.title);
            descView.setText(entity.desc);
            // The totals are joined as strings, so a null play_total shows as "播放：null".
            playTotalView.setText("播放：" + entity.play_total);
            videoTotalView.setText("视频：" + entity.video_total);

            // Each branch sets text, selected state and loading color, so a reused card never
            // carries the previous album's follow look.
            if (entity.isFollow()) {
                followButton.setText(context.getString(R.string.has_followed));
                followButton.setSelected(true);
                followButton.setLoadingColor(R.color.color_ffd53d);
            } else {
                followButton.setText(context.getString(R.string.follow_default));
                followButton.setSelected(false);
                followButton.setLoadingColor(R.color.color_ffffff);
            }

            // Empty or null pic falls back to the launcher mipmap; otherwise the URI is loaded
            // through loadUriOrGif with the same mipmap as placeholder.
            if (!TextUtils.isEmpty(entity.pic)) {
                GlideLoader.loadUriOrGif(KmApplicationLike.mContext, posterView, Uri.parse(entity.pic), R.mipmap.ys_ic_launcher);
            } else {
                posterView.setImageResource(R.mipmap.ys_ic_launcher);
            }

            // 整体点击跳转信息
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isClickAllowed()) {
                        // Calling equals on the literal avoids a null check on source; for
                        // example, a null source takes the reportAlbumClick branch.
                        if("主页".equals(source)) {
                            StatisticReporter2.reportHomeAlbumClick(context, source, entity.title);
                        } else {
                            StatisticReporter2.reportAlbumClick(context, source, entity.title);
                        }
                        // Navigation happens after the report and only when the throttle allows
                        // the click.
                        Navigator.openAlbumDetail(context, entity.title, entity.id);
                    }
                }
            });

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isClickAllowed()) {
                        // The current follow state tells the helper which direction to toggle; the
                        // callback holds the same entity captured by bind.
                        InteractionHelper.toggleFollow(context, new RelatedFollowCallback (entity), followButton, entity.id, "album", entity.isFollow());
                    }
                }
            });
        }
    }

    /**
     * Inner class that changes the holder's followButton and reads its context and source; it
     * writes is_follow on the entity it was given.
     */
    class RelatedFollowCallback implements StateListener {
        private AlbumDetailEntity entity;

        public RelatedFollowCallback(AlbumDetailEntity data) {
            entity = data;
        }

        @Override
        public void onShow() {

            followButton.setText(context.getString(R.string.has_followed));
            followButton.setSelected(true);
            // Storing "1" keeps the entity in line with the followed button for later binds and
            // toggles.
            entity.is_follow = "1";

            // The same source split as the row click, with "关注" as the action label.
            if ("主页".equals(source)){
                StatisticReporter2.reportHomeAlbumFollow(context, source, entity.title, "关注");
            } else {
                StatisticReporter2.reportAlbumFollow(context,source, entity.title, "关注");
            }
        }

        @Override
        public void onHide() {
            followButton.setText(context.getString(R.string.follow_default));
            followButton.setSelected(false);
            // Storing "0" undoes onShow, and the report below uses "取消关注" as the action.
            entity.is_follow = "0";

            if ("主页".equals(source)) {
                StatisticReporter2.reportHomeAlbumFollow(context, source, entity.title, "取消关注");
            } else {
                StatisticReporter2.reportAlbumFollow(context,source, entity.title, "取消关注");
            }
        }

        /**
         * Refresh events are ignored.
         */
        @Override
        public void onRefresh() {

        }
    }
}
