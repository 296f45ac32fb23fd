/*
 * One selectable quality: a type, a display name and a play URL, Parcelable so it can be passed in
 * a Parcel. The Parcel order is the int type, then name, then url.
 */
package com.km.video.entity.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可用清晰度
 */
public class PlayerDefinition implements Parcelable {

    /**
     * 清晰度类型，见 Defination.NORMAL / HEIGH / HD
     */
    public int type;
    /**
     * 清晰度名称
     */
    public String name;
    /**
     * 播放地址
     */
    public String url;

    /**
     * Empty constructor for building one in code; the fields are public and set directly.
     */
    public PlayerDefinition() {
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected PlayerDefinition(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written first, matching the readInt that the Parcel constructor does first;
        // the two must change together.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    /**
     * Parcel finds this public static field by name to rebuild instances.
     */
    public static final Creator<PlayerDefinition> CREATOR = new Creator<PlayerDefinition>() {
        @Override
        public PlayerDefinition createFromParcel(Parcel source) {
            return new PlayerDefinition(source);
        }

        @Override
        public PlayerDefinition[] newArray(int size) {
            return new PlayerDefinition[size];
        }
    };
}
