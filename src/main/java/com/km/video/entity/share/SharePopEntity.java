/*
 * Gathers what a share popup needs: the video id and title, the channel head and its follow state,
 * and the favorite and report reason lists. Each new instance loads default reason lists from a
 * bundled asset. setFavTipsDatas may then replace those lists with non-empty ones, and the set
 * methods overwrite the video and head details.
 */
package com.km.video.entity.share;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.detail.FavTipsOffEntity;
import com.km.video.utils.AssetUtils;

import java.util.ArrayList;

/**
 * 分享的信息实体
 */

public class SharePopEntity {
    public String head_id;
    public String head_type;
    public String videoId;
    public String videoTitle;

    public boolean is_fav = false;//是否已经收藏
    public boolean head_isFollow = false;//是否已经订阅

    //收藏和举报内容数据源
    public ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> favDatas;
    public ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> tipsDatas;

    /**
     * The lists start empty so they exist even when the asset cannot be read; the local load runs
     * after this and may replace both.
     */
    public SharePopEntity() {
        favDatas = new ArrayList<>();
        tipsDatas = new ArrayList<>();
        //加载本地数据
        loadLocalFavTips();
    }

    public void setVideoInfo(String videoId, String title, boolean isFav) {
        this.videoId = videoId;
        this.videoTitle = title;
        is_fav = isFav;
    }

    public void setHeadInfo(String head_id, String head_type, boolean head_isFollow) {
        this.head_id = head_id;
        this.head_type = head_type;
        this.head_isFollow = head_isFollow;
    }

    /**
     * A null or empty argument leaves the current list, such as the asset defaults, in place. A
     * non-empty one is stored as given, not copied, so later changes to it show here.
     */
    public void setFavTipsDatas(ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> favDatas,
                                ArrayList<FavTipsOffEntity.InfoEntity.FtDatasEntity> tipsDatas) {
        if (favDatas != null && favDatas.size() > 0) {
            this.favDatas = favDatas;
        }
        if (tipsDatas != null && tipsDatas.size() > 0) {
            this.tipsDatas = tipsDatas;
        }
    }

    /**
     * Reads no_fav_reasion.json through the static KmApplicationLike.mContext and keeps its lists
     * only when the status is exactly "200" and info is present. Malformed JSON is logged and the
     * empty lists stay.
     */
    private void loadLocalFavTips() {
        String favTipsJson = AssetUtils.readAssetText(KmApplicationLike.mContext, "no_fav_reasion.json");
        try {
            FavTipsOffEntity entity = new Gson().fromJson(favTipsJson, FavTipsOffEntity.class);
            if (entity != null && entity.getStatus().equals("200")) {
                if (entity.getInfo() != null) {
                    this.favDatas = entity.getInfo().getFav_datas();
                    this.tipsDatas = entity.getInfo().getTipoff_datas();
                }
            }
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        }
    }

}
