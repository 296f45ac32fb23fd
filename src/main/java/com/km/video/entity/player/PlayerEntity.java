/*
 * Carries everything a player screen needs for one video: id, cover, title, per-quality links in
 * the nested PlayLinkEntity, ad configs, channel info and statistics tags such as from and
 * traceId. It moves between components as a Parcelable, and the Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Helper getters turn raw string fields into checked
 * values, such as the verification result, the parsed file size and the delay before playback.
 */
package com.km.video.entity.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.entity.detail.DetailEntity;

import java.util.ArrayList;

/**
 * 播放实体类
 */
public class PlayerEntity implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<PlayerEntity> CREATOR = new Creator<PlayerEntity>() {
        @Override
        public PlayerEntity createFromParcel(Parcel source) {
            return new PlayerEntity(source);
        }

        @Override
        public PlayerEntity[] newArray(int size) {
            return new PlayerEntity[size];
        }
    };

    /**
     * 播放视频id
     **/
    public String vid = "";
    /**
     * 图片地址
     **/
    public String pic;
    /**
     * 标题
     **/
    private String title;
    /**
     * 文件size
     **/
    private String filesize;
    /**
     * 源标识
     **/
    private String source;
    /**
     * 播放地址
     **/
    private PlayLinkEntity playlink;
    /**
     * 网页地址链接的url
     **/
    private String weburl;
    public String dnsparse;//是否返回大数据域名切片结果：0-否 1-是
    /**
     * 订阅数据，此处为视频所属频道信息
     **/
    private DetailEntity.RelateHeadEntity.RelateEntity pub_account;

    /**
     * 详情页携带的广告
     */
    private AdCfgEntity spot_ad;
    private AdCfgEntity behind_ad;
    /**
     * 表示请播放的错误码，空或"0"表示校验通过
     */
    public String type_from;

    /**
     * 表示是哪个模块下播放的
     */
    public String from;

    public String traceId;

    /**
     * 父级traceId
     */
    public String parentId;

    /**
     * 上级页界面名称
     */
    public String page;

    /**
     * 自定义标识
     */
    public String extra;

    /**
     * 所属频道
     */
    public String category;
    /**
     * 请求封面时间
     */
    public long requestTime = 0L;
    private String event;
    private boolean isHasUrlWithList = false;

    /**
     * 是否需要延迟播放
     */
    public boolean isDelay = false;

    /**
     * 可用清晰度
     */
    public ArrayList<PlayerDefinition> definations;

    public boolean isListPlayHasNext = false;

    public boolean isPause;

    public void setPlaylink(PlayLinkEntity playlink) {
        this.playlink = playlink;
    }

    public String getVid() {
        return vid;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    /**
     * Copies the five statistics and verification fields from src onto desc and never reads or
     * changes the receiver, so any instance can make the call; the strings are shared, not copied.
     */
    public void copyTjInfo(PlayerEntity desc, PlayerEntity src) {
        desc.type_from = src.type_from;
        desc.category = src.category;
        desc.from = src.from;
        desc.traceId = src.traceId;
        desc.parentId = src.parentId;
    }

    /**
     * An exact string match is required, so "0" passes while "0.0" or "1" fails.
     */
    public boolean isCheckSuccess() {
        return TextUtils.isEmpty(type_from) || type_from.equals("0");
    }

    /**
     * Returns 0 when filesize is null or empty. It also returns 0, after printing the stack trace,
     * when the text is not a plain int, for example "1.5" or "3000000000", which overflows int.
     */
    public int getFilesize() {
        int fileSize = 0;
        try {
            if (!TextUtils.isEmpty(filesize))
                fileSize = Integer.parseInt(filesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Returns 200 when isDelay is set and 0 otherwise, a fixed wait for callers to apply before
     * playback starts.
     */
    public long getDelayTime() {
        return isDelay ? 200 : 0;
    }

    public PlayerEntity.PlayLinkEntity getPlaylink() {
        return playlink;
    }

    public boolean isHasUrlWithList() {
        return isHasUrlWithList;
    }

    public void setHasUrlWithList(boolean isHasUrlWithList) {
        this.isHasUrlWithList = isHasUrlWithList;
    }

    public String getWeburl() {
        return weburl;
    }

    /**
     * Creates an empty list on first use so callers can add to it without a null check; the same
     * list object is returned on every later call.
     */
    public ArrayList<PlayerDefinition> getDefinations() {
        if (definations == null) {
            definations = new ArrayList<>();
        }
        return definations;
    }

    public PlayerEntity() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, so changing one method without
     * the other shifts every later read. type_from, from, traceId, parentId, page, extra,
     * category, isListPlayHasNext and isPause are not in the parcel and come back with their
     * defaults.
     */
    protected PlayerEntity(Parcel in) {
        this.vid = in.readString();
        this.pic = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.filesize = in.readString();
        this.playlink = in.readParcelable(PlayLinkEntity.class.getClassLoader());
        this.weburl = in.readString();
        this.event = in.readString();
        this.dnsparse = in.readString();
        this.pub_account = in.readParcelable(DetailEntity.RelateHeadEntity.RelateEntity.class.getClassLoader());
        // Booleans travel as one byte, and any non-zero byte reads as true.
        this.isDelay = in.readByte() != 0;
        // readList fills an existing list, so the list is created first; as a result definations
        // is never null after unparceling.
        this.definations = new ArrayList<>();
        in.readList(definations, PlayerDefinition.class.getClassLoader());
        this.isHasUrlWithList = in.readByte() != 0;
        this.spot_ad = in.readParcelable(AdCfgEntity.class.getClassLoader());
        this.behind_ad = in.readParcelable(AdCfgEntity.class.getClassLoader());
        this.requestTime = in.readLong();
    }

    /**
     * dnsparse是否返回大数据域名切片结果：0-否 1-是
     */
    public boolean isDnsPhase() {
        // Accepts both "1" and "1.0" as enabled; null, empty, "0" or any other text such as "true"
        // gives false.
        return !TextUtils.isEmpty(dnsparse) && (dnsparse.equals("1") || dnsparse.equals("1.0"));
    }

    /**
     * Holds one playback URL per quality level, each of which may be null, and parcels the three
     * strings in a fixed order.
     */
    public static class PlayLinkEntity implements Parcelable {
        public static final Creator<PlayLinkEntity> CREATOR = new Creator<PlayLinkEntity>() {
            @Override
            public PlayLinkEntity createFromParcel(Parcel source) {
                return new PlayLinkEntity(source);
            }

            @Override
            public PlayLinkEntity[] newArray(int size) {
                return new PlayLinkEntity[size];
            }
        };
        /**
         * 普清
         */
        public String normal;
        /**
         * 高清
         */
        public String heigh;
        /**
         * 超清
         */
        public String hd;

        public String getNormal() {
            return normal;
        }

        public String getHeigh() {
            return heigh;
        }

        public String getHd() {
            return hd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.normal);
            dest.writeString(this.heigh);
            dest.writeString(this.hd);
        }

        public PlayLinkEntity() {
        }

        /**
         * Reads normal, heigh and hd in the same order writeToParcel writes them.
         */
        protected PlayLinkEntity(Parcel in) {
            this.normal = in.readString();
            this.heigh = in.readString();
            this.hd = in.readString();
        }
    }

    public AdCfgEntity getSpot_ad() {
        return spot_ad;
    }

    public AdCfgEntity getBehind_ad() {
        return behind_ad;
    }

    public DetailEntity.RelateHeadEntity.RelateEntity getPub_account() {
        return pub_account;
    }

    public String getEvent() {
        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.filesize);
        dest.writeParcelable(this.playlink, flags);
        dest.writeString(this.weburl);
        dest.writeString(this.event);
        dest.writeString(this.dnsparse);
        dest.writeParcelable(this.pub_account, flags);
        dest.writeByte(this.isDelay ? (byte) 1 : (byte) 0);
        dest.writeList(this.definations);
        dest.writeByte(this.isHasUrlWithList ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.spot_ad, flags);
        dest.writeParcelable(this.behind_ad, flags);
        dest.writeLong(this.requestTime);
    }
}
