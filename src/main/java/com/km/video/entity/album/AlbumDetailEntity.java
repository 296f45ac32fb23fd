/*
 * One row in an album's intro, author or related list; all counts are strings.
 */
package com.km.video.entity.album;

/**
 * 专辑简介/作者/相关专辑 列表item
 */
public class AlbumDetailEntity {

    public String id;
    public String title;
    public String desc;
    public String name;//作者名称
    public String pic;
    public String levelIcon;//作者等级图标
    public String follow_total;
    public String video_total;
    public String play_total;
    public String is_follow;//"1":已关注，"0"：未关注
    private int viewType;//7:简介  2:作者

    /**
     * Only "1" means followed; null or any other value reads as not followed.
     */
    public boolean isFollow() {
        return "1".equals(is_follow);
    }

    public int getViewType() {
        return viewType;
    }
}
