/*
 * Header data for an album detail page; its counts and flags are strings.
 */
package com.km.video.entity.album;

/**
 * 专辑详情头部信息
 */
public class CommHeadEntity {

    public String id;
    public String title;
    public String pic;
    public String headline_name;//作者名称
    public String headline_pic;//作者头像
    public String levelIcon;
    public String category;
    public String update_time;
    public String follow_total;
    public String play_total;
    public String share_url;
    public String is_follow;//"1":已关注，"0"：未关注
    public String is_share;//"1":可分享

    /**
     * Both flags are true only for exactly "1"; null, "0" or anything else gives false.
     */
    public boolean isFollow() {
        return "1".equals(is_follow);
    }

    public boolean isShare() {
        return "1".equals(is_share);
    }
}
