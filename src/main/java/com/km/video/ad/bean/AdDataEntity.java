/*
 * Serializable holder for the content of one ad: image address, title, description, image group, a
 * download flag and a numeric id, plus a click handler. The click handler is transient, so
 * serialization skips it and a deserialized copy has none. All fields are plain getters and
 * setters with no checks, so any value, null included, is stored as given.
 */
package com.km.video.ad.bean;

import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * 广告展示数据（由广告view填充后回调给外部）
 */
public class AdDataEntity implements Serializable {
    /**
     * 图片地址
     */
    private String url;
    /**
     * 标题
     */
    private String title;
    /**
     * 描述
     */
    private String desc;
    /**
     * 唯一标识
     */
    private int unique;
    /**
     * 是否显示下载
     */
    private boolean showDownload;
    /**
     * 组图
     */
    private List<String> images;
    /**
     * 点击事件，不参与序列化
     */
    private transient View.OnClickListener onClickListener;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getUnique() {
        return unique;
    }

    public void setUnique(int unique) {
        this.unique = unique;
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * The listener is not serialized, so a copy that was serialized and read back must have it set
     * again.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
