// Stand-in for Umeng share SDK's UMWeb (share service): a web page to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public String imageUrl;

    public UMWeb(String url) {
        super(url);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
