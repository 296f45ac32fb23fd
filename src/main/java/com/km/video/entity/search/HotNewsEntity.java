/*
 * Holds one hot-video entry of the search page, with its tag, title, media, id, rank, web and ad
 * flags and link all kept as strings.
 */
package com.km.video.entity.search;

import java.io.Serializable;

/**
 * 热门视频
 */
public class HotNewsEntity implements Serializable {

    /**
     * No code here assigns these fields; they stay null unless deserialization fills them.
     */
    private String tag;
    private String title;
    private String media;
    private String id;
    private String order_num;
    private String is_web;
    private String url;
    private String is_ad;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getMedia() {
        return media;
    }

    public String getId() {
        return id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getIs_web() {
        return is_web;
    }

    public String getUrl() {
        return url;
    }

    public String getIs_ad() {
        return is_ad;
    }

}
