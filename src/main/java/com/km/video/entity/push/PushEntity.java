/*
 * Holds one push message's type, click target, interception flag, image link, title and
 * description, and passes it between components as a Parcelable. Only the protected Parcel
 * constructor creates it here; it reads the six fields in the order writeToParcel writes them, so
 * the two methods must change together.
 */
package com.km.video.entity.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushEntity implements Parcelable {

    public static final Creator<PushEntity> CREATOR = new Creator<PushEntity>() {
        @Override
        public PushEntity createFromParcel(Parcel in) {
            return new PushEntity(in);
        }

        @Override
        public PushEntity[] newArray(int size) {
            return new PushEntity[size];
        }
    };
    /**
     * 推送类型
     */
    private String type;
    /**
     * 跳转链接
     */
    private String onClick;
    /**
     * 配置项 0，不拦截，1拦截
     */
    private int ignore;
    /**
     * 推送图片链接
     */
    private String picUrl;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容描述
     */
    private String subtitle;

    public String getType() {
        return type;
    }

    public String getOnClick() {
        return onClick;
    }

    /**
     * Normalizes the flag: a stored 1 is returned as is, and any value other than 0 or 1, such as
     * 2 or -1, comes back as 0.
     */
    public int getIignore() {
        if (ignore != 1 && ignore != 0) {
            return 0;
        }
        return ignore;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected PushEntity(Parcel in) {
        type = in.readString();
        onClick = in.readString();
        ignore = in.readInt();
        picUrl = in.readString();
        title = in.readString();
        subtitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(onClick);
        dest.writeInt(ignore);
        dest.writeString(picUrl);
        dest.writeString(title);
        dest.writeString(subtitle);
    }

}
