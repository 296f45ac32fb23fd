package com.km.video.statistic;

import android.content.Context;

import com.analytics.common.StatAgent;
import com.km.video.R;

/**
 * 埋点数据上报
 */

public class StatisticReporter2 {

    // 视频详情页全屏点击收藏    额外1，传视频vid
    public static void reportFullscreenFav(Context context, String vid) {
        // Each method loads its format string from resources and fills its %s placeholders in
        // argument order. A null argument is written as the text "null". Extra arguments are
        // ignored, but a placeholder left without an argument makes String.format throw
        // MissingFormatArgumentException.
        String event = String.format(context.getResources().getString(R.string.statistic_detailvideo_fullscreen_fav_click), vid);
        StatAgent.onEvent(context, event);
    }
    /***
     *----------------------视频合辑 专辑详细页-----------------
     */
    //统计专辑详情页面访问量
    public static void reportAlbumDetailVisit(Context context,String category,String aid){
        // Category comes before aid here. The argument order must match the placeholder order in
        // statistic_albumdetal_visits.
        String event = String.format(context.getResources().getString(R.string.statistic_albumdetal_visits),category,aid);
        StatAgent.onEvent(context, event);
    }

    /*
    * 进入选集
    *------页面统计事件------
    */
    public static void albumAnthology(Context context, String aid){
        String event = String.format(context.getResources().getString(R.string.statistic_album_video_anthology), aid);
        StatAgent.onEvent(context, event);
    }

    /**
     * 专辑详情视频列表排序点击
     * @param context
     * @param aid   aid
     */
    public static void albumVideoSort(Context context, String aid) {
        String event = String.format(context.getResources().getString(R.string.statistic_album_video_sort), aid);
        StatAgent.onEvent(context, event);
    }

    /**
     * 点击刷新
     * @param context
     * @param aid aid
     */
    public static void albumVideoRefresh(Context context, String aid) {
        String event = String.format(context.getResources().getString(R.string.statistic_album_video_refresh), aid);
        StatAgent.onEvent(context, event);
    }

