/*
 * Builds statistics events stamped with the stored user id and userMode, and sends them in batches
 * through StatisticsSender. Only show events go into the static pendingEvents queue, which
 * flushEvents sends when it is not empty. Click and play events are returned for the caller to
 * fill in and send. uploadIfNeeded starts a delayed upload once the stored event table holds more
 * rows than the configured threshold.
 */
package com.km.video.analytics;

import com.km.video.activity.KmApplicationLike;
import com.km.video.helper.AppPrefs;
import com.km.video.statistics.StatisticsSender;
import com.km.video.statistics.StatisticsUploader;
import com.km.video.statistics.model.KmObj;
import com.km.video.statistics.store.DbConstants;
import com.km.video.statistics.store.StatisticsDatabase;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {

    /**
     * Read each time baseEvent runs, so a change affects only events built afterwards.
     */
    public static String userMode = "1";
    private static List<KmObj> pendingEvents = new ArrayList<>();

    public static KmObj baseEvent() {
        return new KmObj().setUid(AppPrefs.getUserId(KmApplicationLike.mContext)).setUserMode(userMode);
    }

    public static KmObj clickEvent() {
        return baseEvent().setAction("click");
    }

    public static KmObj playEvent() {
        return baseEvent().setAction("play");
    }

    public static KmObj showEvent() {
        // Queued as soon as it is created, so flushEvents sends a show event even if the caller
        // never sends it.
        final KmObj event = baseEvent().setAction("show");
        queueEvent(event);
        return event;
    }

    private static void queueEvent(KmObj event) {
        pendingEvents.add(event);
    }

    /**
     * An empty queue sends nothing.
     */
    public static void flushEvents() {
        if (pendingEvents.size() != 0) {
            StatisticsSender.sendBatch(pendingEvents);
        }
    }

    public static void uploadEvents(List<KmObj> events) {
        StatisticsSender.sendBatch(events);
    }
    
    //初始化统计
    public static void initStatistics() {
        StatisticsUploader.sendDelayed(KmApplicationLike.mContext);
    }
    
    /**发送数据。
     * 
     * 当未发送的数据条数超过 AppPrefs.getAliyunPointNum() 时, 将自动上传.
     */
    public static void uploadIfNeeded() {
        // The comparison is strictly greater: with a threshold of 20, 21 stored rows trigger an
        // upload and 20 do not.
        if(StatisticsDatabase.getInstance(KmApplicationLike.mContext).count(DbConstants.Table.TABLE_NAME) > AppPrefs.getAliyunPointNum()){
            initStatistics();
        }
    }
}
