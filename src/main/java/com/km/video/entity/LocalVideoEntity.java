/*
 * Plain holder for a local video's path, title, logo and duration.
 */
package com.km.video.entity;

public class LocalVideoEntity {
    public String path;
    public String title;
    public String logo;
    public long duration;
}
