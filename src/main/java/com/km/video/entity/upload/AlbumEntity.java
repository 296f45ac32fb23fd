/*
 * Album record that travels both as Serializable and as an Android Parcelable, with helpers that
 * read its string flags and its count. The parcel constructor and writeToParcel must list the same
 * fields in the same order. Only title, id, pic, pv, count and localCount are carried, so is_def,
 * is_rec and action_type come back as null, null and -1 after a parcel round trip.
 */
package com.km.video.entity.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlbumEntity implements Parcelable, Serializable {
    public String title;
    public String id;
    public String pic;
    public String pv       = "12.3万次";
    public String count;
    public String is_def;
    public String is_rec;
    public int    localCount;
    public int    action_type = -1;

    public AlbumEntity() {

    }

    protected AlbumEntity(Parcel in) {
        title = in.readString();
        id = in.readString();
        pic = in.readString();
        pv = in.readString();
        count = in.readString();
        localCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(pic);
        dest.writeString(pv);
        dest.writeString(count);
        dest.writeInt(localCount);
    }

    public static final Creator<AlbumEntity> CREATOR = new Creator<AlbumEntity>() {
        @Override
        public AlbumEntity createFromParcel(Parcel in) {
            return new AlbumEntity(in);
        }

        @Override
        public AlbumEntity[] newArray(int size) {
            return new AlbumEntity[size];
        }
    };

    /**
     * Replaces a null is_def with "" before comparing, so the field is never null after a call;
     * only the exact string "1" gives true.
     */
    public boolean isDefault() {
        if (is_def == null) {
            is_def = "";
        }
        return is_def.equals("1");
    }

    public boolean isRec() {
        return "1".equals(is_rec);
    }

    /**
     * A null or non-numeric count such as "12a" makes parseInt throw NumberFormatException, which
     * is caught, so the result stays 0; "15" gives 15.
     */
    public int getCount() {
        int c = 0;
        try {
            c = Integer.parseInt(this.count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return c;
    }
}
