/*
 * Shows a horizontal strip of up to five video tiles and an optional "more" link. initViews
 * collects the five FavVideoItemView slots from the layout into items in order. bindVideos maps
 * the first five videos onto those slots by index, hides the rest and wires the more link. The
 * more link reports through the name-click trackers in this class's openVideoTarget, while each
 * tile uses its own content-click trackers.
 */
package com.km.video.widget.follow;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.follow.VideoEntity;
import com.km.video.helper.Navigator;
import com.km.video.statistic.FollowStats;

import java.util.ArrayList;

public class FavVideoView extends LinearLayout {

    private FavVideoItemView zeroItem;
    private FavVideoItemView oneItem;
    private FavVideoItemView twoItem;
    private FavVideoItemView threeItem;
    private FavVideoItemView fourItem;

    private TextView moreText;
    private HorizontalScrollView scrollView;

    /**
     * Slots in layout order, zero to four; slot i shows videos.get(i).
     */
    private ArrayList<FavVideoItemView> items;

    private Context context;

    public FavVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FavVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FavVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FavVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.ys_custom_horizontal_video_view, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.ys_fav_hs);
        moreText = (TextView) findViewById(R.id.ys_fav_video_more);
        // The layout must hold FavVideoItemView elements at these ids for the casts to succeed.
        zeroItem = (FavVideoItemView) root.findViewById(R.id.ys_fav_video_zero);
        oneItem = (FavVideoItemView) root.findViewById(R.id.ys_fav_video_one);
        twoItem = (FavVideoItemView) root.findViewById(R.id.ys_fav_video_two);
        threeItem = (FavVideoItemView) root.findViewById(R.id.ys_fav_video_three);
        fourItem = (FavVideoItemView) root.findViewById(R.id.ys_fav_video_four);
        items = new ArrayList<>();
        items.add(zeroItem);
        items.add(oneItem);
        items.add(twoItem);
        items.add(threeItem);
        items.add(fourItem);
    }

    public void bindVideos(final String source, final String accountType, final String category, ArrayList<VideoEntity> videos, boolean hasMore) {
        // A null or empty list hides the scroll view and leaves moreText untouched.
        if (null != videos && videos.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            // Each bind returns the strip to its left edge.
            scrollView.scrollTo(0, 0);
            if (videos.size() > 5) {
                // More than five videos are cut to the first five in a new list, so the caller's
                // list is unchanged.
                videos = new ArrayList<>(videos.subList(0, 5));
            }
            int size = items.size();
            for (int i = 0; i < size; i++) {
                FavVideoItemView itemView = items.get(i);
                // With three videos, slots 0 to 2 are bound and slots 3 and 4 are set GONE. A
                // later bind with more videos shows them again, because bindVideo sets them
                // visible.
                if (i < videos.size()) {
                    itemView.bindVideo(source, accountType, category, videos.get(i));
                } else {
                    itemView.setVisibility(View.GONE);
                }
            }
            if (hasMore) {
                moreText.setVisibility(View.VISIBLE);
                moreText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes source, accountType and an empty string to the navigator.
                        Navigator.openTopicOrPersonalPage(context,source,accountType,"");
                        openVideoTarget(category,accountType);
                        String statisticEvent = String.format(context.getString(R.string.km_statistic_main_fav_rec_action_click), "更多");
                        // A tile sends a play event, but the more link sends a click event with
                        // its own label.
                        EventTracker.clickEvent().setEvent(statisticEvent).send();
                    }
                });
            } else {
                moreText.setVisibility(View.GONE);
            }
        } else {
            scrollView.setVisibility(View.GONE);
        }
    }

    public void openVideoTarget(String category,String accountType){
        // Same branching as FavVideoItemView.openVideoTarget, but with the name-click trackers:
        // category "1" chooses the followed ones, and "pub_account" chooses the public-account
        // one.
        if("1".equals(category)){
            if("pub_account".equals(accountType)){
                FollowStats.trackFollowPubAccountNameClick(KmApplicationLike.mContext);
            }else{
                FollowStats.trackFollowTopicNameClick(KmApplicationLike.mContext);
            }
        }else{
            if ("pub_account".equals(accountType)) {
                FollowStats.trackUnfollowPubAccountNameClick(KmApplicationLike.mContext);
            } else {
                FollowStats.trackUnfollowTopicNameClick(KmApplicationLike.mContext);
            }
        }
    }
}
