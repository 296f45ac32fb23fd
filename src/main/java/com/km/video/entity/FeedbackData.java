/*
 * Feedback response with setters, so it can be built in code; info holds image URLs and the
 * feedback entries. status is an int here, unlike the string status the other responses compare
 * with "200".
 */
package com.km.video.entity;

import java.util.List;

public class FeedbackData {

    public int status;
    public String notice;
    public InfoEntity info;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public static class InfoEntity {
        private List<String> images;
        private List<FeedbackEntity> list;

        public List<FeedbackEntity> getList() {
            return list;
        }

        public void setList(List<FeedbackEntity> list) {
            this.list = list;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }

}
