/*
 * Follow-state response. isSuccess checks status "200" only, and InfoEntity.isFollow treats
 * is_follow "1" as following and anything else, null included, as not.
 */
package com.km.video.entity;

public class FollowData {

    private String status;
    private String notice;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public static class InfoEntity {
        private String is_follow;

        public String getIs_follow() {
            return is_follow;
        }

        public boolean isFollow() {

            return "1".equals(is_follow);
        }
    }
}
