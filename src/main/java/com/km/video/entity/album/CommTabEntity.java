/*
 * A tab used for album detail tabs and for filters, with an optional list of second-level options.
 * Both types are Serializable, so a tab and its options can be passed whole.
 */
package com.km.video.entity.album;

import java.io.Serializable;
import java.util.List;

/**
 * 通用tab：专辑详情页tab（type: detail 简介 / video 视频 / album 相关专辑）及筛选tab
 */
public class CommTabEntity implements Serializable {

    public String id;
    public String type;
    public String title;
    public String total;
    public List<SecTabEntity> list;//二级筛选项

    public String getTitle() {
        return title;
    }

    /**
     * One second-level option, with its own count and page as strings.
     */
    public static class SecTabEntity implements Serializable {
        public String id;
        public String title;
        public String total;
        public String page;
    }
}
