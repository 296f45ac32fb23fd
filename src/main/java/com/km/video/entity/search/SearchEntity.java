/*
 * Wraps the search page's hot-data response as a status, a notice and a SearchInfoEntity that
 * holds the ranking and hot lists.
 */
package com.km.video.entity.search;

import java.io.Serializable;

/**
 * 搜索页热门数据实体
 */
public class SearchEntity implements Serializable {

    private String status;
    private String notice;
    private SearchInfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public SearchInfoEntity getInfo() {
        return info;
    }

}