    /**
     * 下拉刷新
     * @param context
     * @param aid aid
     */
    public static void albumVideoPullRefresh(Context context, String aid) {
        String event = String.format(context.getResources().getString(R.string.statistic_album_video_pull_refresh), aid);
        StatAgent.onEvent(context, event);
    }
    //专辑详情页头图点击
    public static void reportAuthorClick(Context context, String aid) {
        String event = String.format(context.getResources().getString(R.string.statistic_album_detail_headline_photo), aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 点击关注(专辑详情页头图)
     * @param context
     * @param vid 视频id
     * @param aid aid
     */
    public static void reportAuthorFollow(Context context, String vid, String aid) {
        // Arguments go in vid then aid, matching the placeholder order of the resource.
        String event = String.format(context.getResources().getString(R.string.statistic_album_detail_headline_follow),  vid,aid);
        StatAgent.onEvent(context, event);
    }

    /**
     * 收起（相关推荐仅限列表视频）
     * @param context
     * @param vid 视频id
     * @param aid aid
     */
    public static void reportAlbumClick(Context context, String vid, String aid) {
        // Collapse and expand both format statistic_album_related_click with the same vid and aid.
        String event = String.format(context.getResources().getString(R.string.statistic_album_related_click),  vid,aid);
        StatAgent.onEvent(context, event);
    }

    /**
     * 展开较多（相关推荐仅限列表视频）
     * @param context
     * @param vid 视频id
     * @param aid aid
     */
    public static void reportHomeAlbumClick(Context context, String vid, String aid) {
        // Same resource and arguments as reportAlbumClick, so both calls produce an identical
        // event string.
        String event = String.format(context.getResources().getString(R.string.statistic_album_related_click),  vid,aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 点击关注（相关推荐仅限列表视频）
     * @param context
     * @param vid 视频id
     * @param aid aid
     * @param upid upid
     */
    public static void reportHomeAlbumFollow(Context context, String vid, String aid, String upid) {
        // The arguments go in as vid, upid, aid, not in parameter order. This order must match the
        // placeholders in statistic_album_related_follow.
        String event = String.format(context.getResources().getString(R.string.statistic_album_related_follow),  vid,upid,aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 点击关注 (视频单页简介点击关注)
     * @param context
     * @param vid 视频id
     * @param aid aid
     * @param upid upid
     */
    public static void reportAlbumFollow(Context context, String vid, String aid, String upid) {
        // The arguments go in as vid, upid, aid, not in parameter order.
        String event = String.format(context.getResources().getString(R.string.statistic_album_author_follow),  vid,upid,aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 点击关注
     * @param context
     * @param vid 视频id
     * @param aid aid
     * @param upid upid
     * */
    public static void reportAlbumDetailFollow(Context context, String vid, String aid, String upid) {
        // This one puts upid first, then vid, then aid. Keep it aligned with
        // statistic_albumdetail_follow.
        String event = String.format(context.getResources().getString(R.string.statistic_albumdetail_follow),  upid,vid,aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 视频详情页分享
     * @param context
     * @param vid 视频id
     * @param aid aid
     * */
    public static void reportAlbumDetailShare(Context context, String vid, String aid) {
        String event = String.format(context.getResources().getString(R.string.statistic_albumdetail_share), vid,aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 视频详情页分享到平台
     * @param context
     * @param vid 视频id
     * @param aid aid
     * @param upid upid
     * */
    public static void reportAlbumDetailSharePlatform(Context context, String vid, String aid, String upid) {
        // Here the arguments stay in parameter order: vid, aid, upid.
        String event = String.format(context.getResources().getString(R.string.statistic_albumdetail_share_platform), vid,aid,upid);
        StatAgent.onEvent(context, event);
    }
    /*
    * 专辑详情页播放
    * type  视频类型
    * aid  album的id
    * vid  视频的id
    * */
    public static void albumDetailPlayClick(Context context, String type, String aid, String vid, String poi){
        // Four placeholders, filled in the order type, aid, vid, poi.
        String event = String.format(context.getResources().getString(R.string.statistic_albumdetail_click), type, aid,vid,poi);
        StatAgent.onEvent(context, event);
    }

    /*
     * 专栏页访问
     */
    public static void reportWorthVisit(Context context, String vid){
        String event = String.format(context.getResources().getString(R.string.statistic_worth_visits), vid);
        StatAgent.onEvent(context, event);
    }
    /*
     * 专栏页点击Tab
     */
    public static void reportWorthTabClick(Context context, String vid){
        String event = String.format(context.getResources().getString(R.string.statistic_worth_tab_click), vid);
        StatAgent.onEvent(context, event);
    }
    /*
  * 搜索
  */
    public static void worthSearch(Context context){
        // Formatted with no arguments. The resource may hold no specifier that consumes an
        // argument, and a literal percent sign must be written as %%.
        String event = String.format(context.getResources().getString(R.string.statistic_worth_search));
        StatAgent.onEvent(context, event);
    }
    /**
     * 专题页点击焦点图
     *
     * @param context
     * @param subName   专栏名
     * @param operate   操作类型
     * @param aid       操作id
     */
    public static void reportWorthFocusClick(Context context, String subName, String operate, String aid, String vid) {
        // Four placeholders, filled in the order subName, operate, aid, vid.
        String event = String.format(context.getResources().getString(R.string.statistic_worth_focus_click), subName, operate, aid,vid);
        StatAgent.onEvent(context, event);
    }

    /**
     * 专栏页“最新”>“更多”
     * @param context
     * @param subName
     */
    public static void reportWorthNewestMore(Context context, String subName) {
        String event = String.format(context.getResources().getString(R.string.statistic_worth_newest_more), subName);
        StatAgent.onEvent(context, event);
    }
    /**
     * 专栏页“最新”点击item
     * @param context
     * @param subName 专栏名称
     * @param aid     专辑ID
     * @param operatePos 点击位置
     */
    public static void reportWorthNewestItemClick(Context context, String subName, String aid,String operatePos) {
        // Aid and position share one placeholder, joined by "_". For example, aid "12" and
        // operatePos "3" give "12_3".
        String event = String.format(context.getResources().getString(R.string.statistic_worth_newest_item_click), subName, aid + "_" + operatePos);
        StatAgent.onEvent(context, event);
    }
    /**
     * 专栏页列表点击Tab（点击准备中，已上线，点击展开列表也触发。）
     * @param context
     * @param subName 专栏名
     * @param tabName   Tab名
     */
    public static void worthListTabClick(Context context, String subName, String tabName) {
        String event = String.format(context.getResources().getString(R.string.statistic_worth_list_tab_click), subName, tabName);
        StatAgent.onEvent(context, event);
    }

    /**
     * 专栏页列表点击item
     * @param context
     * @param aid 专辑ID
     */
    public static void reportWorthListItemClick(Context context, String aid) {
        String event = String.format(context.getResources().getString(R.string.statistic_worth_list_item_click), aid);
        StatAgent.onEvent(context, event);
    }
    /**
     * 专栏页列表查看更多，当列表已上线展开时，显示”收起“，触发该事件，参数为“关闭”
     * @param context
     * @param subName   专栏名
     * @param operate   操作名
     */
    public static void reportWorthListTabMore(Context context, String subName, String operate) {
        // Per the method doc, operate is the "关闭" text when the expanded list is being collapsed.
        String event = String.format(context.getResources().getString(R.string.statistic_worth_list_tab_more), subName, operate);
        StatAgent.onEvent(context, event);
    }

    /**
     * 专栏页进入，按日期切换也算
     * @param context
     * @param subName   专栏名
     */
    public static void reportWorthSubVisit(Context context, String subName) {
        String event = String.format(context.getResources().getString(R.string.statistic_worth_sub_visit), subName);
        StatAgent.onEvent(context, event);
    }

    /**
     * 点击专栏
     * @param context
     * @param subName   专栏名
     */
    public static void reportWorthSubClick(Context context, String subName) {
        String event = String.format(context.getResources().getString(R.string.statistic_worth_sub_click), subName);
        StatAgent.onEvent(context, event);
    }

    /**
     * 专栏页推荐搜索点击
     * @param context
     * @param subName   专栏名
     */
    public static void reportWorthSubSearch(Context context, String subName) {
        String event = String.format(context.getResources().getString(R.string.statistic_worth_sub_search), subName);
        StatAgent.onEvent(context, event);
    }
}
