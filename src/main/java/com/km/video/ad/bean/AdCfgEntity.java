/*
 * Holds ad configuration for one page and position: timing and style strings plus a list of
 * AdEntity. It is both Parcelable and Serializable. There are no setters, and the protected
 * constructor refills the fields from a Parcel in the same order writeToParcel wrote them.
 */
package com.km.video.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ad配置信息
 */

public class AdCfgEntity implements Parcelable, Serializable {

    private String page;
    private String position;
    private String time;
    private String style;
    private String interval_time;
    private List<AdEntity> adList;

    public String getPage() {
        return page;
    }

    public String getPosition() {
        return position;
    }

    public String getTime() {
        // A null or empty time falls back to "1500".
        return TextUtils.isEmpty(time) ? "1500" : time;
    }

    public String getStyle() {
        return style;
    }

    public String getInterval_time() {
        return interval_time;
    }

    public List<AdEntity> getAdList() {
        return adList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.page);
        dest.writeString(this.position);
        dest.writeString(this.time);
        dest.writeString(this.style);
        dest.writeString(this.interval_time);
        // AdEntity is Serializable, not Parcelable, so each list element goes through the Parcel's
        // serializable path.
        dest.writeList(this.adList);
    }

    public AdCfgEntity() {
    }

    protected AdCfgEntity(Parcel in) {
        this.page = in.readString();
        this.position = in.readString();
        this.time = in.readString();
        this.style = in.readString();
        this.interval_time = in.readString();
        // A fresh list is created before reading, so adList is never null after unparcelling.
        this.adList = new ArrayList<AdEntity>();
        in.readList(this.adList, AdEntity.class.getClassLoader());
    }

    /**
     * Used by the platform to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AdCfgEntity> CREATOR = new Parcelable.Creator<AdCfgEntity>() {
        @Override
        public AdCfgEntity createFromParcel(Parcel source) {
            return new AdCfgEntity(source);
        }

        @Override
        public AdCfgEntity[] newArray(int size) {
            return new AdCfgEntity[size];
        }
    };
}
