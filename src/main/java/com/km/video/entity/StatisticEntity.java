/*
 * Public-field holder with three strings: extra, vid and server_info.
 */
package com.km.video.entity;

public class StatisticEntity {

    public String extra;
    public String vid;
    public String server_info;
}
