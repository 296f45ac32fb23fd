/*
 * Parcelable item that the comments describe as either a channel or an author. It carries counts
 * of videos and fans, the newest work and its time, an image and a follow flag kept as a string.
 * The flag is private and reached only through is_follow and setIs_follow.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发现 频道（节目）实体 和我的粉丝作者实体
 */

public class FollowEntity implements Parcelable {


    public String id;
    public String name;
    public String type;//1:频道  2:作者
    public int videos;
    public int fans;
    public String newwork;
    public String newwork_time;
    public String image;
    private String is_follow;//"1":已关注，“2”：未关注

    /**
     * True only when the flag is exactly "1"; "2", null or any other value counts as not followed.
     */
    public boolean is_follow(){
        return "1".equals(is_follow);
    }

    public void setIs_follow(String is_follow){
        this.is_follow = is_follow;
    }


    protected FollowEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();

        this.videos = in.readInt();
        this.fans = in.readInt();
        this.newwork = in.readString();
        this.newwork_time = in.readString();
        // type is written after newwork_time rather than in declaration order, so it must be read
        // at this point too.
        this.type = in.readString();
        this.image = in.readString();
        this.is_follow = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.videos);
        dest.writeInt(this.fans);
        dest.writeString(this.newwork);
        dest.writeString(this.newwork_time);
        dest.writeString(this.type);
        dest.writeString(this.image);
        dest.writeString(this.is_follow);
    }

    public static final Creator<FollowEntity> CREATOR = new Creator<FollowEntity>() {
        @Override
        public FollowEntity createFromParcel(Parcel source) {
            return new FollowEntity(source);
        }

        @Override
        public FollowEntity[] newArray(int size) {
            return new FollowEntity[size];
        }
    };
}
