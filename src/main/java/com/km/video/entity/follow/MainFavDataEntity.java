/*
 * Parcelable wrapper for a response carrying the user's channel string. The outer class holds
 * status and notice and passes the info object to writeParcelable. The nested class writes just
 * its single channel string. The channel value stays one raw string; nothing here splits it into
 * entries.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该实体存储channel(我的频道字符串)
 */

public class MainFavDataEntity  implements Parcelable{
    public String status;
    public String notice;
    public MainFavEntity info;

    protected MainFavDataEntity(Parcel in) {
        this.status = in.readString();
        this.notice = in.readString();
        // The nested class loader lets readParcelable find MainFavEntity.CREATOR; an info written
        // as null comes back as null.
        this.info = in.readParcelable(MainFavEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.notice);
        dest.writeParcelable(this.info, flags);
    }

    public static final Creator<MainFavDataEntity> CREATOR = new Creator<MainFavDataEntity>() {
        @Override
        public MainFavDataEntity createFromParcel(Parcel source) {
            return new MainFavDataEntity(source);
        }

        @Override
        public MainFavDataEntity[] newArray(int size) {
            return new MainFavDataEntity[size];
        }
    };

    public static class MainFavEntity implements Parcelable{
        public String channel; //New,11;外卖,10;警察,9......


        /**
         * This is the nested class's only constructor, so a MainFavEntity is built only when read
         * from a Parcel through CREATOR.
         */
        protected MainFavEntity(Parcel in) {
            this.channel = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.channel);
        }

        public static final Creator<MainFavEntity> CREATOR = new Creator<MainFavEntity>() {
            @Override
            public MainFavEntity createFromParcel(Parcel source) {
                return new MainFavEntity(source);
            }

            @Override
            public MainFavEntity[] newArray(int size) {
                return new MainFavEntity[size];
            }
        };
    }

}
