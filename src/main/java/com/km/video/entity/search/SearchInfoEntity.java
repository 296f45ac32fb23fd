/*
 * Holds the search page's update time and two lists, rankList of trending terms and hotList of hot
 * videos, each returned as the stored reference.
 */
package com.km.video.entity.search;

import java.io.Serializable;
import java.util.List;

public class SearchInfoEntity implements Serializable {

    private String updatetime;
    private List<HotWordEntity> rankList;
    private List<HotNewsEntity> hotList;

    public List<HotWordEntity> getRankList() {
        return rankList;
    }

    public List<HotNewsEntity> getHotList() {
        return hotList;
    }

    public String getUpdatetime() {
        return updatetime;
    }

}
