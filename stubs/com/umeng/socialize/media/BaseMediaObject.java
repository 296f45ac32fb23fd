// Stand-in for Umeng share SDK's BaseMediaObject (share service): the link, title, description and thumb of a shared medium.
package com.umeng.socialize.media;

public class BaseMediaObject {
    public final String url;
    public String title;
    public String description;
    public UMImage thumb;

    public BaseMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
