/*
 * List of video categories or tags, each an id and a title. getList returns the stored list
 * itself, or null if there is none.
 */
package com.km.video.entity.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分类/标签列表
 */
public class TagTypeEntity {

    private ArrayList<TagTypeBean> list;

    public List<TagTypeBean> getList() {
        return list;
    }

    public static class TagTypeBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
