/*
 * Binds the header of a special-topic item: a fire icon, a release-time line, a tag badge, a
 * shortened title and a total. bind reads the MainEntity fields and sets each view, and bindTag
 * maps media_tag to one of three badge backgrounds. A click on the title area opens the page for
 * media_id with the "special_detail" type and records a title-click statistic under the trackTag
 * passed to bind. Unlike the album holders it extends nothing, and it gets its Activity only
 * through setActivity. The listener reads that field at click time, so setActivity may run after
 * bind but must run before a click.
 */
package com.km.video.headline;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.MainEntity;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.helper.TimeFormatter;
import com.km.video.statistic.SpecialStats;
import com.km.video.utils.StringUtils;

public class SpecialTopicHolder2 {

    private TextView titleView, showTimeView, totalView, tagView;
    private ImageView fireIcon;
    private RelativeLayout titleHolder;

    /**
     * Values of media_tag that bindTag recognises; any other value hides the badge.
     */
    private static final String TYPE_HOT = "reying";
    private static final String TYPE_PREDICT = "yugao";
    private static final String TYPE_POPULAR = "renqi";
    public SpecialTopicHolder2(View rootView) {
        titleHolder = (RelativeLayout) rootView.findViewById(R.id.special_topic_title_holder);
        titleView = (TextView) rootView.findViewById(R.id.special_topic_title);
        fireIcon = (ImageView) rootView.findViewById(R.id.special_topic_fire);
        showTimeView = (TextView) rootView.findViewById(R.id.special_topic_show_time);
        tagView = (TextView) rootView.findViewById(R.id.special_topic_tag);
        totalView = (TextView) rootView.findViewById(R.id.special_topic_ammount);
    }

    public void bind(final MainEntity entity, final String trackTag) {
        if (entity != null) {
            String corner_mark = entity.corner_mark;
            // Only a corner_mark exactly equal to "hot" shows the fire icon; null, empty or other
            // values hide it.
            if (!TextUtils.isEmpty(corner_mark) && "hot".equals(corner_mark)) {
                fireIcon.setVisibility(View.VISIBLE);
            } else {
                fireIcon.setVisibility(View.GONE);
            }

            // A non-empty show_time is formatted from getShow_time() through TimeFormatter and
            // followed by "上映"; an empty one clears the text so a reused view shows no stale date.
            if (!TextUtils.isEmpty(entity.show_time)) {
                String showTime = TimeFormatter.formatDateFromMillis(entity.getShow_time());
                showTimeView.setText(showTime + "上映");
            } else {
                showTimeView.setText("");
            }
            bindTag(entity.media_tag);
            // The title goes through StringUtils.truncate with a limit of 7 before display.
            titleView.setText(StringUtils.truncate(entity.media_title, 7));
            totalView.setText(entity.total);

            titleHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.isClickAllowed()) {
                        // Uses the activity field as it is when the click fires, so it must be set
                        // by then.
                        Navigator.openTopicOrPersonalPage(
                                activity,
                                entity.media_id,
                                "special_detail",
                                "");
                        SpecialStats.trackSpecialDetailTitleClick(KmApplicationLike.mContext,
                                trackTag,
                                entity.media_title);
                    }
                }
            });
        }
    }

    private Activity activity;
    public void setActivity(Activity fragmentActivity) {
        activity = fragmentActivity;
    }

    /**
     * Empty types hide the badge. The three known types pick a badge background, and anything else
     * leaves tagRes at 0 and also hides it. For example, "yugao" shows the predict badge, while
     * "abc" hides the tag view.
     */
    private void bindTag(String type) {
        if (StringUtils.isEmptySequence(type)) {
            tagView.setVisibility(View.GONE);
        } else {
            int tagRes = 0;
            switch (type) {
                case TYPE_HOT:
                    tagRes = R.mipmap.ys_special_topic_hot;
                    break;
                case TYPE_PREDICT:
                    tagRes = R.mipmap.ys_special_topic_predict;
                    break;
                case TYPE_POPULAR:
                    tagRes = R.mipmap.ys_special_topic_popular;
                    break;
                default:
                    tagRes = 0;
                    break;
            }
            // Zero stands for no badge, which works because Android never gives a valid resource
            // the id 0.
            if (tagRes == 0) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setBackgroundResource(tagRes);
            }
        }
    }
}
