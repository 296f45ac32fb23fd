/*
 * Album list for a personal page: a status where "200" means success, plus total count, page count
 * and album rows.
 */
package com.km.video.entity.album;

import java.util.List;

/**
 * 个人主页 专辑列表
 */
public class PersonalAlbumEntity {

    public String status;
    public InfoEntity info;

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public static class InfoEntity {
        public int total_num;
        public int total_page;
        public List<AlbumDetailEntity> album_list;
    }
}
