/*
 * Parcelable model for an entry on an author page, which the comments describe as either a topic
 * or an author video. It carries counts, a follow flag, a source tag and a nested list of
 * VideoEntity items. Only the follow flag can be changed, through setIs_follow; everything else is
 * read through getters. The Parcel constructor reads the ten fields in exactly the order
 * writeToParcel writes them.
 */
package com.km.video.entity.follow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 作者主页
 *         其中list为公共字段（专题列表+作者视频列表）
 */

public class PubAccountTopicEntity implements Parcelable {

    private String id;//如果type==1,则为专题id，type==0,为作者id
    private String image;//专题封面
    private String name;//专题名称
    private int videos;//专题视频总数
    private int fans;
    private String type;//视频类型 0：视频  1：专题
    private String is_follow;//"2"或者”0“代表未关注，"1"代表已关注
    /**
     * Written to and read from the Parcel with the other fields, but this class has no getter for
     * it.
     */
    private int viewType;//用于区分视频和作者主页 0:视频   1:专题
    private String rec_from;//0：专题   1：视频     2：更多    3：Banner

    private ArrayList<VideoEntity> list;//专题/作者 视频数据

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getVideos() {
        return videos;
    }

    public int getFans() {
        return fans;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the raw flag. Per the field comment, "1" means followed while both "0" and "2" mean
     * not followed, so testing for "1" is the one check that covers both unfollowed values.
     */
    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow){
        this.is_follow = is_follow;
    }

    public String getRec_from(){
        return rec_from;
    }

    public ArrayList<VideoEntity> getVideoList() {
        return list;
    }


    protected PubAccountTopicEntity(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.videos = in.readInt();
        this.fans = in.readInt();
        this.type = in.readString();
        this.is_follow = in.readString();
        this.viewType = in.readInt();
        this.rec_from = in.readString();
        // The list is created just before readList, which appends the parcelled items into it; it
        // is read last because writeToParcel writes it last.
        this.list = new ArrayList<>();
        in.readList(this.list, PubAccountTopicEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeInt(this.videos);
        dest.writeInt(this.fans);
        dest.writeString(this.type);
        dest.writeString(this.is_follow);
        dest.writeInt(this.viewType);
        dest.writeString(this.rec_from);
        dest.writeList(this.list);
    }

    public static final Creator<PubAccountTopicEntity> CREATOR = new Creator<PubAccountTopicEntity>() {
        @Override
        public PubAccountTopicEntity createFromParcel(Parcel source) {
            return new PubAccountTopicEntity(source);
        }

        @Override
        public PubAccountTopicEntity[] newArray(int size) {
            return new PubAccountTopicEntity[size];
        }
    };
}
