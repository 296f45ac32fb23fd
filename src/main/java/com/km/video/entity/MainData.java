/*
 * Paged list response. info carries totals, the MainEntity list, navigation, tabs and a filter
 * tab. isSuccess only checks status "200", so info can still be null.
 */
package com.km.video.entity;

import com.km.video.entity.album.CommTabEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainData {

    private String status;
    private String notice;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public InfoEntity getInfo() {
        return info;
    }

    /**
     * Only some fields have getters; the rest are public and read directly.
     */
    public static class InfoEntity {
        public int total_num;
        public int total_page;
        private String ids;
        public String first_tab;
        public CommTabEntity filter_tab;
        public String detail_type;

        private String is_follow;
        /**
         * Defaults to empty, so isAnthology is false unless the value is exactly "1".
         */
        public String is_anthology = "";//选集

        public ArrayList<MainEntity> list;
        private String title;
        private String share_url;

        public NavEntity nav;
        public List<TabEntity> tab_list;

        public String getTitle() {
            return title;
        }

        public String getIs_follow() {
            return is_follow;
        }

        public String getIds() {
            return ids;
        }

        public String getShare_url() {
            return share_url;
        }

        public boolean isAnthology() {

            return "1".equals(is_anthology);
        }

        /**
         * Non-static inner class, so creating one needs an InfoEntity instance; MainEntity reuses
         * it for its tabList.
         */
        public class TabEntity implements Serializable {
            public String id;
            public String type;
            public String title;
            public String pic;
            public String h5_link;
            public String behavior;
            public String style;
        }
    }
}
