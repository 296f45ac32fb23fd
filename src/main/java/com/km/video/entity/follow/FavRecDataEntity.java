/*
 * Parcelable wrapper for a favourites recommendation response: status, notice and a FavRecEntity
 * holding a list of PubAccountTopicEntity items and its own notice. The outer class writes its two
 * strings and then the nested object with writeParcelable. The nested class in turn writes its
 * list before its notice, and both constructors read in those same orders.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏推荐数据结构
 */

public class FavRecDataEntity  implements Parcelable {
    private String status;
    private String notice;
    private FavRecEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public FavRecEntity getInfo() {
        return info;
    }


    protected FavRecDataEntity(Parcel in) {
        this.status = in.readString();
        this.notice = in.readString();
        // If info was written as null, readParcelable returns null here, so getInfo callers must
        // handle null.
        this.info = in.readParcelable(FavRecEntity.class.getClassLoader());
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

    public static final Creator<FavRecDataEntity> CREATOR = new Creator<FavRecDataEntity>() {
        @Override
        public FavRecDataEntity createFromParcel(Parcel source) {
            return new FavRecDataEntity(source);
        }

        @Override
        public FavRecDataEntity[] newArray(int size) {
            return new FavRecDataEntity[size];
        }
    };

    public static class FavRecEntity implements Parcelable{
        public List<PubAccountTopicEntity> list;
        /**
         * Separate from the outer class's notice; the two are written and read independently.
         */
        public String notice;

        protected FavRecEntity(Parcel in) {
            // The list is created before readList fills it, and it is read before notice to mirror
            // writeToParcel.
            this.list = new ArrayList<>();
            in.readList(this.list, PubAccountTopicEntity.class.getClassLoader());
            this.notice = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.list);
            dest.writeString(this.notice);
        }

        public static final Creator<FavRecEntity> CREATOR = new Creator<FavRecEntity>() {
            @Override
            public FavRecEntity createFromParcel(Parcel source) {
                return new FavRecEntity(source);
            }

            @Override
            public FavRecEntity[] newArray(int size) {
                return new FavRecEntity[size];
            }
        };
    }

}
