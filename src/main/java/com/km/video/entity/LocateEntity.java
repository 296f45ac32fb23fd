/*
 * Parcelable record of title, time, pv7 and position. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, since a Parcel is read back in sequence.
 */
package com.km.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocateEntity implements Parcelable {

    public String title;
    public long time;
    public int pv7;
    public int position;

    @Override
    public String toString() {
        return "LocateEntity{" +
                "title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", pv7='" + pv7 + '\'' +
                ", position='" + position + '\'' +
                '}';
    }

    /**
     * Reads in write order: string, long, int, int. Adding a field means changing both methods in
     * step.
     */
    public LocateEntity(Parcel in) {
        title = in.readString();
        time = in.readLong();
        pv7 = in.readInt();
        position = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<LocateEntity> CREATOR = new Parcelable.Creator<LocateEntity>() {
        @Override
        public LocateEntity createFromParcel(Parcel in) {
            return new LocateEntity(in);
        }

        @Override
        public LocateEntity[] newArray(int size) {
            return new LocateEntity[size];
        }
    };

    public LocateEntity() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(time);
        dest.writeInt(pv7);
        dest.writeInt(position);
    }
}
