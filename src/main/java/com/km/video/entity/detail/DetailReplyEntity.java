/*
 * All replies to one comment: the parent comment, a page of replies, the ids the user has liked
 * and the video the comment belongs to. The list getters lazily create empty lists. content and
 * video_info may be null, and the page total is a string.
 */
package com.km.video.entity.detail;

import java.util.ArrayList;

/**
 * 评论的全部回复
 */
public class DetailReplyEntity {

    private String pagetotal;
    private CommentBean content;//被回复的评论
    private ArrayList<CommentBean> reply_datas;//回复列表
    private ArrayList<String> likes;//已点赞的评论id
    private ReplayVideoInfo video_info;//评论所属视频

    public String getPagetotal() {
        return pagetotal;
    }

    public CommentBean getContent() {
        return content;
    }

    /**
     * Creates and keeps an empty list on first access, so callers never get null.
     */
    public ArrayList<CommentBean> getReply_datas() {
        if (reply_datas == null) {
            reply_datas = new ArrayList<>();
        }
        return reply_datas;
    }

    /**
     * Same lazily created empty list, holding liked comment ids as strings.
     */
    public ArrayList<String> getLikes() {
        if (likes == null) {
            likes = new ArrayList<>();
        }
        return likes;
    }

    public ReplayVideoInfo getVideo_info() {
        return video_info;
    }

    /**
     * Id, title and cover of the video the comment belongs to.
     */
    public static class ReplayVideoInfo {
        private String vid;
        private String title;
        private String pic;

        public String getVid() {
            return vid;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }
    }
}
