/*
 * Parcelable holders for a follow/fans list response: an outer status/notice/info wrapper nests a
 * page object holding a total, a page number and a list of FollowFansEntity items. Each
 * writeToParcel writes its fields in the same order its Parcel constructor reads them, and each
 * CREATOR rebuilds instances through that constructor. Reordering a field on only one side would
 * misread every later value.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FollowFansDataEntity implements Parcelable {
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



    /**
     * Reads in writeToParcel's order: status, notice, then the nested info.
     */
    protected FollowFansDataEntity(Parcel in) {
        status = in.readString();
        notice = in.readString();
        // Uses FollowFansInfoEntity's class loader so the nested object can be rebuilt; a null
        // info written by writeParcelable reads back as null.
        info = in.readParcelable(FollowFansInfoEntity.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FollowFansDataEntity> CREATOR = new Creator<FollowFansDataEntity>() {
        @Override
        public FollowFansDataEntity createFromParcel(Parcel in) {
            return new FollowFansDataEntity(in);
        }

        @Override
        public FollowFansDataEntity[] newArray(int size) {
            return new FollowFansDataEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because these objects hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(notice);
        dest.writeParcelable(info, flags);
    }

    /**
     * Page object of the response: the total count is kept as a string while the page number is an
     * int.
     */
    public static class FollowFansInfoEntity implements Parcelable {
        // 记录总数
        private String total;
        // 当前页码
        private int page;
        private List<FollowFansEntity> list;

        public String getTotal() {
            return total;
        }

        public int getPage() {
            return page;
        }

        public List<FollowFansEntity> getList() {
            return list;
        }

        /**
         * Reads total, page and list in the same order writeToParcel writes them.
         */
        protected FollowFansInfoEntity(Parcel in) {
            total = in.readString();
            page = in.readInt();
            // The FollowFansEntity class loader lets readArrayList rebuild the items that
            // writeList stored as Parcelables; a null list round-trips as null.
            list = in.readArrayList(FollowFansEntity.class.getClassLoader());
        }

        public static final Creator<FollowFansInfoEntity> CREATOR = new Creator<FollowFansInfoEntity>() {
            @Override
            public FollowFansInfoEntity createFromParcel(Parcel in) {
                return new FollowFansInfoEntity(in);
            }

            @Override
            public FollowFansInfoEntity[] newArray(int size) {
                return new FollowFansInfoEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(total);
            dest.writeInt(page);
            // Writes the list with writeList so that readArrayList in the Parcel constructor can
            // read it back.
            dest.writeList(list);
        }
    }
}
