/*
 * A horizontal strip of at most five video cards taken from the layout, plus a "more" link.
 * bindVideos binds list entries to the cards in order, hides the unused ones and restores the
 * scroll offset saved in parent.specialPos. updatePlaying marks exactly one card as matched. A
 * card that reports it is playing calls back into onVideoPlaying, which scrolls the strip to it.
 * Scrolls are posted to a Handler, so they run after the current pass instead of immediately.
 */
package com.km.video.widget.special;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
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
import com.km.video.callback.PageListener;
import com.km.video.entity.MainEntity;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialVideoView extends LinearLayout implements SpecialVideoItemView.OnVideoPlayingListener {

    private Context context;
    private HorizontalScrollView scrollView;
    private TextView moreText;
    private SpecialVideoItemView zeroItem;
    private SpecialVideoItemView oneItem;
    private SpecialVideoItemView twoItem;
    private SpecialVideoItemView threeItem;
    private SpecialVideoItemView fourItem;
    /**
     * Order fixes the slot numbers 0 to 4 that bind and updatePlaying use as card positions.
     */
    private ArrayList<SpecialVideoItemView> itemViews;
    private PageListener listener;

    public SpecialVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SpecialVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SpecialVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The listener reaches the cards only in bindVideos, so it must be set before binding.
     */
    public void setHorizontalSpecialVideoListener(PageListener listener) {
        this.listener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpecialVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.ys_view_special_video, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.ys_fav_hs);
        moreText = (TextView) findViewById(R.id.ys_fav_video_more);
        zeroItem = (SpecialVideoItemView) rootView.findViewById(R.id.ys_fav_video_zero);
        oneItem = (SpecialVideoItemView) rootView.findViewById(R.id.ys_fav_video_one);
        twoItem = (SpecialVideoItemView) rootView.findViewById(R.id.ys_fav_video_two);
        threeItem = (SpecialVideoItemView) rootView.findViewById(R.id.ys_fav_video_three);
        fourItem = (SpecialVideoItemView) rootView.findViewById(R.id.ys_fav_video_four);
        itemViews = new ArrayList<>();
        itemViews.add(zeroItem);
        itemViews.add(oneItem);
        itemViews.add(twoItem);
        itemViews.add(threeItem);
        itemViews.add(fourItem);
    }

    public void bindVideos(List<MainEntity> list, boolean hasMore, final int index,
                           final String detailId, final MainEntity parent, final String tagName) {
        if (list == null || list.size() <= 0) {
            scrollView.setVisibility(GONE);
        } else {
            scrollView.setVisibility(VISIBLE);
            // A specialPos of -1 means no saved offset, so the strip starts at the first card.
            if (parent.specialPos == -1) {
                scrollToPosition(0);
            } else {
                scrollToPosition(parent.specialPos);
            }

            // only five item views are available
            if (list.size() > 5) {
                // The list is cut to at most five entries; for example, eight entries bind the
                // first five and drop the rest.
                list = list.subList(0, 5);
            }
            for (int i = 0; i < itemViews.size(); i++) {
                SpecialVideoItemView view = itemViews.get(i);
                // Both listeners are set again on every bind, so cards always report to this
                // view's current listener.
                view.setSpecialVideoListener(listener);
                view.setVideoPlayingListener(this);
                if (i < list.size()) {
                    view.bind(list.get(i), index, i, parent);
                } else {
                    // Spare cards stay hidden until a later bind passes them data, which makes
                    // them visible again.
                    view.setVisibility(GONE);
                }
            }
            if (hasMore) {
                moreText.setVisibility(VISIBLE);
                moreText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Throttled, so rapid repeat taps don't open the page more than once.
                        if (ClickThrottle.isClickAllowed()) {
                            Navigator.openTopicOrPersonalPage(context, detailId, "special_detail", "");
                            SpecialStats.trackSpecialDetailMoreClick(KmApplicationLike.mContext, tagName, parent.media_title);
                        }
                    }
                });
            } else {
                moreText.setVisibility(GONE);
            }
        }
    }

    public void updatePlaying(int index, boolean shouldPlay, String vid) {
        // An index of 5 or more changes nothing. Any smaller index, including -1, updates every
        // card; -1 matches none and so hides every overlay.
        if (index < itemViews.size()) {
            for (int i = 0; i < itemViews.size(); i++) {
                SpecialVideoItemView view = itemViews.get(i);
                boolean matched = false;
                if (index == i) {
                    matched = true;
                }
                view.updatePlaying(index, shouldPlay, vid, matched);
            }
        }
    }

    public void scrollToPosition(final int position) {
        // The handler is bound to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Offset grows 162 dp per position; for example, position 3 scrolls to 486 dp
                // converted to pixels.
                scrollView.scrollTo(ScreenUtils.dpToPx(context, 162 * position), 0);
            }
        });
    }

    @Override
    public void onVideoPlaying(int position) {
        // Brings the card that started playing into view.
        scrollToPosition(position);
    }


}
