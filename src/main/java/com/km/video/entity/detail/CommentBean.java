/*
 * A comment with its author, the replied-to user and its newest replies, carried as Serializable.
 * Besides the server fields it holds local state: a video id, a like flag and a styled
 * SpannableString set from outside. Like and reply counts are strings.
 */
package com.km.video.entity.detail;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论实体
 */
public class CommentBean implements Serializable {

    public String id;
    public String vid;
    public String content;
    public String showTime;
    public String likes;//点赞数
    public String reply_count;//回复数
    public String tag;
    public String is_author;//"1":作者本人
    public UserBean user;
    public UserBean to_user;//被回复的用户
    public List<UserReplyEntry> userReplies;//最新的回复（最多3条）

    //本地字段
    public String videoId;
    public boolean isLike;
    /**
     * Transient, so it is left out of Java serialization and is null after a copy is read back; it
     * has to be built again from content.
     */
    public transient SpannableString spanContent;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getLikes() {
        return likes;
    }

    public String getReply_count() {
        return reply_count;
    }

    public String getTag() {
        return tag;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Only "1" marks the comment as written by the author.
     */
    public boolean isAuthor() {
        return "1".equals(is_author);
    }

    public SpannableString getSpanContent() {
        return spanContent;
    }

    /**
     * Creates and keeps an empty list on first access, so callers never get null.
     */
    public List<UserReplyEntry> getUserReplies() {
        if (userReplies == null) {
            userReplies = new ArrayList<>();
        }
        return userReplies;
    }

    /**
     * Minimal user profile, used both for the commenter and for the replied-to user.
     */
    public static class UserBean implements Serializable {
        public String id;
        public String name;
        public String pic;
        public String content;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }
    }

    /**
     * One preview reply; isAuthor follows the same "1" rule.
     */
    public static class UserReplyEntry implements Serializable {
        public String id;
        public String username;
        public String content;
        public String showTime;
        public String is_author;//"1":作者本人

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public boolean isAuthor() {
            return "1".equals(is_author);
        }
    }
}
