/*
 * Top-level album detail response: a status string and an info block with head, tabs, intro and
 * related lists, and the page total as text. Any status other than "200" or "404" makes both
 * checks false.
 */
package com.km.video.entity.album;

import java.util.List;

/**
 * 专辑详情（头部、简介、相关专辑）最外层数据结构
 */
public class AlbumData {

    public String status;
    public InfoEntity info;

    public boolean isSuccess() {
        return "200".equals(status);//数据获取成功
    }

    public boolean isNoData() {
        return "404".equals(status);//没有数据
    }

    public static class InfoEntity {
        public CommHeadEntity head;//专辑头部信息
        public List<CommTabEntity> tab_list;//专辑tab
        public List<AlbumDetailEntity> detail;//专辑简介列表
        public List<AlbumDetailEntity> related;//相关专辑列表
        public String page_total;//总页数
    }
}
