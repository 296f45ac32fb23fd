/*
 * Parcelable model for a discovery response: a status and notice string plus an info object whose
 * list holds groups. Each group has an id, a title and a list of FollowEntity items. Each level
 * writes its own fields and then hands the next level to writeParcelable or writeList, and each
 * Parcel constructor reads back in the same order. Every constructor here reads from a Parcel, so
 * instances come through the CREATOR fields.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryDataEntity implements Parcelable {

    private String status;
    private String notice;
    private DiscoveryInfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public DiscoveryInfoEntity getInfo() {
        return info;
    }

    protected DiscoveryDataEntity(Parcel in) {
        this.status = in.readString();
        this.notice = in.readString();
        // readParcelable needs the nested type's class loader to find its CREATOR; an info written
        // as null comes back as null.
        this.info = in.readParcelable(DiscoveryInfoEntity.class.getClassLoader());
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

    public static final Creator<DiscoveryDataEntity> CREATOR = new Creator<DiscoveryDataEntity>() {
        @Override
        public DiscoveryDataEntity createFromParcel(Parcel source) {
            return new DiscoveryDataEntity(source);
        }

        @Override
        public DiscoveryDataEntity[] newArray(int size) {
            return new DiscoveryDataEntity[size];
        }
    };

    public static class DiscoveryInfoEntity implements Parcelable {
        /**
         * Created at declaration, so the Parcel constructor can fill it directly with readList and
         * getList does not return null.
         */
        private List<DiscoveryEntity> list = new ArrayList<>();

        public List<DiscoveryEntity> getList() {
            return list;
        }

        protected DiscoveryInfoEntity(Parcel in) {
            in.readList(this.list, DiscoveryEntity.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.list);
        }

        public static final Creator<DiscoveryInfoEntity> CREATOR = new Creator<DiscoveryInfoEntity>() {
            @Override
            public DiscoveryInfoEntity createFromParcel(Parcel source) {
                return new DiscoveryInfoEntity(source);
            }

            @Override
            public DiscoveryInfoEntity[] newArray(int size) {
                return new DiscoveryInfoEntity[size];
            }
        };
    }

    public static class DiscoveryEntity implements Parcelable{
        private String id;
        private String title;
        private List<FollowEntity> list;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<FollowEntity> getList() {
            return list;
        }

        /**
         * Reads id, title and then the list, mirroring writeToParcel; changing either side alone
         * shifts every later read.
         */
        protected DiscoveryEntity(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            // readList adds into an existing list, so the list must exist before the call; its
            // elements are FollowEntity, hence that class loader.
            this.list = new ArrayList<>();
            in.readList(this.list, FollowEntity.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeList(this.list);
        }

        public static final Creator<DiscoveryEntity> CREATOR = new Creator<DiscoveryEntity>() {
            @Override
            public DiscoveryEntity createFromParcel(Parcel source) {
                return new DiscoveryEntity(source);
            }

            @Override
            public DiscoveryEntity[] newArray(int size) {
                return new DiscoveryEntity[size];
            }
        };
    }
}
