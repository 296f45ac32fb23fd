/*
 * Serializable holder of album fields, all strings, including tag and category names with their
 * ids and two picture fields.
 */
package com.km.video.entity.upload;

import java.io.Serializable;

public class AlbumResponseEntity implements Serializable {
    public String rank;
    public String title;
    public String tag;
    public String tag_id;
    public String category;
    public String category_id;
    public String pic;
    public String showPic;
    public String desc;
}
