/*
 * Newest block with a per-row layout style, a list of NewestEntity items, a title and fields for
 * jumping to another page.
 */
package com.km.video.entity.worth;

import java.util.List;

public class WorthNewestEntity {
    public String style;//w_type_type_1--一行2个，w_type_type_2--一行3个  w_type_type_3--一行4个
    public List<NewestEntity> list;
    public String title;
    public String more_type;//使用title
    public String type;//跳转页面的type
    public String tid;
}
