package com.km.video.statistics.model;

/**
 * 用户交互行为
 * user action
 * 建议使用统一小写进行参数传递
 * recommend to use lower case to transfer parameter
 */
public interface ActionType {

    /**
     * 播放
     */
    String PLAY = "play";

    /**
     * 点击
     */
    String CLICK = "click";

    /**
     * 点赞
     */
    String THUMB = "thumb";

    /**
     * 取消点赞
     */

    String UNTHUMB = "unthumb";

    /**
     * 收藏
     */
    String COLLECT = "collect";


    /**
     * 取消收藏
     */
    String UNCOLLECT = "uncollect";

    /**
     * 关注
     */
    String FOLLOW = "follow";

    /**
     * 取消关注
     */
    String UNFOLLOW = "unfollow";

    /**
     * 评论
     */
    String COMMENT = "comment";

    /**
     * 分享
     */
    String SHARE = "share";

    /**
     * 不感兴趣
     */
    String UNINTEREST = "uninterest";

    /**
     * 举报
     */
    String REPORT = "report";


    /**
     * 使用
     */
    String USE = "use";


    /**
     * 观看
     */
    String WATCH = "watch";

    /**
     * 显示
     */
    String SHOW = "show";

}
