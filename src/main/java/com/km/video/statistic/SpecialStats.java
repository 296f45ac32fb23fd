/*
 * Tracks special album, new upload and topic detail events through EventTracker. Event ids come
 * from string resources, filled by String.format where arguments are given. Some methods then
 * route the id through trackWithSuffix, which appends the device id and the stored user id before
 * tracking. Others send it straight to EventTracker.track. Each method fixes for itself whether
 * its event carries that identity suffix.
 */
package com.km.video.statistic;

import android.content.Context;

import com.sdk.statistics.EventTracker;
import com.km.video.R;
import com.km.video.helper.AppPrefs;
import com.km.video.utils.DeviceInfo;

/**
 * <br>类描述:专题相关统计
 */
public class SpecialStats {

    /**
     * 追加设备信息和userId
     */
    public static String trackWithSuffix(Context context, String content) {
        // Builds content_deviceId_userId, tracks it and returns it. For example, content "visit"
        // with device id "d1" and user id "u9" gives "visit_d1_u9". String concatenation writes a
        // null id as the text null, so both underscores are always added.
        String uniqueNumber = DeviceInfo.getDeviceId2(context);
        String loginId = AppPrefs.getUserId(context);
        content = content + "_" + uniqueNumber + "_" + loginId;
        EventTracker.track(context, content);
        // The returned string is exactly the one that was tracked.
        return content;
    }


    // 上传新作

    /**
     * 上传新作页头部成功点击
     */
    public static void trackNewMovieTopSelectSuccess(Context context) {
        // Success and failure use separate resources with no arguments, so the two outcomes are
        // distinct events.
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_new_movie_top_select_success_click));
    }

    /**
     * 上传新作页头部失败点击
     */
    public static void trackNewMovieTopSelectFailure(Context context) {
        EventTracker.track(context.getApplicationContext(), context.getResources().getString(R.string.statistic_new_movie_top_select_failure_click));
    }

    /**
     * 上传新作页各分类点击
     */
    public static void trackNewMovieSortClick(Context context, String sortName) {
        // sortName is the only format argument.
        String event = String.format(context.getString(R.string.statistic_new_movie_top_select_sort_click),
                sortName);
        EventTracker.track(context, event);
    }

    /**
     * 上传新作页面   各专辑名称或点击
     */
    public static void trackNewMovieNameClick(Context context, String name) {
        String event = String.format(context.getString(R.string.statistic_new_movie_top_select_name_click), name);
        EventTracker.track(context, event);
    }

    // 专辑

    /**
     * 精彩专辑页  tab切换
     */
    public static void trackSpecialTripTabClick(Context context, String grade, String name) {
        // grade and name fill the pattern in that order.
        String event = String.format(context.getString(R.string.statistic_special_trip_tab_click),
                grade, name);
        EventTracker.track(context, event);
    }

    /**
     * 专辑页面  各分类点击
     */
    public static void trackSpecialSortClick(Context context, String fname, String sortName) {
        String event = String.format(context.getString(R.string.statistic_special_sort_click),
                fname, sortName);
        EventTracker.track(context, event);
    }

    /**
     * 专辑页面	各栏目查看更多按钮点击
     */
    public static void trackSpecialDetailMoreClick(Context context, String name, String inputWord) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_detail_more_click), name, inputWord);
        // Hands the application context to trackWithSuffix, so the device id lookup, user id
        // lookup and tracking all use it. The tracked id carries the identity suffix.
        content = trackWithSuffix(context.getApplicationContext(), content);
    }

    /**
     * 专辑页面 	各栏目标题点击
     */
    public static void trackSpecialDetailTitleClick(Context context, String name, String inputWord) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_detail_title_click), name, inputWord);
        content = trackWithSuffix(context.getApplicationContext(), content);
    }

    /**
     * 专辑页面 	各栏目内容区点击
     */
    public static void trackSpecialContentClick(Context context, String way, String positon, String name) {
        // Three arguments in the order way, positon, name, and the suffix is appended after
        // formatting.
        String content = String.format(context.getResources().getString(R.string.statistic_special_content_click), way, positon, name);
        content = trackWithSuffix(context.getApplicationContext(), content);
    }

    /**
     * 精彩专辑页，各个视频播放时点击统计
     */
    public static void trackSpecialPlayClick(Context context, String tapName, String name) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_play_click), tapName, name);
        // Tracked without the device and user suffix, unlike the neighbouring detail and tab
        // clicks.
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 精彩专辑页，各个专辑入口点击统计
     */
    public static void trackSpecialTabClick(Context context, String tapName, String typeName, String name) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_tab_click), tapName, typeName, name);
        // Three arguments in the order tapName, typeName, name, and the result is then suffixed.
        content = trackWithSuffix(context.getApplicationContext(), content);
    }

    /**
     * 进入专辑页
     */
    public static void trackSpecialVisit(Context context, String name) {
        // Entering the album page is tracked without the suffix, while entering the topic detail
        // page below is suffixed.
        String content = String.format(context.getResources().getString(R.string.statistic_special_visit), name);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 进入专辑详情页
     */
    public static void trackSpecialTopicDetailVisit(Context context, String tagName) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_visit), tagName);
        // Passes the caller's context rather than the application context to trackWithSuffix, so
        // the identity lookup and the tracking use that context.
        trackWithSuffix(context, content);
    }

    /**
     * 展示专辑话题分类标签
     */
    public static void trackTopicTagShow(Context context, String tagName) {
        // Showing and hiding the tag list use separate resources, and both are tracked without the
        // identity suffix.
        String content = String.format(context.getResources().getString(R.string.statistic_topic_tag_show), tagName);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 收起专辑话题分类标签
     */
    public static void trackTopicTagHide(Context context, String tagName) {
        String content = String.format(context.getResources().getString(R.string.statistic_topic_tag_unshow), tagName);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 展示专辑话题播放列表
     */
    public static void trackSpecialTopicDetailShow(Context context, String tagName) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_show), tagName);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 关闭专辑话题播放列表
     */
    public static void trackSpecialTopicDetailClose(Context context, String tagName) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_close), tagName);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 专辑话题播放列表筛选
     */
    public static void trackSpecialTopicDetailFilter(Context context, String tagName, String typeName) {
        // Filter and sort share the argument order tagName, typeName but use different resources.
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_filter), tagName, typeName);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 专辑话题播放列表排序
     */
    public static void trackSpecialTopicDetailSort(Context context, String tagName, String typeName) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_sort), tagName, typeName);
        EventTracker.track(context.getApplicationContext(), content);
    }

    /**
     * 关注主播
     */
    public static void trackSpecialTopicDetailFollow(Context context, String tagName) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_follow), tagName);
        // Follow and unfollow are suffixed, so each event id carries the device id and user id.
        trackWithSuffix(context, content);
    }

    /**
     * 取关主播
     */
    public static void trackSpecialTopicDetailUnfollow(Context context, String tagName) {
        String content = String.format(context.getResources().getString(R.string.statistic_special_topic_detail_unfollow), tagName);
        trackWithSuffix(context, content);
    }
}
