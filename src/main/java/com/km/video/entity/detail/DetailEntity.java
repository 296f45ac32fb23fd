/*
 * Data for the video detail page: the video's own fields, counters, flags and ad config, plus its
 * channel or author head, its tags and related videos. Flags are strings, and only "1" reads as
 * true. The list getters create and keep an empty list if none was set, so callers can iterate
 * without null checks. relate_head and ad are returned as they are and may be null. Only
 * RelateEntity is Parcelable; the other nested types are plain holders.
 */
package com.km.video.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.km.video.ad.bean.AdCfgEntity;

import java.util.ArrayList;

/**
 * 视频详情实体
 */
public class DetailEntity {

    private String vid;
    private String title;
    private String pic;
    private String pv;//播放次数
    private String webUrl;
    public String intro;//简介
    public String showTime;
    public String forwardNum;//分享数
    /**
     * These three counters are ints, while pv and forwardNum are strings.
     */
    private int commentTotal;//评论总数
    private int favNum;//收藏数
    private int upNum;//点赞数
    private String is_fav;//"1":已收藏，"0"：未收藏
    private String is_share;//"1":可分享
    private AdCfgEntity ad;
    private RelateHeadEntity relate_head;//所属频道/作者
    private ArrayList<RelateTagsEntity> relate_tags;//标签
    private ArrayList<RelateVideoEntity> relate_video;//相关视频

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getPv() {
        return pv;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public int getFavNum() {
        return favNum;
    }

    public int getUpNum() {
        return upNum;
    }

    /**
     * "1" means favourited; null, "0" or anything else means not.
     */
    public boolean isFav() {
        return "1".equals(is_fav);
    }

    /**
     * Writes the flag back in its string form, "1" or "0".
     */
    public void setIs_fav(boolean fav) {
        is_fav = fav ? "1" : "0";
    }

    /**
     * Same "1" rule as isFav.
     */
    public boolean isCanShare() {
        return "1".equals(is_share);
    }

    public AdCfgEntity getAd() {
        return ad;
    }

    public RelateHeadEntity getRelate_head() {
        return relate_head;
    }

    /**
     * Creates and keeps an empty list on first access, so callers never get null.
     */
    public ArrayList<RelateTagsEntity> getRelate_tags() {
        if (relate_tags == null) {
            relate_tags = new ArrayList<>();
        }
        return relate_tags;
    }

    /**
     * Same lazily created empty list as getRelate_tags.
     */
    public ArrayList<RelateVideoEntity> getRelate_video() {
        if (relate_video == null) {
            relate_video = new ArrayList<>();
        }
        return relate_video;
    }

    /**
     * 所属频道/作者
     */
    public static class RelateHeadEntity {
        private String id;
        private String title;
        private String type;//topic:频道  pub_account:作者
        private String pic;
        /**
         * Follower and work counts for the channel or author, as strings.
         */
        public String follow_count;
        public String work_count;
        private ArrayList<RelateEntity> relate_list;//该频道/作者的其他内容

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getPic() {
            return pic;
        }

        /**
         * Same lazily created empty list as the outer getters.
         */
        public ArrayList<RelateEntity> getRelate_list() {
            if (relate_list == null) {
                relate_list = new ArrayList<>();
            }
            return relate_list;
        }

        /**
         * Parcelable so items can be passed in a Parcel. It holds five strings, and any of them
         * may be null.
         */
        public static class RelateEntity implements Parcelable {
            private String id;
            private String title;
            private String type;
            private String pic;
            private String desc;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getPic() {
                return pic;
            }

            public String getDesc() {
                return desc;
            }

            /**
             * Must read in exactly the order writeToParcel writes.
             */
            protected RelateEntity(Parcel in) {
                this.id = in.readString();
                this.title = in.readString();
                this.type = in.readString();
                this.pic = in.readString();
                this.desc = in.readString();
            }

            @Override
            public int describeContents() {
                // 0 because no file descriptors are written.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written as id, title, type, pic, desc. Changing this order without changing the
                // Parcel constructor the same way shifts every field on read.
                dest.writeString(this.id);
                dest.writeString(this.title);
                dest.writeString(this.type);
                dest.writeString(this.pic);
                dest.writeString(this.desc);
            }

            /**
             * Parcel looks up this public static field by name to rebuild instances.
             */
            public static final Creator<RelateEntity> CREATOR = new Creator<RelateEntity>() {
                @Override
                public RelateEntity createFromParcel(Parcel source) {
                    return new RelateEntity(source);
                }

                @Override
                public RelateEntity[] newArray(int size) {
                    // Gives Parcel a typed array when it reads an array of these.
                    return new RelateEntity[size];
                }
            };
        }
    }

    /**
     * 标签
     */
    public static class RelateTagsEntity {
        /**
         * A tag on the video: id, display name and type.
         */
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 相关视频
     */
    public static class RelateVideoEntity {
        /**
         * One related video, with its own optional ad config and preload flag.
         */
        private String vid;
        private String title;
        private String pic;
        private String playlink;//Base64编码的播放地址
        private String duration;
        private String source;
        private String pv;
        private String time;//发布时间 秒
        private AdCfgEntity ad;
        /**
         * Starts as "0", so preloading is off unless it is set to "1".
         */
        private String preload = "0";

        public String getVid() {
            return vid;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getPlaylink() {
            return playlink;
        }

        public String getDuration() {
            return duration;
        }

        public String getSource() {
            return source;
        }

        public String getPv() {
            return pv;
        }

        public String getTime() {
            return time;
        }

        public AdCfgEntity getAd() {
            return ad;
        }

        //是否预加载
        public boolean isPreLoad() {
            // True only for exactly "1". The isEmpty check also covers a null passed to
            // setPreload, which would otherwise make equals throw.
            return !TextUtils.isEmpty(preload) && preload.equals("1");
        }

        /**
         * Any string is stored; only "1" turns preloading on.
         */
        public void setPreload(String preload) {
            this.preload = preload;
        }
    }
}
