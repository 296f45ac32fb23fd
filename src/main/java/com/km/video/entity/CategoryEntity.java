/*
 * Serializable category record of string fields; from and traceId default to empty strings, while
 * every other field stays null until assigned.
 */
package com.km.video.entity;

import java.io.Serializable;

/**
 * 分类实体
 */
public class CategoryEntity implements Serializable {

    public String id;
    public String cid; //等同id
    public String name;
    public String server_info;  //统计用
    public String type;         //filter、api

    public String extra;
    public String filter;       //筛选数据
    public String cate;

    public String h5_link;

    public String is_new;   //0-不是 1-是

    public String from = ""; //来源类型
    public String traceId = ""; //统计跟踪id
}
