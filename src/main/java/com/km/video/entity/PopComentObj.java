/*
 * Plain public-field record of a comment action: ids, reply target, content and an actionType
 * code.
 */
package com.km.video.entity;

public class PopComentObj {
    public String id;
    public String replyUid;
    public String replyUName;
    public String vid;
    public String commentId;                 //被失败回复的评论id
    public String toContentId;               //被失败回复的二级父评论id
    public int actionType;                  //-1:直接回复/或失败后直接的删除;0:点赞;1:顶级评论对应子评论的回复;2:对话框里的顶级评论回复;3:被失败回复的评论;
    public String replyId;
    public String content;
}
