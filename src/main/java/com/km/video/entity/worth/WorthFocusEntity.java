/*
 * Focus banner item; every field except title and pic starts as the empty string, so an unset
 * field reads as "" rather than null.
 */
package com.km.video.entity.worth;

import java.io.Serializable;

public class WorthFocusEntity implements Serializable {
    public String title;
    public String pic;
    public String id = "";
    public String type = "";
    public String type_name = "";
    public String headline_pic = "";
    public String h5_link = "";
    public String behavior = "";
    public String event = "";
    public String from = "";
    public String traceId = "";//埋点安智
}
