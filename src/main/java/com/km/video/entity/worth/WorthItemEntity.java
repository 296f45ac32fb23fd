/*
 * List item for the worth page, carrying content fields and client-side selection and position
 * state, and mapping style to a view type and the tips code to a badge resource.
 */
package com.km.video.entity.worth;

import com.km.video.R;

import java.io.Serializable;

public class WorthItemEntity implements Serializable {
    public String id;
    public String title;
    public String pic;
    public String style;
    public String video_total;
    public String type;
    public String desc;
    public String area;
    public String play_total;
    public String date;
    public String actor;
    public String category;

    public boolean isSelected;//是否被选中
    public int tab_position;//左侧标签的首次出现位置
    public int list_index;//值是在右侧妙搜列表定义时候添加用来最新更新栏定位的
    public String behavior;
    public String tips;//角标；1.新 2.热 0.不显示；默认为空

    public String tid;//查询妙搜列表--标题属性-地区
    public String parent_title;//分区列表--筛选条件
    public String more_type;//查询妙搜列表--地区
    public String point;//安智星评


    public int getViewType() {
        int viewType = -1;
        if ("worth_title".equals(style)) {
            viewType = 1;
        } else if ("worth_album".equals(style)) {
            viewType = 3;
        } else if ("worth_special".equals(style)) {
            viewType = 13;
        } else if ("worth_topic".equals(style)) {
            viewType = 14;
        } else if ("worth_author".equals(style)) {
            viewType = 2;
        } else if ("worth_long".equals(style)) {
            viewType = 4;
        } else if ("worth_line".equals(style)) {
            viewType = 5;
        } else if ("worth_tips".equals(style)) {
            viewType = 6;
        }
        return viewType;
    }

    public int getTipsId() {
        // Returns -1 when tips is null, empty, "0" or any other value; only "1" and "2" map to
        // badge resources.
        int id = -1;
        if ("1".equals(tips)) {
            id = R.mipmap.ys_mark_new;
        } else if ("2".equals(tips)) {
            id = R.mipmap.ys_mark_hot;
        }
        return id;
    }
}
