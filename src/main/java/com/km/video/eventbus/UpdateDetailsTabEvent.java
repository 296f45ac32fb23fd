/*
 * Event carrying an int comment count for refreshing the details tab.
 */
package com.km.video.eventbus;

/**
 * 关闭评论，详情刷数处理
 */
public class UpdateDetailsTabEvent {
    public int commentAccount;

    public UpdateDetailsTabEvent(int commentAccount) {
        this.commentAccount = commentAccount;
    }
}
