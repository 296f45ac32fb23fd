/*
 * One video card in a horizontal strip. bind fills the thumbnail, duration and title and sets up
 * the tap. updatePlaying shows or hides the playing overlay. A tap is forwarded to the
 * PageListener only when the card's video is not already the one in the shared player. When
 * updatePlaying finds this card matched and actively playing, it reports its index to
 * OnVideoPlayingListener so the parent can scroll to it.
 */
package com.km.video.widget.special;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.callback.PageListener;
import com.km.video.entity.MainEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.player.helper.VideoPlayerHelper;

public class SpecialVideoItemView extends LinearLayout {

    private View rootView;
    private ImageView logoView;
    private TextView durationView;
    private TextView descView;
    private Context context;
    private PageListener listener;
    private int position;
    private OnVideoPlayingListener playingListener;
    private TextView playingText;
    private RelativeLayout playingLayout;


    public SpecialVideoItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SpecialVideoItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SpecialVideoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setVideoPlayingListener(OnVideoPlayingListener playingListener) {
        this.playingListener = playingListener;
    }

    public void setSpecialVideoListener(PageListener listener) {
        this.listener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpecialVideoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With this view as root, the inflate attaches the layout and returns this view itself, so
        // rootView and this are the same view.
        rootView = LayoutInflater.from(context).inflate(R.layout.ys_common_video_item, this);
        logoView = (ImageView) rootView.findViewById(R.id.ys_item_image_logo);
        durationView = (TextView) rootView.findViewById(R.id.ys_item_image_duration);
        descView = (TextView) rootView.findViewById(R.id.ys_item_video_desc);
        playingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_playing);
        playingText = (TextView) rootView.findViewById(R.id.tv_playing);
    }


    public void bind(final MainEntity entity, final int index, final int pos, final MainEntity parent) {
        position = pos;
        // A missing entity or empty vid hides the card. Because rootView is this view, a later
        // bind with valid data makes it visible again.
        if (entity == null || TextUtils.isEmpty(entity.getVid())) {
            rootView.setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // An empty picture URL falls back to the same default image the loader uses as a
            // placeholder.
            if (!TextUtils.isEmpty(entity.getPic())) {
                GlideLoader.loadUriOrGif(KmApplicationLike.mContext, logoView, Uri.parse(entity.getPic()), R.mipmap.ys_fav_video_default);
            } else {
                logoView.setImageResource(R.mipmap.ys_fav_video_default);
            }
            durationView.setText(entity.getDuration());
            descView.setText(entity.getTitle());
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the video that is already in the player does nothing, so it is not
                    // restarted.
                    if (!VideoPlayerHelper.getInstance().isSameVid(entity.getVid())) {
                        if (listener != null) {
                            // Passes the row index, this card's slot and the parent entity exactly
                            // as bind received them.
                            listener.onPageChanged(entity, index, pos, parent);
                        }
                    }
                }
            });
        }
    }

    public void updatePlaying(int index, boolean shouldPlay, String vid, boolean matched) {
        // Cards that are not matched lose the whole overlay.
        if (!matched) {
            playingLayout.setVisibility(GONE);
        } else {
            playingLayout.setVisibility(VISIBLE);
            boolean isSameId = VideoPlayerHelper.getInstance().isSameVid(vid);
            boolean isPausedPlay = VideoPlayerHelper.getInstance().isPausedVid(vid);
            // The text appears only when play is requested, vid is the player's current video, and
            // it is not paused; a paused match keeps the overlay but hides the text.
            if (shouldPlay && isSameId && !isPausedPlay) {
                playingText.setVisibility(VISIBLE);
                if (playingListener != null) {
                    // The parent passes the matched slot as index, so the listener receives this
                    // card's slot number.
                    playingListener.onVideoPlaying(index);
                }
            } else {
                playingText.setVisibility(GONE);
            }
        }
    }

    public interface OnVideoPlayingListener {
        void onVideoPlaying(int position);
    }
}
