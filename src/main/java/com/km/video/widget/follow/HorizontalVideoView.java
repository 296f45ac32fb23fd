/*
 * Shows up to five video cards in a horizontal strip, plus an optional "more" button, for a
 * followed topic or account. initViews inflates the layout once and collects the five fixed card
 * slots in display order. bindVideos fills slots from the list, hides the unused ones and sets
 * click handlers. A click opens the player or the topic/personal page, can report a watch and post
 * an UpdateItemEvent, and records a follow statistic chosen from the flag and type strings.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.follow.VideoEntity;
import com.km.video.eventbus.UpdateItemEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.analytics.EventTracker;
import com.km.video.api.FollowApi;
import com.km.video.helper.Navigator;
import com.km.video.statistic.FollowStats;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class HorizontalVideoView extends LinearLayout {

    /**
     * Kept so that the click handlers can navigate and read string resources.
     */
    private Context context;
    private HorizontalScrollView scrollView;
    private TextView moreButton;

    private RelativeLayout itemZero;
    private RelativeLayout itemOne;
    private RelativeLayout itemTwo;
    private RelativeLayout itemThree;
    private RelativeLayout itemFour;

    /**
     * Slots are stored in index order, and bindVideos pairs slot i with video i. The order of the
     * adds in initViews therefore decides which card shows which video.
     */
    private ArrayList<RelativeLayout> items;

    public HorizontalVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public HorizontalVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public HorizontalVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.ys_horizontal_video_view, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.ys_fav_hs);
        moreButton = (TextView) findViewById(R.id.ys_fav_video_more);

        itemZero = (RelativeLayout) view.findViewById(R.id.ys_fav_video_zero);
        itemOne = (RelativeLayout) view.findViewById(R.id.ys_fav_video_one);
        itemTwo = (RelativeLayout) view.findViewById(R.id.ys_fav_video_two);
        itemThree = (RelativeLayout) view.findViewById(R.id.ys_fav_video_three);
        itemFour = (RelativeLayout) view.findViewById(R.id.ys_fav_video_four);

        items = new ArrayList<>();
        items.add(itemZero);
        items.add(itemOne);
        items.add(itemTwo);
        items.add(itemThree);
        items.add(itemFour);
    }

    public void bindVideos(final String id, final String type, final String flag, ArrayList<VideoEntity> videos, final boolean isEventType, boolean hasMore) {
        // A null or empty list hides the scroll strip and leaves the slots and the more button as
        // they were.
        if (videos != null && videos.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            // Clears any horizontal scroll left over from an earlier bind.
            scrollView.scrollTo(0, 0);

            // Only five slots exist, so extra videos are dropped. For example, eight videos show
            // only the first five.
            if (videos.size() > 5)
                videos = new ArrayList<>(videos.subList(0, 5));

            // The loop runs over all five slots, not over the videos, so slots past the end of the
            // list are hidden. For example, three videos hide slots 3 and 4. A null entry hides
            // only its own slot.
            for (int index = 0; index < items.size(); index++) {
                RelativeLayout item = items.get(index);

                if (index < videos.size()) {
                    final VideoEntity video = videos.get(index);
                    if (video != null) {
                        item.setVisibility(View.VISIBLE);
                        ImageView logo = (ImageView) item.findViewById(R.id.ys_item_image_logo);
                        TextView duration = (TextView) item.findViewById(R.id.ys_item_image_duration);
                        TextView desc = (TextView) item.findViewById(R.id.ys_item_video_desc);

                        // A missing image URL falls back to the default placeholder. The same
                        // resource is also passed to the loader when a URL is present.
                        if (!TextUtils.isEmpty(video.getImage()))
                            GlideLoader.loadImage(KmApplicationLike.mContext, logo, Uri.parse(video.getImage()), R.mipmap.ys_fav_video_default);
                        else
                            logo.setImageResource(R.mipmap.ys_fav_video_default);
                        duration.setText(video.getDuration());
                        desc.setText(video.getName());

                        // Each bind sets a new listener on the slot, replacing the old one. The
                        // listener captures this bind's id, type, flag and video.
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.openPlayerWithImageAndLink(context, video.getId(), video.getImage(), video.getPlaylink());
                                // isEventType controls only the watch report and the
                                // UpdateItemEvent post. Navigation and the statistics calls run
                                // either way.
                                if (isEventType) {
                                    FollowApi.reportWatch(id, type);
                                    EventBus.getDefault().post(new UpdateItemEvent());
                                }
                                openFollowAlternate(flag, type);
                                // The click action string is a format resource filled with a fixed
                                // label, and it is sent with the video's id.
                                EventTracker.playEvent().setEvent(String.format(context.getString(R.string.km_statistic_main_fav_rec_action_click), "进入详情页")).setVid(video.getId()).send();
                            }
                        });
                    } else {
                        item.setVisibility(View.GONE);
                    }
                } else {
                    item.setVisibility(View.GONE);
                }
            }

            // The more button is shown and given a listener only when hasMore is true; otherwise
            // it is hidden. The same isEventType rule applies to its click.
            if (hasMore) {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openTopicOrPersonalPage(context, id, type, "");
                        if (isEventType) {
                            FollowApi.reportWatch(id, type);
                            EventBus.getDefault().post(new UpdateItemEvent());
                        }
                        openFollowTarget(flag, type);
                    }
                });
            } else {
                moreButton.setVisibility(View.GONE);
            }
        } else {
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the statistic for a tap on the more button. Flag "1" selects the follow events, and
     * any other value, including null, selects the unfollow events. Type "pub_account" selects the
     * public-account event, and anything else selects the topic event. For example, flag "0" with
     * type "topic" calls trackUnfollowTopicNameClick.
     */
    public void openFollowTarget(String flag, String type) {
        if ("1".equals(flag)) {
            if ("pub_account".equals(type)) {
                FollowStats.trackFollowPubAccountNameClick(KmApplicationLike.mContext);
            } else {
                FollowStats.trackFollowTopicNameClick(KmApplicationLike.mContext);
            }
        } else {
            if ("pub_account".equals(type)) {
                FollowStats.trackUnfollowPubAccountNameClick(KmApplicationLike.mContext);
            } else {
                FollowStats.trackUnfollowTopicNameClick(KmApplicationLike.mContext);
            }
        }
    }

    /**
     * Uses the same flag/type choice as openFollowTarget, but for the content-click events sent
     * when a video card is tapped.
     */
    public void openFollowAlternate(String flag, String type) {
        if ("1".equals(flag)) {
            if ("pub_account".equals(type)) {
                FollowStats.trackFollowPubAccountContentClick(KmApplicationLike.mContext);
            } else {
                FollowStats.trackFollowTopicContentClick(KmApplicationLike.mContext);
            }
        } else {
            if ("pub_account".equals(type)) {
                FollowStats.trackUnfollowPubAccountContentClick(KmApplicationLike.mContext);
            } else {
                FollowStats.trackUnfollowTopicContentClick(KmApplicationLike.mContext);
            }
        }
    }
}
