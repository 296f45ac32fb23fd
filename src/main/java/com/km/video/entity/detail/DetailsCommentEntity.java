/*
 * Holds one page of detail-page comments with the total and page-total strings and a list of like
 * strings, and carries them across a Parcel. The two list getters create an empty list on the
 * first null access and keep it, so later calls return that same list. getPagetotal likewise
 * stores "0" back into the field when it is null or empty. writeToParcel and the Parcel
 * constructor must handle the four fields in the same order.
 */
package com.km.video.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页评论实体
 */

public class DetailsCommentEntity implements Parcelable {

    public String total;
    public String pagetotal;

    public ArrayList<CommentBean> data;
    public ArrayList<String> likes;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPagetotal() {

        // TextUtils.isEmpty covers both null and "", so either case becomes "0" and the field
        // itself is overwritten, not just the returned value.
        if(TextUtils.isEmpty(pagetotal)){
            pagetotal="0";
        }

        return pagetotal;
    }

    /**
     * Lazily creates and keeps the list, so callers never get null and additions made to the
     * returned list stay on this object.
     */
    public ArrayList<CommentBean> getData() {
        if (data == null) {
            data = new ArrayList<CommentBean>();
        }
        return data;
    }

    public List<String> getLikes() {
        if (likes == null) {
            likes = new ArrayList<>();
        }
        return likes;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.total);
        dest.writeString(this.pagetotal);
        // writeList writes each CommentBean through writeValue, so the reading side needs
        // CommentBean's class loader to rebuild the elements.
        dest.writeList(this.data);
        dest.writeStringList(this.likes);
    }


    public static final Creator<DetailsCommentEntity> CREATOR = new Creator<DetailsCommentEntity>() {
        @Override
        public DetailsCommentEntity createFromParcel(Parcel source) {
            return new DetailsCommentEntity(source);
        }

        @Override
        public DetailsCommentEntity[] newArray(int size) {
            return new DetailsCommentEntity[size];
        }
    };

    /**
     * Fields must be read in the order writeToParcel writes them: total, then pagetotal, then the
     * comment list, then the liked comment ids.
     */
    protected DetailsCommentEntity(Parcel in) {

        this.total = in.readString();
        this.pagetotal = in.readString();

        this.data = new ArrayList<CommentBean>();
        in.readList(this.data, CommentBean.class.getClassLoader());
        this.likes = in.createStringArrayList();
    }


}
