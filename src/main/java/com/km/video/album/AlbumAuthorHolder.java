/*
 * Binds the author row of an album detail list: title, name, description, follower and video
 * counts, a circular avatar, a level icon and a follow toggle. bind casts its argument to
 * AlbumDetailEntity and reads the holder's context field, so setContext must run before bind. A
 * follow click goes through InteractionHelper.toggleFollow with an AuthorFollowCallback that holds
 * the same entity; the callback rewrites the button and the entity's is_follow, so a later bind of
 * that entity starts from the new value. A click anywhere else on the row records the author click
 * and opens the page for the entity id with the "pub_account" type.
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

public class AlbumAuthorHolder extends AlbumBaseHolder {

    private ImageView avatarView;
    private ImageView levelIcon;
    private TextView titleView;
    private TextView nameView;
    private TextView infoView;
    private TextView followTotalView;
    private TextView videoTotalView;
    /**
     * Its selected state and loading color track whether the author is followed; bind and the
     * callback both update it.
     */
    private LoadingTextView followButton;


    /**
     * The base constructor stores itemView in view and tags the view with this holder before these
     * lookups run.
     */
    public AlbumAuthorHolder(View itemView) {
        super(itemView);

        avatarView = (ImageView) itemView.findViewById(R.id.album_detail_author_pic);
        titleView = (TextView) itemView.findViewById(R.id.album_detail_author_title);
        nameView = (TextView) itemView.findViewById(R.id.album_detail_author_name);
        infoView = (TextView) itemView.findViewById(R.id.album_detail_author_info);
        followTotalView = (TextView) itemView.findViewById(R.id.album_detail_author_followtotal);
        videoTotalView = (TextView) itemView.findViewById(R.id.album_detail_author_videototal);
        followButton = (LoadingTextView) itemView.findViewById(R.id.album_detail_author_follow);
        levelIcon = (ImageView) itemView.findViewById(R.id.album_header_level_icon);
    }

    @Override
    public void bind(Object entity) {
        super.bind(entity);
        // Any argument that is not an AlbumDetailEntity throws ClassCastException here; a null
        // argument skips the whole block, so the views keep whatever a previous bind put in them.
        final AlbumDetailEntity dataEntity = (AlbumDetailEntity) entity;
        if (null != dataEntity) {
            titleView.setText(dataEntity.title);
            nameView.setText(dataEntity.name);
            infoView.setText(dataEntity.desc);
            followTotalView.setText(dataEntity.follow_total);
            // The count is joined as a string, so a null video_total shows as "视频: null".
            videoTotalView.setText("视频: " + dataEntity.video_total);
            if(dataEntity.isFollow()) {
                followButton.setText(followButton.getContext().getString(R.string.has_followed));
            }

            // 已关注状态刷新
            if (dataEntity.isFollow()) {
                followButton.setText(context.getString(R.string.has_followed));
                followButton.setSelected(true);
                followButton.setLoadingColor(R.color.color_ffd53d);
            } else {
                followButton.setText(context.getString(R.string.follow_default));
                followButton.setSelected(false);
                followButton.setLoadingColor(R.color.color_ffffff);
            }

            // 图片刷新
            if (!TextUtils.isEmpty(dataEntity.pic)) {
                GlideLoader.loadCircleImage(
                        KmApplicationLike.mContext,
                        avatarView,
                        Uri.parse(dataEntity.pic),
                        R.mipmap.ys_ic_launcher);
            } else {
                avatarView.setImageResource(R.mipmap.ys_ic_launcher);
            }

            if (!TextUtils.isEmpty(dataEntity.levelIcon)) {
                GlideLoader.loadImage(KmApplicationLike.mContext,levelIcon, Uri.parse(dataEntity.levelIcon));
            }

            // 关注控点击
            followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toggle only starts when ClickThrottle.isClickAllowed() returns true.
                    if (ClickThrottle.isClickAllowed()) {
                        // The current isFollow() value is passed so the helper knows which way to
                        // toggle; the result arrives through the callback's onShow or onHide.
                        InteractionHelper.toggleFollow(context,
                                new AuthorFollowCallback(dataEntity),
                                followButton,
                                dataEntity.id,
                                "pub_account",
                                dataEntity.isFollow());
                    }
                }
            });

            // 整体点击跳转信息
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isClickAllowed()) {
                        // The click is reported before navigation, and both happen only when the
                        // throttle allows the click.
                        StatisticReporter2.reportAuthorClick(context, dataEntity.name);
                        Navigator.openTopicOrPersonalPage(context,
                                dataEntity.id,
                                "pub_account",
                                dataEntity.pic);
                    }
                }
            });
        }

    }

    /**
     * Inner, not static, class: it writes to the enclosing holder's followButton and reads its
     * context. It changes the entity it was given, which is the one captured by bind, so the
     * object behind the row stays in step with the button.
     */
    class AuthorFollowCallback implements StateListener {

        private AlbumDetailEntity entity;

        public AuthorFollowCallback(AlbumDetailEntity dataEntity) {
            entity = dataEntity;
        }

        @Override
        public  void onShow() {
            followButton.setText(context.getString(R.string.has_followed));
            followButton.setSelected(true);
            // Storing "1" keeps the entity in line with the followed button for the next bind or
            // toggle.
            entity.is_follow = "1";

            StatisticReporter2.reportAuthorFollow(context, "关注", entity.name);
        }

        @Override
        public  void onHide() {
            followButton.setText(context.getString(R.string.follow_default));
            followButton.setSelected(false);
            // Storing "0" mirrors onShow, so the next click toggles back toward following.
            entity.is_follow = "0";

            StatisticReporter2.reportAuthorFollow(context, "取消关注", entity.name);
        }

        /**
         * Refresh events are ignored by this callback.
         */
        @Override
        public void onRefresh() {

        }
    }
}
