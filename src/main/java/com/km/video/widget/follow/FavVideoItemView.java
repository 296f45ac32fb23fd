/*
 * Shows one video tile: a thumbnail, a duration and a name bound from a VideoEntity, or nothing
 * when no video is given. All four constructors inflate the same layout into this view. bindVideo
 * then wires a click that opens the player, calls one of four FollowStats trackers through
 * openVideoTarget and sends a play event.
 */
package com.km.video.widget.follow;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.follow.VideoEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.Navigator;
import com.km.video.statistic.FollowStats;

public class FavVideoItemView extends LinearLayout {

    private ImageView logoImage;
    private TextView descView;
    private TextView durationView;

    /**
     * Inflating with this as the parent returns this view itself, so root visibility is the whole
     * tile's visibility.
     */
    private View root;
    private Context context;

    public FavVideoItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FavVideoItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FavVideoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FavVideoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        root = LayoutInflater.from(context).inflate(R.layout.ys_common_video_item, this);
        logoImage = (ImageView) root.findViewById(R.id.ys_item_image_logo);
        durationView = (TextView) root.findViewById(R.id.ys_item_image_duration);
        descView = (TextView) root.findViewById(R.id.ys_item_video_desc);
    }

    public void bindVideo(final String source, final String accountType, final String category, final VideoEntity video) {
        if (null != video) {
            // Made visible again on each bind, which undoes a GONE set by FavVideoView on an
            // unused slot.
            root.setVisibility(View.VISIBLE);
            // A null or empty image URL shows the default resource directly; otherwise
            // GlideLoader.loadUriOrGif gets the parsed URI together with that same resource.
            if (!TextUtils.isEmpty(video.getImage())) {
                GlideLoader.loadUriOrGif(KmApplicationLike.mContext, logoImage, Uri.parse(video.getImage()), R.mipmap.ys_fav_video_default);
            } else {
                logoImage.setImageResource(R.mipmap.ys_fav_video_default);
            }
            durationView.setText(video.getDuration());
            descView.setText(video.getName());
            // The listener captures this video, so a rebind replaces it with one for the new
            // video.
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openPlayerWithImageAndLink(context, video.getId(), video.getImage(), video.getPlaylink());
                    openVideoTarget(category,accountType);
                    // The event name comes from a string resource formatted with the literal
                    // label.
                    String statisticEvent = String.format(context.getString(R.string.km_statistic_main_fav_rec_action_click), "进入详情页");
                    EventTracker.playEvent().setEvent(statisticEvent).send();
                }
            });
        } else {
            // A null video hides the tile and leaves the previous listener and texts in place.
            root.setVisibility(View.GONE);
        }
    }

    public void openVideoTarget(String category,String accountType){
        // category "1" picks the followed trackers, and any other value, null included, picks the
        // unfollowed ones. accountType "pub_account" picks the public-account tracker, and
        // anything else picks the topic tracker. Comparing from the literal sends null arguments
        // to the else branches.
        if("1".equals(category)){
            if("pub_account".equals(accountType)){
                FollowStats.trackFollowPubAccountContentClick(KmApplicationLike.mContext);
            }else{
                FollowStats.trackFollowTopicContentClick(KmApplicationLike.mContext);
            }
        }else{
            if ("pub_account".equals(accountType)) {
                FollowStats.trackUnfollowPubAccountContentClick(KmApplicationLike.mContext);
            } else {
                FollowStats.trackUnfollowTopicContentClick(KmApplicationLike.mContext);
            }
        }
    }
}
