/*
 * A video under a topic or author, Parcelable so it can be passed in a Parcel. It holds seven
 * strings, written and read in one fixed order: id, image, name, duration, playlink, server_info,
 * extra. Its only constructor takes a Parcel. A null string is written as null and read back as
 * null.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题/作者 下的视频
 */
public class VideoEntity implements Parcelable {

    private String id;//视频id
    private String image;//封面
    private String name;//标题
    private String duration;
    private String playlink;//Base64编码的播放地址
    public String server_info;//统计字段
    public String extra;//统计字段

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlaylink() {
        return playlink;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected VideoEntity(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.duration = in.readString();
        this.playlink = in.readString();
        this.server_info = in.readString();
        this.extra = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must go in here and in the Parcel constructor at the same position, or every
        // later field is read into the wrong slot.
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeString(this.duration);
        dest.writeString(this.playlink);
        dest.writeString(this.server_info);
        dest.writeString(this.extra);
    }

    /**
     * Parcel finds this public static field by name to rebuild a VideoEntity or an array of them.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel source) {
            return new VideoEntity(source);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
