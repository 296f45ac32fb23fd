/*
 * One search suggestion, holding only its title.
 */
package com.km.video.entity.search;

/**
 * 搜索联想词
 */
public class SAssociateItemEntity {

    private String title;

    public String getTitle() {
        return title;
    }
}
