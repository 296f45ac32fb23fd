/*
 * Response with a status string and a list of interest tags. isSuccess is true only for status
 * "200".
 */
package com.km.video.entity;

import java.util.List;

/**
 * 兴趣标签列表
 */
public class InterestData {

    private String status;
    private InfoEntity info;

    public InfoEntity getInfo() {
        return info;
    }

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public static class InfoEntity {

        private List<InterestEntity> interestList;

        public List<InterestEntity> getInterestList() {
            return interestList;
        }
    }
}
