/*
 * Serializable channel-navigation header: title, follow state, linked topics, counts, descriptive
 * strings and a list of nav tabs. is_follow is an int with three states, while is_original is a
 * string flag, so the two are tested differently.
 */
package com.km.video.entity;

import com.km.video.entity.special.TabEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道导航
 */
public class NavEntity implements Serializable {

    public String title;
    public int is_follow;   //0：不关注，1：已关注，-1：关注无效不能点击
    public List<TopicEntity> linkTopic; //专题
    public String share_url;
    public int vid;
    public int videos;
    public int fans;
    public String intro;
    public String logo;
    public String is_original; //是否网大原创 0非 1是
    public String update_time;
    public String actor;
    public String type;
    public String area;
    public String upshow;
    public String downshow;
    public String sales;
    public String corner_mark; //视频角标  hd-高清  di-电影  si-独家
    public String point; //点赞数
    public String levelIcon;//全球热门视频标签
    public ArrayList<TabEntity> nav_list;

    /**
     * Returns a boolean despite the get prefix. It is true only for 1, so both 0 and -1 give
     * false; isFollowInvalid tells those two apart.
     */
    public boolean getIs_follow() {
        return is_follow == 1;
    }

    public boolean isFollowInvalid() {
        return is_follow == -1;
    }

    /**
     * True only for the string "1"; null gives false.
     */
    public boolean isOriginal() {
        return "1".equals(is_original);
    }

    /**
     * Prints every field except levelIcon. linkTopic and nav_list use their elements' own
     * toString, which for TopicEntity is Object's default.
     */
    @Override
    public String toString() {
        return "NavEntity{" +
                "title='" + title + '\'' +
                ", is_follow=" + is_follow +
                ", linkTopic=" + linkTopic +
                ", share_url='" + share_url + '\'' +
                ", vid=" + vid +
                ", videos=" + videos +
                ", fans=" + fans +
                ", intro='" + intro + '\'' +
                ", logo='" + logo + '\'' +
                ", is_original=" + is_original +
                ", update_time='" + update_time + '\'' +
                ", actor='" + actor + '\'' +
                ", type='" + type + '\'' +
                ", area='" + area + '\'' +
                ", upshow='" + upshow + '\'' +
                ", downshow='" + downshow + '\'' +
                ", sales='" + sales + '\'' +
                ", corner_mark='" + corner_mark + '\'' +
                ", point='" + point + '\'' +
                ", nav_list=" + nav_list +
                '}';
    }

}
