/*
 * Serializable item whose id, type, icon, title and description have getters only; follow is the
 * one field with a setter, so it is the only one that can change after creation.
 */
package com.km.video.entity;

import java.io.Serializable;

/**
 * 独播专区，大家都在搜
 */
public class HotEntity implements Serializable {
    private String id;
    private String type;
    private String icon;
    private String title;
    private String desc;
    private String follow;  //是否增加关注入口

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getFollow() {
        return follow;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * True only for the string "1"; null or any other value reads as no follow entry.
     */
    public boolean isFollow() {
        return "1".equals(follow);
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    /**
     * Quotes each of the six fields; a null field prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "HotEntity{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", follow='" + follow + '\'' +
                '}';
    }
}
