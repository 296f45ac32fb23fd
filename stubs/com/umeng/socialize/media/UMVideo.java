// Stand-in for Umeng share SDK's UMVideo (share service): a video link to share.
package com.umeng.socialize.media;

public class UMVideo {
    public final String url;
    public String title;
    public String description;
    public UMImage thumb;

    public UMVideo(String url) {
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
