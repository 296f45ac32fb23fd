/*
 * Reports upload, tag editing and my-works events through EventTracker.track. Each event id is
 * read from a string resource and, where arguments are given, filled in by String.format. Every
 * method tracks on the context it receives, with no shared state.
 */
package com.km.video.statistic;

import android.content.Context;

import com.sdk.statistics.EventTracker;
import com.km.video.R;

/**
 * <br>类描述:上传相关统计
 */
public class UploadStats {
    /**
     * 上传页面
     */
    public static void trackUploadVisits(Context context, boolean isPermit) {
        // isPermit picks one of two fixed strings as the only format argument, so the permission
        // state shows up in the event id as one of exactly two values.
        String eventId = String.format(context.getString(R.string.upload_video_visits),
                isPermit ? "\u5df2\u83b7\u53d6\u6743\u9650" : "\u672a\u83b7\u53d6\u6743\u9650");
        EventTracker.track(context, eventId);
    }

    /**
     * 视频修改页
     */
    public static void trackModifyPages(Context context, String page1or2) {
        // page1or2 is inserted as given.
        String eventId = String.format(context.getString(R.string.upload_modify_pages),
                page1or2);
        EventTracker.track(context, eventId);
    }

    /**
     * 素材类型点击
     */
    public static void trackModifyTypeClick(Context context, String name) {
        String eventId = String.format(context.getString(R.string.upload_modify_type_click),
                name);
        EventTracker.track(context, eventId);
    }

    /**
     * 添加标签点击
     */
    public static void trackAddTagsClick(Context context, String fixedCount, String supposeCount, int count) {
        // count is converted with String.valueOf so all three format arguments are strings; for
        // example, 4 becomes "4". The order fixedCount, supposeCount, count must match the
        // resource.
        String eventId = String.format(context.getString(R.string.add_tags_click),
                fixedCount, supposeCount, String.valueOf(count));
        EventTracker.track(context, eventId);
    }

    /**
     * 删除标签点击
     */
    public static void trackDeleteTagsClick(Context context, String fixedCount, String supposeCount) {
        // Takes the same first two arguments as trackAddTagsClick, without the count.
        String eventId = String.format(context.getString(R.string.delete_tags_click),
                fixedCount, supposeCount);
        EventTracker.track(context, eventId);
    }

    /**
     * 我的作品页面
     */
    public static void trackProductionVisits(Context context) {
        EventTracker.track(context, context.getString(R.string.procuctions_visits));
    }

    /**
     * 我的作品列表点击
     *
     * @param vType		视频、直播间、非视频
     */
    public static void trackProductionClick(Context context, String vType) {
        // vType is inserted into the event id as given.
        String eventId = String.format(context.getString(R.string.procuctions_click),
                vType);
        EventTracker.track(context, eventId);
    }

    /**
     * 专辑作品删除点击
     */
    public static void trackAlbumProductionDeleteClick(Context context, String albumName, String videoName) {
        String eventId = String.format(context.getString(R.string.ablum_procuctions_delete_click),
                albumName, videoName);
        EventTracker.track(context, eventId);
    }

    /**
     * 专辑作品一键移入点击
     */
    public static void trackAlbumProductionMoveClick(Context context, String fromAlbumName, String toAlbumName) {
        // The source album name comes first and the destination second.
        String eventId = String.format(context.getString(R.string.ablum_procuctions_move_click),
                fromAlbumName, toAlbumName);
        EventTracker.track(context, eventId);
    }

    /**
     * 创建专辑窗弹出点击
     */
    public static void trackCreateAlbumClick(Context context) {
        EventTracker.track(context, context.getString(R.string.pop_create_album_click));
    }

}
