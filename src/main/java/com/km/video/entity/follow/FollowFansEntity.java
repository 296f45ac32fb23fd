/*
 * Parcelable list item for follow/fans screens, holding an id, a title, a type, a description, a
 * picture and a follow flag kept as a string. It can be built from a FollowEntity or rebuilt from
 * a Parcel in the field order writeToParcel uses.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowFansEntity implements Parcelable {
    private String id;
    private String title;
    private String type;
    private String desc;
    private String pic;
    // "1" 表示已关注
    private String is_follow;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    /**
     * True only when the stored flag is exactly "1"; null, "0" or any other string reads as not
     * followed.
     */
    public boolean is_follow() {
        return "1".equals(is_follow);
    }

    /**
     * Stores the raw string, so callers toggle the state by passing "1" or "0".
     */
    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    /**
     * 发现页的条目（toutiao/getFind 返回 FollowEntity）：名称作标题，最新作品作描述
     */
    public FollowFansEntity(FollowEntity follow) {
        id = follow.id;
        title = follow.name;
        type = follow.type;
        desc = follow.newwork;
        pic = follow.image;
        // The boolean from FollowEntity is turned back into "1" or "0", so is_follow() reports the
        // same state.
        is_follow = follow.is_follow() ? "1" : "0";
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them.
     */
    protected FollowFansEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        desc = in.readString();
        pic = in.readString();
        is_follow = in.readString();
    }

    public static final Creator<FollowFansEntity> CREATOR = new Creator<FollowFansEntity>() {
        @Override
        public FollowFansEntity createFromParcel(Parcel in) {
            return new FollowFansEntity(in);
        }

        @Override
        public FollowFansEntity[] newArray(int size) {
            return new FollowFansEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(desc);
        dest.writeString(pic);
        dest.writeString(is_follow);
    }
}
