/*
 * Builds readable analytics event names and sends them to EventTracker. Each method formats a
 * string resource with the ad type, the placement's own fields and a fixed Chinese action label.
 * It logs the result under the Statistics tag, then calls EventTracker.track with the same
 * context. Each resource must have as many format slots as the methods pass. String.format ignores
 * extra arguments but throws MissingFormatArgumentException when too few are given, so changing a
 * resource means checking every method that uses it.
 */
package com.km.video.ad.helper;

import android.content.Context;

import com.km.video.ad.AdLogger;
import com.km.video.R;
import com.sdk.statistics.EventTracker;

public class AdStatistics {
    /**
     * Holds the same text as the literal "Statistics" that later methods pass directly, so all of
     * these methods log under one tag.
     */
    private static String TAG = "Statistics";

    /**
     * 开机广告点击
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportSplashClick(Context context,String adType){
        // statistic_splash takes two values, the ad type and then the action; the label here marks
        // an ad click.
        String splashClick = String.format(context.getResources().getString(R.string.statistic_splash),adType,"点击广告");
        AdLogger.logWarn(TAG, "splashClick = "+splashClick);
        EventTracker.track(context,splashClick);
    }

    /**
     * 开机广告请求
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportSplashRequest(Context context,String adType){
        // Same splash resource, with the request-succeeded label.
        String splashRequest = String.format(context.getResources().getString(R.string.statistic_splash),adType,"请求成功");
        AdLogger.logWarn(TAG, "splashRequest = "+splashRequest);
        EventTracker.track(context,splashRequest);
    }

    /**
     * 开机广告展示
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportSplashExposure(Context context,String adType){
        // Same splash resource, with the shown-successfully label.
        String splashExposured = String.format(context.getResources().getString(R.string.statistic_splash),adType,"展示成功");
        AdLogger.logWarn(TAG, "splashExposured = "+splashExposured);
        EventTracker.track(context,splashExposured);
    }

    /**
     * 列表广告开始播放
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportMainPlayStart(Context context, String adType, String categoryName, String position){
        // statistic_main_list takes four values in order: ad type, category name, position and
        // action. The label here marks the start of playback.
        String playStart = String.format(context.getResources().getString(R.string.statistic_main_list),adType,categoryName,position,"开始播放");
        AdLogger.logWarn(TAG, "playStart = "+playStart);
        EventTracker.track(context,playStart);
    }

    /**
     * 列表广告播放完成
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportMainPlayCompletion(Context context, String adType, String categoryName, String position){
        // Main list resource with the playback-finished label; only the last argument differs from
        // reportMainPlayStart.
        String playCompletion = String.format(context.getResources().getString(R.string.statistic_main_list),adType,categoryName,position,"播放完成");
        AdLogger.logWarn(TAG, "playCompletion = "+playCompletion);
        EventTracker.track(context,playCompletion);
    }

    /**
     * 列表广告点击
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportMainClick(Context context,String adType, String categoryName, String position){
        // Main list resource with the ad-click label.
        String mainClick = String.format(context.getResources().getString(R.string.statistic_main_list),adType,categoryName,position,"点击广告");
        AdLogger.logWarn(TAG, "mainClick = "+mainClick);
        EventTracker.track(context,mainClick);
    }

    /**
     * 广告请求成功
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportMainRequest(Context context, String adType, String categoryName, String position){
        // Main list resource with the request-succeeded label.
        String mainRequest = String.format(context.getResources().getString(R.string.statistic_main_list),adType,categoryName,position,"请求成功");
        AdLogger.logWarn(TAG, "mainRequest = "+mainRequest);
        EventTracker.track(context,mainRequest);
    }

    /**
     * 广告展示成功
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportMainExposure(Context context,String adType, String categoryName, String position){
        // Main list resource with the shown-successfully label, so the tracked name differs from
        // the one in reportMainRequest only in its last part.
        String mainRequest = String.format(context.getResources().getString(R.string.statistic_main_list),adType,categoryName,position,"展示成功");
        AdLogger.logWarn("Statistics", "mainRequest = "+mainRequest);
        EventTracker.track(context,mainRequest);
    }

    public static void reportBehindClick(Context context, String adType, String categoryName, String position){
        // statistic_behind uses the same four-value order as the main list resource, so the behind
        // methods match the main list ones except for the resource; this one tracks a click.
        String behindClick = String.format(context.getResources().getString(R.string.statistic_behind),adType,categoryName,position,"点击广告");
        AdLogger.logWarn("Statistics", "behindClick = "+behindClick);
        EventTracker.track(context,behindClick);
    }

    /**
     * behind 位置广告请求成功
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportBehindRequest(Context context,String adType, String categoryName, String position){
        // Behind resource with the request-succeeded label.
        String behindRequest = String.format(context.getResources().getString(R.string.statistic_behind),adType,categoryName,position,"请求成功");
        AdLogger.logWarn("Statistics", "behindRequest = "+behindRequest);
        EventTracker.track(context,behindRequest);
    }

    /**
     * behind 位置广告展示成功
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportBehindExposure(Context context,String adType, String categoryName, String position){
        // Behind resource with the shown-successfully label.
        String behindExposured = String.format(context.getResources().getString(R.string.statistic_behind),adType,categoryName,position,"展示成功");
        AdLogger.logWarn("Statistics", "behindExposured = "+behindExposured);
        EventTracker.track(context,behindExposured);
    }

    /**
     * behind 位置广告开始播放
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportBehindPlayStart(Context context, String adType, String categoryName, String position){
        // Behind resource with the playback-started label.
        String behindPlayStart = String.format(context.getResources().getString(R.string.statistic_behind),adType,categoryName,position,"开始播放");
        AdLogger.logWarn("Statistics", "behindPlayStart = "+behindPlayStart);
        EventTracker.track(context,behindPlayStart);
    }

    /**
     * behind 位置广告播放完成
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportBehindPlayCompletion(Context context, String adType, String categoryName, String position){
        // Behind resource with the playback-finished label.
        String behindPlayStart = String.format(context.getResources().getString(R.string.statistic_behind),adType,categoryName,position,"播放完成");
        AdLogger.logWarn("Statistics", "behindPlayStart = "+behindPlayStart);
        EventTracker.track(context,behindPlayStart);
    }


    /**
     * spot 广告点击
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportSpotClick(Context context, String adType, String pageName){
        // statistic_spot takes three values: ad type, page name and action. Spot events carry no
        // category or position.
        String spotClick = String.format(context.getResources().getString(R.string.statistic_spot),adType,pageName,"点击广告");
        AdLogger.logWarn("Statistics", "spotClick = "+spotClick);
        EventTracker.track(context,spotClick);
    }

    /**
     * spot 广告请求成功
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportSpotRequest(Context context, String adType, String pageName){
        // Spot resource with the request-succeeded label.
        String spotRequest = String.format(context.getResources().getString(R.string.statistic_spot),adType,pageName,"请求成功");
        AdLogger.logWarn("Statistics", "spotRequest = "+spotRequest);
        EventTracker.track(context,spotRequest);
    }

    /**
     * spot 广告展示成功
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportSpotExposure(Context context, String adType, String pageName){
        // Spot resource with the shown-successfully label.
        String spotExposured = String.format(context.getResources().getString(R.string.statistic_spot),adType,pageName,"展示成功");
        AdLogger.logWarn("Statistics", "spotExposured = "+spotExposured);
        EventTracker.track(context,spotExposured);
    }

    /**
     * 详情页点击广告
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void reportDetailClick(Context context, String adType,String id, String categoryName, String position){
        // statistic_detail takes five values in order: ad type, id, category name, position and
        // action. Compared with the main list resource, the id is the only extra field.
        String detailClick = String.format(context.getResources().getString(R.string.statistic_detail),adType,id,categoryName,position,"点击广告");
        AdLogger.logWarn("Statistics", "detailClick = "+detailClick);
        EventTracker.track(context,detailClick);
    }

    public static void reportDetailRequest(Context context, String adType, String id, String categoryName, String position){
        // Detail resource with the request-succeeded label.
        String detailClick = String.format(context.getResources().getString(R.string.statistic_detail),adType,id,categoryName,position,"请求成功");
        AdLogger.logWarn("Statistics", "detailRequest = "+detailClick);
        EventTracker.track(context,detailClick);
    }
    public static void reportDetailExposure(Context context, String adType, String id, String categoryName, String position){
        // Detail resource with the shown-successfully label.
        String detailClick = String.format(context.getResources().getString(R.string.statistic_detail),adType,id,categoryName,position,"展示成功");
        AdLogger.logWarn("Statistics", "detailExposured = "+detailClick);
        EventTracker.track(context,detailClick);
    }

}
