/*
 * Ad data passed to the player, with public mutable fields that callers set directly, made
 * Parcelable so it can travel in Intents and Bundles. Parcel reads are positional, so
 * writeToParcel and the protected constructor must keep identical field order and types. Adding a
 * field means adding it at the same point in both.
 */
package com.km.video.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 播放器广告实体
 */
public class AdPlayerEntity implements android.os.Parcelable {
    /**
     * 唯一标识
     */
    public int unique;
    public boolean isDownload;
    /**
     * 标题
     */
    public String title;
    /**
     * 描述
     */
    public String desc;
    /**
     * 图标地址
     */
    public String iconUrl;
    /**
     * 视频链接
     */
    public String url;
    /**
     * 封面
     */
    public String imageUrl;
    /**
     * 落地页链接
     */
    public String landingUrl;
    public String adTab;
    /**
     * 广告风格
     */
    public String adStyle;
    /**
     * 广告内容提供商
     */
    public String advertiser;
    /**
     * 视频开始播放链接
     */
    public List<String> startUrls;
    /**
     * 视频结束播放链接
     */
    public List<String> overUrls;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.unique);
        // The boolean is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.iconUrl);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeString(this.landingUrl);
        dest.writeString(this.adTab);
        dest.writeString(this.adStyle);
        dest.writeString(this.advertiser);
        // A null list is written as a marker and comes back as null, not empty.
        dest.writeStringList(this.startUrls);
        dest.writeStringList(this.overUrls);
    }

    public AdPlayerEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch shifts every later field.
     */
    protected AdPlayerEntity(Parcel in) {
        this.unique = in.readInt();
        this.isDownload = in.readByte() != 0;
        this.title = in.readString();
        this.desc = in.readString();
        this.iconUrl = in.readString();
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.landingUrl = in.readString();
        this.adTab = in.readString();
        this.adStyle = in.readString();
        this.advertiser = in.readString();
        this.startUrls = in.createStringArrayList();
        this.overUrls = in.createStringArrayList();
    }

    /**
     * Used by the platform to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AdPlayerEntity> CREATOR = new Parcelable.Creator<AdPlayerEntity>() {
        @Override
        public AdPlayerEntity createFromParcel(Parcel source) {
            return new AdPlayerEntity(source);
        }

        @Override
        public AdPlayerEntity[] newArray(int size) {
            return new AdPlayerEntity[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, including both URL lists.
        return "AdPlayerEntity{" + "unique=" + unique + ", isDownload="
                + isDownload + ", title='" + title + '\'' + ", desc='" + desc
                + '\'' + ", iconUrl='" + iconUrl + '\'' + ", url='" + url
                + '\'' + ", imageUrl='" + imageUrl + '\'' + ", landingUrl='"
                + landingUrl + '\'' + ", adTab='" + adTab + '\''
                + ", adStyle='" + adStyle + '\'' + ", advertiser='" + advertiser
                + '\'' + ", startUrls=" + startUrls + ", overUrls=" + overUrls
                + '}';
    }
}
