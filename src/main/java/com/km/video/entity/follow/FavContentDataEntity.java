/*
 * Parcelable wrapper for a favourites content response: a status and notice plus a
 * FavContentEntity. That entity holds header items, list rows of MainEntity, the page number and
 * two count strings. isSuccess and isNoData classify the status code, and each class writes and
 * reads its fields in one shared order.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

import com.km.video.entity.MainEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏内容最外层数据结构
 */

public class FavContentDataEntity  implements Parcelable {


    public String status;
    public String notice;
    public FavContentEntity info;

    /**
     * Comparing from the literal keeps this false rather than throwing when status is null; a
     * status such as "500" makes both this and isNoData false.
     */
    public boolean isSuccess(){
        return "200".equals(status);//数据获取成功
    }

    public boolean isNoData(){
        return "404".equals(status);//没有数据
    }



    protected FavContentDataEntity(Parcel in) {
        this.status = in.readString();
        this.notice = in.readString();
        this.info = in.readParcelable(FavContentEntity.class.getClassLoader());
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

    public static final Creator<FavContentDataEntity> CREATOR = new Creator<FavContentDataEntity>() {
        @Override
        public FavContentDataEntity createFromParcel(Parcel source) {
            return new FavContentDataEntity(source);
        }

        @Override
        public FavContentDataEntity[] newArray(int size) {
            return new FavContentDataEntity[size];
        }
    };




    public static class FavContentEntity implements Parcelable{

        public String lastUpdate;//作者最新更新
        public String count;//作者全部作品
        public int page;//当前请求第几页
        public List<HeaderInfoEntity> headerInfos; //头部item信息
        public List<MainEntity> followInfos;//列表数据



        /**
         * Reads the two lists first, then page, count and lastUpdate, the order writeToParcel uses
         * rather than the declaration order. Each list is created before readList fills it.
         */
        protected FavContentEntity(Parcel in) {

            this.headerInfos = new ArrayList<>();
            in.readList(this.headerInfos, HeaderInfoEntity.class.getClassLoader());

            this.followInfos = new ArrayList<>();
            in.readList(this.followInfos, MainEntity.class.getClassLoader());

            this.page = in.readInt();
            this.count = in.readString();
            this.lastUpdate=in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {


            dest.writeList(this.headerInfos);
            dest.writeList(this.followInfos);
            dest.writeInt(this.page);
            dest.writeString(this.count);
            dest.writeString(this.lastUpdate);
        }

        public static final Creator<FavContentEntity> CREATOR = new Creator<FavContentEntity>() {
            @Override
            public FavContentEntity createFromParcel(Parcel source) {
                return new FavContentEntity(source);
            }

            @Override
            public FavContentEntity[] newArray(int size) {
                return new FavContentEntity[size];
            }
        };
    }

}
