/*
 * Serializable profile of a person or organisation with name, logo, intro, counts, a follow flag
 * and an original flag. Only name, fans and is_follow have setters, so they are the only fields
 * that can change after creation.
 */
package com.km.video.entity;

import java.io.Serializable;

public class PersonalEntity implements Serializable {

    private String name;
    private String logo;
    private String intro;
    private String fans;
    private String videos;
    private String is_follow;
    // 类型 个人1、机构2、品牌3、网络媒体4、影视公司5、其他6
    private String type;
    private String is_original;//网剧专区：0-否，1-是原创


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }


    public String getIntro() {
        return intro;
    }


    public String getFans() {
        return fans;
    }

    public String getIs_follow() {
        return is_follow;
    }

    /**
     * Both flags are strings compared with "1"; null or anything else gives false.
     */
    public boolean isFollow() {
        return "1".equals(is_follow);
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    /**
     * fans is a string, so any change to the count must be formatted by the caller.
     */
    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getVideos() {
        return videos;
    }

    public String getType() {
        return type;
    }

    public String getIs_original() {
        return is_original;
    }

    public boolean isOriginal() {
        return "1".equals(is_original);
    }

    /**
     * Labels name as title and leaves out type and is_original.
     */
    @Override
    public String toString() {
        return "PersonalEntity{" +
                "title='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", intro='" + intro + '\'' +
                ", fans='" + fans + '\'' +
                ", videos='" + videos + '\'' +
                ", is_follow='" + is_follow + '\'' +
                '}';
    }
}
