/*
 * Wraps a search suggestion response as a status string, a notice and an info block whose list
 * holds the suggested items; each getter returns the stored reference, which may be null.
 */
package com.km.video.entity.search;

import java.util.List;

/**
 * 搜索联想词数据集
 */
public class SearchAssociateEntity {

    private String status;
    private String notice;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public static class InfoEntity {
        private List<SAssociateItemEntity> list;

        public List<SAssociateItemEntity> getList() {
            return list;
        }
    }
}
