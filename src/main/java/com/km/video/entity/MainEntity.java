/*
 * Serializable feed item shared by lists, history, ads, hot-spot cards and focus images. It mixes
 * public fields read directly with private ones behind getters. Several getters replace nulls in
 * the field itself (title, style, commentNum, hot), so callers get empty values. The string fields
 * show_time and pv7 are parsed to numbers on read, with fallbacks. getViewType maps style to an
 * int view type.
 */
package com.km.video.entity;

import android.text.TextUtils;

import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.entity.detail.FavTipsOffEntity;
import com.km.video.entity.worth.WorthFocusEntity;
import com.km.video.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainEntity implements Serializable {

    public boolean isPlayed = false;
    public String media_id;
    private String media;
    private String title;
    public String media_title; //历史记录 XX 在看，末集
    public String media_tag;//未集
    public String page;//记录XX 在看，第几集
    private String vid = "";
    private String playlink;
    private String pic;
    private String duration;
    private String style;
    public String extra;//云剪辑中提示语：如  内容有点辣眼睛 等
    public String behavior = ""; //行为统计 默认""不在跳转做统计
    private AdDataEntity adDataEntity;
    //公用
    public String h5_link;  //跳转H5
    public String web_url;
    public String oldId;           //跟踪点赞id和action_type
    private AdCfgEntity ad;           // 广告配置
    private String commentNum;
    private String preload = "0";

    public boolean showAnim = false;
    public boolean isMasked = false;

    public String show_time;//热门反馈时间显示
    public int specialPos = -1; //针对专辑课程 -1 普通 0是正常专辑 课程导航

    /**
     * Parses show_time as seconds. Example: "1700" gives 1700, while null or "abc" gives
     * System.currentTimeMillis()/1000.
     */
    public long getShow_time() {
        long time;
        try {
            time = Long.valueOf(show_time);
        } catch (Exception e) {
            time = System.currentTimeMillis() / 1000; //服务端给出时间 秒
        }
        return time;
    }

    //投诉，忽略，结果，投诉原因， 频道与多入口
    public String event;
    public ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> favourite;
    public ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> reports;
    public String hl_type;
    public String hl_id;
    public String hl_icon;
    public int hl_praise_num;
    private int is_hl_fav = 0;         //'热点图-是否收藏 1-是 0-否',
    private int is_hl_follow = 0;      //'热点图-是否关注 1-是 0-否',
    public int is_hl_praise = 0;       //'热点图-是否点赞 1-是 0-否',
    public List<WorthFocusEntity> focus;  //焦点图
    public String from = "";             //统计来源 频道id-流id
    public String traceId = "";          //统计跟踪id
    private String number;  //集数或者演员和更新信息:"10集全/已完结"
    private String name;    //副标题
    private List<HotEntity> hot; //热点
    public String parentId = "";
    public String reasons;  //云剪辑评论理由
    public String pv7;
    public String corner_mark; //视频角标  hd-高清  di-电影  si-独家
    /**
     * Nested items of the same type, so one item can hold its own sub-list.
     */
    public ArrayList<MainEntity> list;
    public List<MainData.InfoEntity.TabEntity> tabList;

    public String total;

    /**
     * Returns 0 when pv7 is null or not an integer; "12" gives 12.
     */
    public int getPv7() {
        int pv7 = 0;
        try {
            pv7 = Integer.valueOf(this.pv7);
        } catch (Exception ignored) {

        }
        return pv7;
    }

    /**
     * The hl flags are ints where 1 means yes and any other value means no; the setters store the
     * raw int without checking it.
     */
    public boolean isHlFav() {
        return 1 == is_hl_fav;
    }

    public boolean isHlFollow() {
        return 1 == is_hl_follow;
    }

    public boolean isHlPraise() {
        return 1 == is_hl_praise;
    }

    public void setHlFav(int hl_fav) {
        is_hl_fav = hl_fav;
    }

    public void setHlFollow(int hl_follow) {
        is_hl_follow = hl_follow;
    }

    public void setHlPraise(int hl_praise) {
        is_hl_praise = hl_praise;
    }

    public String getVid() {
        return vid;
    }

    public String getMedia() {
        return media;
    }

    public String getPlaylink() {
        return playlink;
    }

    /**
     * Replaces a null title with "" in the field itself, so later reads see the empty string too.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    //是否预加载
    public boolean isPreLoad() {
        // True only for "1"; preload defaults to "0".
        return !TextUtils.isEmpty(preload) && preload.equals("1");
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCommentNum() {
        // Both empty and "0" become "", so a zero count comes back as an empty string, and the
        // field is overwritten.
        if (TextUtils.isEmpty(commentNum) || "0".equals(commentNum)) {
            commentNum = "";
        }

        return commentNum;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDuration() {
        return duration;
    }

    public String getStyle() {
        // Null or empty style is stored as "". getViewType reads the field directly, so a null
        // style there falls to the else branch and gives 0.
        if (TextUtils.isEmpty(style)) {
            style = "";
        }
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public AdCfgEntity getAd() {
        return ad;
    }

    public List<HotEntity> getHot() {
        // Creates an empty list once and keeps it, so items added to the returned list are still
        // there on the next call.
        if (hot == null) {
            hot = new ArrayList<>();
        }
        return hot;
    }

    public void setAdDataEntity(AdDataEntity adDataEntity) {
        this.adDataEntity = adDataEntity;
    }

    public AdDataEntity getAdDataEntity() {
        return adDataEntity;
    }

    //获取ViewType
    public int getViewType() {
        // 0 is the fallback for an unknown or null style, and that case is logged; values 1 and 2
        // are never produced here. Example: "vertical" gives 11 and "focus" gives 13.
        int viewType = 0;
        if ("video_large".equals(style)) {
            viewType = 3;
        } else if ("hot".equals(style)) {
            viewType = 4;
        } else if ("line".equals(style)) {
            viewType = 5;
        } else if ("ad_image_small".equals(style)) { //横版小
            viewType = 9;
        } else if ("ad_image_half".equals(style)) { //横版中
            viewType = 7;
        } else if ("ad_image_large".equals(style)) { //横版大
            viewType = 6;
        } else if ("ad_image_detail_half".equals(style)) { //详情广告
            viewType = 8;
        } else if ("ad_video_list".equals(style)) {
            viewType = 10;
        } else if ("vertical".equals(style)) { //竖版
            viewType = 11;
        } else if ("video".equals(style)) { //横版视频
            viewType = 12;
        } else if ("focus".equals(style)) { //焦点图
            viewType = 13;
        } else {
            LogUtils.log("info", "不存在ViewType类型");
        }
        return viewType;
    }

}
