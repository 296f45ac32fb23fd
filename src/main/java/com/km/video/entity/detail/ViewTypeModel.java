/*
 * Pairs a row view type constant with an optional payload object, so one list can hold brief,
 * recommendation and ad rows of different kinds.
 */
package com.km.video.entity.detail;

public class ViewTypeModel {

    public static final int BRIEF = 0;//简介
    public static final int REC = 1;//推荐列表
    public static final int AD_HALF = 5;//半屏广告
    public static final int AD_LARGE = 6;//大推广告

    public int viewType;
    public Object mObj;

    public ViewTypeModel(int type) {
        this.viewType = type;
    }

    public ViewTypeModel(int type, Object obj) {
        this.viewType = type;
        this.mObj = obj;
    }
}
