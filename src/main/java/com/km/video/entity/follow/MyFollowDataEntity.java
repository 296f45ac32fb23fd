/*
 * Parcelable wrapper for the followed channels and authors response: status, notice and a
 * FollowFansInfoEntity. That entity holds a total string, a page number, a list of FollowEntity
 * items and a publicNo string. The outer class passes the nested object to writeParcelable, and
 * FollowFansInfoEntity writes its fields in the same order its constructor reads them. The getters
 * return fields as stored, so a missing total or info reaches the caller as null.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的频道和作者 最外层data结构
 */

public class MyFollowDataEntity implements Parcelable {

    private String status;
    private String notice;
    private FollowFansInfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public FollowFansInfoEntity getInfo() {
        return info;
    }




    protected MyFollowDataEntity(Parcel in) {
        this.status = in.readString();
        this.notice = in.readString();
        // readParcelable needs FollowFansInfoEntity's class loader to locate its CREATOR; an info
        // written as null comes back as null.
        this.info = in.readParcelable(FollowFansInfoEntity.class.getClassLoader());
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

    public static final Creator<MyFollowDataEntity> CREATOR = new Creator<MyFollowDataEntity>() {
        @Override
        public MyFollowDataEntity createFromParcel(Parcel source) {
            return new MyFollowDataEntity(source);
        }

        @Override
        public MyFollowDataEntity[] newArray(int size) {
            return new MyFollowDataEntity[size];
        }
    };


    public static class FollowFansInfoEntity implements Parcelable{
        /**
         * The count is kept as a string, unlike page, which is an int written with writeInt.
         */
        private String total;
        private int page;
        private List<FollowEntity> list;
        private String publicNo;
        public int amount;//关注的频道 总数  用于节目列表总数显示

        public String getTotal() {
            return total;
        }

        public int getPage() {
            return page;
        }

        public List<FollowEntity> getList() {
            return list;
        }

        public String getPublicNo() {
            return publicNo;
        }


        /**
         * Reads total, then page, then list, then publicNo, in the same order writeToParcel writes them. The list
         * is created before readList, which fills the list it is given.
         */
        protected FollowFansInfoEntity(Parcel in) {
            this.total = in.readString();
            this.page = in.readInt();
            this.list = new ArrayList<>();
            in.readList(this.list, FollowEntity.class.getClassLoader());
            this.publicNo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.total);
            dest.writeInt(this.page);
            // writeList stores each FollowEntity via writeValue, tagged as a Parcelable, so
            // readList can rebuild it with the given class loader.
            dest.writeList(this.list);
            dest.writeString(this.publicNo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FollowFansInfoEntity> CREATOR = new Creator<FollowFansInfoEntity>() {
            @Override
            public FollowFansInfoEntity createFromParcel(Parcel source) {
                return new FollowFansInfoEntity(source);
            }

            @Override
            public FollowFansInfoEntity[] newArray(int size) {
                return new FollowFansInfoEntity[size];
            }
        };
    }
}
