/*
 * One serializable feedback message: content, time, sender flag, avatar and images.
 */
package com.km.video.entity;

import java.io.Serializable;
import java.util.List;

public class FeedbackEntity implements Serializable {

    /**
     * 反馈内容
     */
    public String content;
    /**
     * 发布时间
     */
    public String time;
    /**
     * 是否是用户自己发布的（0=客服，1=用户，默认0）
     */
    public int isUser;
    /**
     * 用户头像地址
     */
    public String avatar;
    /**
     * Images attached to this one message, separate from the images list on FeedbackData's info.
     */
    public List<String> images;

    public void setTime(String time) {
        this.time = time;
    }

    public void setIsUser(int isUser) {
        this.isUser = isUser;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * setText writes to content; no setter here is named after that field.
     */
    public void setText(String text) {
        this.content = text;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
