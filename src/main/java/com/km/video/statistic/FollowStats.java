/*
 * Reports follow and subscription analytics events through EventTracker.track. Each method reads
 * an event id from a string resource. Methods that take extra arguments first run that resource
 * through String.format, so the arguments fill its format specifiers in order. The methods keep no
 * state and are independent of each other, so any one can be called wherever a Context is
 * available.
 */
package com.km.video.statistic;

import android.content.Context;

import com.sdk.statistics.EventTracker;
import com.km.video.R;

public class FollowStats {

    // 订阅
    /**
     * 内容页（播放器页）显示
     */
    public static void trackContentVisits(Context context) {
        // The given context both resolves the resource and is passed to the tracker; some later
        // methods hand the tracker the application context instead.
        EventTracker.track(context, context.getString(R.string.statistic_follow_content_visits));
    }

    /**
     * 内容页（播放器页）推荐区显示
     */
    public static void trackRecVisits(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_follow_rec_visits));
    }

    /**
     * 内容页（播放器页），订阅按钮点击
     */
    public static void trackContentClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_follow_content_click));
    }

    /**
     * 视频流页面  订阅按钮点击
     */
    public static void trackAddFollowClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_main_fav_add_follow_click));
    }

    /**
     * 内容页（播放器页）各推荐订阅按钮点击
     */
    public static void trackRecClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_follow_rec_click));
    }

    /**
     * 内容页（播放器页）各推荐名称点击
     */
    public static void trackRecNameClick(Context context, String sourceType) {
        // sourceType is the only format argument, so the tracked id changes with each source type.
        // For example, a pattern ending in %s with sourceType "album" ends in album.
        String eventId = String.format(context.getString(R.string.statistic_follow_rec_name_click), sourceType);
        EventTracker.track(context, eventId);
    }

    /**
     * 内容页（播放器页）各订阅按钮点击
     */
    public static void trackRecFollowClick(Context context, String isFollow) {
        // isFollow is a string, not a boolean, and goes into the event id verbatim.
        String eventId = String.format(context.getString(R.string.statistic_follow_rec_follow_click), isFollow);
        EventTracker.track(context, eventId);
    }

    /**
     * 内容页（播放器页）推荐区一键以下点击
     */
    public static void trackRecFollowAllClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_follow_rec_follow_all_click));
    }

    /**
     * 内容页（播放器页）推荐区去添加点击
     */
    public static void trackToAddFollowClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_follow_to_add_follow_click));
    }

    /**
     * 我的关注页（点击我的关注）视频播放进入播放器
     */
    public static void trackPlayClick(Context context, String followCount) {
        // getResources().getString returns the same string as context.getString. The event is
        // tracked on the application context rather than the caller's.
        String eventId = String.format(context.getResources().getString(R.string.statistic_follow_play_click), followCount);
        EventTracker.track(context.getApplicationContext(), eventId);
    }

    /**
     * 我的关注页）头部点击去添加
     */
    public static void trackMyFollowToAddClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_my_follow_to_add_follow_click));
    }

    /**
     * 我的关注页）有内容区订阅内容点击
     */
    public static void trackMyFollowContentClick(Context context, String type, String name, String isLive) {
        // The order type, name, isLive must match the order of the specifiers in the resource.
        String eventId = String.format(context.getString(R.string.statistic_my_follow_content_click), type, name, isLive);
        EventTracker.track(context, eventId);
    }

    //添加订阅

    /**
     * 添加关注页面  专辑入口点击
     */
    public static void trackAlbumTabClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_add_follow_album_tab_click));
    }

    /**
     * 跳去添加   一键订阅点击
     */
    public static void trackFollowTabClick(Context context) {
        EventTracker.track(context, context.getString(R.string.statistic_add_follow_follow_tab_click));
    }

    /**
     * 添加关注页面  各关注按钮点击
     */
    public static void trackFollowBtnClick(Context context, String tapName, String name, String isLive, String isFollow) {
        // Four arguments in the order tapName, name, isLive, isFollow. trackFollowContentClick
        // uses the same order with a different resource, so only the resource patterns tell the
        // two events apart.
        String eventId = String.format(context.getString(R.string.statistic_add_follow_follow_btn_click), tapName, name, isLive, isFollow);
        EventTracker.track(context, eventId);
    }

    /**
     * 添加关注页面  各内容区点击
     */
    public static void trackFollowContentClick(Context context, String tapName, String name, String isLive, String isFollow) {
        String eventId = String.format(context.getString(R.string.statistic_add_follow_content_click), tapName, name, isLive, isFollow);
        EventTracker.track(context, eventId);
    }

    //发现

    /**
     * 发现界面  公众号订阅按钮点击
     */
    public static void trackPubAccountFollowClick(Context context) {
        // From here to the end of the class, every method resolves its id through getResources,
        // passes context.getApplicationContext() to the tracker and takes no format arguments.
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_discovery_pub_account_follow_click));
    }

    /**
     * 发现界面  精选专辑订阅按钮点击
     */
    public static void trackAlbumFollowClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_discovery_album_follow_click));
    }

    /**
     * 我的关注页面显示
     */
    public static void trackMyFollowVisits(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_my_follow_visits));
    }

    /**
     * 发现页面显示
     */
    public static void trackDiscoveryVisits(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_discovery_visits));
    }

    /**
     * 推荐页面点击未订阅公众号内容区
     */
    public static void trackUnfollowPubAccountContentClick(Context context) {
        // The content-click and name-click methods below each split on followed versus unfollowed
        // and public account versus topic, with one fixed resource per combination.
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_unfollow_pub_account_content_click));
    }

    /**
     * 推荐页面点击未订阅专题内容区
     */
    public static void trackUnfollowTopicContentClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_unfollow_topic_content_click));
    }

    /**
     * 推荐页面点击已订阅公众号内容区
     */
    public static void trackFollowPubAccountContentClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_follow_pub_account_content_click));
    }

    /**
     * 推荐页面点击已订阅专题内容区
     */
    public static void trackFollowTopicContentClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_follow_topic_content_click));
    }

    /**
     * 推荐页面点击未订阅公众号名字
     */
    public static void trackUnfollowPubAccountNameClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_unfollow_pub_account_name_click));
    }

    /**
     * 推荐页面点击未订阅专题名字
     */
    public static void trackUnfollowTopicNameClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_unfollow_topic_name_click));
    }

    /**
     * 推荐页面点击已订阅公众号名字
     */
    public static void trackFollowPubAccountNameClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_follow_pub_account_name_click));
    }


    /**
     * 推荐页面点击已订阅专题名字
     */
    public static void trackFollowTopicNameClick(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_main_fav_follow_topic_name_click));
    }
}
