/*
 * Top-level worth-page response, with status and notice behind getters and an info block of focus
 * banners, a newest block, item lists, tabs and a tab flag.
 */
package com.km.video.entity.worth;

import java.util.List;

public class WorthData {
    private String status;
    private String notice;
    private InfoEntity info;

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public String getNotice() {
        return notice;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public static class InfoEntity {
        public String page_total;
        public List<WorthFocusEntity> focus;
        public WorthNewestEntity newest;
        public List<WorthItemEntity> list;
        public String show_tab;
        public List<WorthItemEntity> tab_list;
        public List<WorthTabEntity> worth_tab;

        public boolean showTab() {
            return "1".equals(show_tab);
        }

        public boolean isDataError() {
            // True only when all three are empty: no focus items, no newest list (a null block
            // counts as empty) and no tab_list; list and worth_tab are not checked.
            return (focus == null || focus.size() == 0)
                    && (newest == null || newest.list == null || newest.list.size() == 0)
                    && (tab_list == null || tab_list.size() <= 0);
        }
    }
}
