/*
 * One row of local search history: id, query text and search time. Only content has a getter; id
 * and time can be set but are not read back here.
 */
package com.km.video.entity.search;

/**
 * 本地搜索记录（search_record表的一行）
 */
public class SearchRecordInfoEntity {

    private long id;
    private String content;
    private long searchTime;

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
