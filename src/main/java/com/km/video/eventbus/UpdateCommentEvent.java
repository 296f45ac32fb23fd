/*
 * Event carrying one video id string for refreshing comments.
 */
package com.km.video.eventbus;

/**
 * 关闭登陆页面，评论页面刷数处理
 */
public class UpdateCommentEvent {
    public String videoId;

    public UpdateCommentEvent(String videoId) {
        this.videoId = videoId;
    }
}
