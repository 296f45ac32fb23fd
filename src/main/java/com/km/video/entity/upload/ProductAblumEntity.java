/*
 * Parcelable wrapper around a list of albums. writeToParcel writes the list as a typed list, and
 * the parcel constructor rebuilds it with AlbumEntity.CREATOR, so each album carries only the
 * fields AlbumEntity itself writes.
 */
package com.km.video.entity.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductAblumEntity implements Parcelable {

    private List<AlbumEntity> ablums;

    public List<AlbumEntity> getAblums() {
        return ablums;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and read back as null by createTypedArrayList,
        // so getAblums can return null after a round trip.
        dest.writeTypedList(this.ablums);
    }

    public ProductAblumEntity() {
    }

    protected ProductAblumEntity(Parcel in) {
        this.ablums = in.createTypedArrayList(AlbumEntity.CREATOR);
    }

    public static final Creator<ProductAblumEntity> CREATOR = new Creator<ProductAblumEntity>() {
        @Override
        public ProductAblumEntity createFromParcel(Parcel source) {
            return new ProductAblumEntity(source);
        }

        @Override
        public ProductAblumEntity[] newArray(int size) {
            return new ProductAblumEntity[size];
        }
    };
}
