/*
 * Reasons for "not interested" and for reporting, each a list of id/name pairs, under a status
 * string. The list getters here return null when a list is absent. Only the item type is
 * Serializable, so single reasons can be passed on.
 */
package com.km.video.entity.detail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 不感兴趣原因（收藏）和举报原因 数据源
 */
public class FavTipsOffEntity {

    private String status;
    private InfoEntity info;

    /**
     * Raw status; no success check is made here, callers compare it themselves.
     */
    public String getStatus() {
        return status;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public static class InfoEntity {
        private ArrayList<FtDatasEntity> fav_datas;//不感兴趣原因
        private ArrayList<FtDatasEntity> tipoff_datas;//举报原因

        public ArrayList<FtDatasEntity> getFav_datas() {
            return fav_datas;
        }

        public ArrayList<FtDatasEntity> getTipoff_datas() {
            return tipoff_datas;
        }

        /**
         * id "-1" 表示用户自己填写原因
         */
        public static class FtDatasEntity implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
