/*
 * Item in the newest block that maps its style string to a numeric view type and its tips code to
 * a mipmap badge id.
 */
package com.km.video.entity.worth;

import com.km.video.R;

public class NewestEntity {
    public String pic;
    public String title;
    public String style;
    public String id;
    public String event;
    public String video_total;
    public String behavior;
    public String tips;

    public int getViewType() {
        // Defaults to 3, so "worth_album", null and unknown styles all give 3; "worth_topic" gives
        // 14 and "worth_author" gives 2.
        int viewType = 3;
        if (!"worth_album".equals(style)) {
            if ("worth_special".equals(style)) {
                viewType = 13;
            } else if ("worth_topic".equals(style)){
                viewType = 14;
            }else if("worth_author".equals(style)){
                viewType=2;
            }
        }
        return viewType;
    }

    public int getTipsId() {
        // -1 means no badge.
        int id = -1;
        if ("1".equals(tips)) {
            id = R.mipmap.ys_mark_new;
        } else if ("2".equals(tips)) {
            id = R.mipmap.ys_mark_hot;
        }
        return id;
    }
}
