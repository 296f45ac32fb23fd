/*
 * Notified when a comment is posted, or when a reply is posted with its ids and name.
 */
package com.km.video.detail.callback;

import com.km.video.entity.detail.CommentBean;

public interface CommentListener {

    void onCommentPosted(CommentBean Comment);

    void onReplyPosted(String commentId, String replyId, String replyName);
}
