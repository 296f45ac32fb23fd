/*
 * Parcelable header item for the favourites screen that is either a normal icon entry or a "more"
 * entry; getViewType decides which from the name alone.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderInfoEntity implements Parcelable{

    public String id;//如果是”更多“，id为空
    public String name;//节目名称，更多
    public String icon;//更多没有icon
    public String is_red;//是否有新更新
    public String type;//业务标识符

    public String viewType;


    public HeaderInfoEntity(){}

    /**
     * Reads id, icon, name, is_red and type, with icon before name, matching writeToParcel rather
     * than the declaration order.
     */
    protected HeaderInfoEntity(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.is_red = in.readString();
        this.type = in.readString();
    }

    /**
     * Returns MORE_VIEWTYPE (1) only when name is exactly "更多". A null name or any other name,
     * even one with extra spaces, gives ICON_VIEWTYPE (0). The viewType string field is not
     * consulted.
     */
    public int getViewType(){
        if("更多".equals(name)){
            return MORE_VIEWTYPE;

        }

        return ICON_VIEWTYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.is_red);
        dest.writeString(this.type);
    }

    public static final Creator<HeaderInfoEntity> CREATOR = new Creator<HeaderInfoEntity>() {
        @Override
        public HeaderInfoEntity createFromParcel(Parcel source) {
            return new HeaderInfoEntity(source);
        }

        @Override
        public HeaderInfoEntity[] newArray(int size) {
            return new HeaderInfoEntity[size];
        }
    };

    public static final int MORE_VIEWTYPE = 1;//更多
    public static final int ICON_VIEWTYPE = 0;//正常item

}
