/*
 * Queues analytics events into the local SQLite store on a fixed thread pool and never uploads
 * them itself. Each event gets a network label and the cached device fields, is turned into JSON
 * with Gson and stored as one row, which StatisticsUploader later reads. init must run first:
 * while appContext is null, every submitted event is dropped without trace.
 */
package com.km.video.statistics;

import android.content.Context;

import com.google.gson.Gson;
import com.km.video.statistics.model.KmObj;
import com.km.video.statistics.store.DbConstants;
import com.km.video.statistics.store.StatisticsDatabase;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件缓存发送(只存储到数据库中)
 */
public class StatisticsSender {

    private static Context appContext;
    /**
     * Shared by send tasks; sendBatch makes its own instance for each run.
     */
    private static Gson gson = new Gson();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns true only for a null event, which callers treat as skip; otherwise copies the static
     * DeviceInfo fields, which are null if DeviceInfo.init has not run, and returns false.
     */
    public static boolean fillDeviceInfo(KmObj obj) {
        if (obj == null) {
            return true;
        }
        obj.imei = DeviceInfo.imei;
        obj.terminal = DeviceInfo.terminal;
        obj.os = DeviceInfo.os;
        obj.version = DeviceInfo.version;
        obj.channel = DeviceInfo.channel;
        obj.ratio = DeviceInfo.ratio;
        return false;
    }

    /**
     * 添加一条事件发送到统计服务缓存中
     *
     * @param obj 需要发送的事件
     */
    public static void send(final KmObj obj) {
        ExecutorUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                // Events sent before init are discarded here, not retried.
                if (appContext != null) {
                    //网络状态填充
                    if (NetworkUtils.isNetworkAvailable(appContext)) {
                        if (NetworkUtils.isWifi(appContext)) {
                            obj.network = "wifi";
                        } else {
                            obj.network = "mobile";
                        }
                    } else {
                        // No connection is stored as an empty label rather than null.
                        obj.network = "";
                    }

                    boolean result = fillDeviceInfo(obj);
                    if (result) return;
                    String target = gson.toJson(obj);
                    LogUtils.log(StatisticsConstants.TAG, "km target = " + target);
                    StatisticsDatabase.getInstance(appContext).insert(DbConstants.Table.TABLE_NAME, target);
                }
            }
        });
    }

    /**
     * 添加一组事件点到统计服务缓存文件中
     *
     * @param events 需要发送的事件
     */
    public static void sendBatch(final List<KmObj> events) {
        ExecutorUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (appContext != null) {
                    Gson gson = new Gson();
                    List<String> temps = new ArrayList<>();
                    List<KmObj> data = new ArrayList<>();
                    data.addAll(events);
                    // The caller's list is emptied here, on the worker thread, after its entries
                    // are copied.
                    events.clear();
                    // The network state is read once and applied to every event in the batch.
                    String network = "";
                    if (NetworkUtils.isNetworkAvailable(appContext)) {
                        if (NetworkUtils.isWifi(appContext)) {
                            network = "wifi";
                        } else {
                            network = "mobile";
                        }
                    }
                    KmObj obj = null;
                    int size = data.size();
                    for (int i = 0; i < size; i++) {
                        obj = data.get(i);
                        if (obj == null) continue;
                        obj.network = network;
                        boolean result = fillDeviceInfo(obj);
                        if (result) {
                            continue;
                        }
                        temps.add(gson.toJson(obj));
                    }
                    data.clear();
                    // All converted events go in one insertAll call; a batch of only null entries
                    // writes nothing. E.g. [a, null, b] stores two rows.
                    if (temps.size() > 0) {
                        LogUtils.log("statistic", "km target = " + temps);
                        StatisticsDatabase.getInstance(appContext).insertAll(DbConstants.Table.TABLE_NAME, temps);
                    }
                }
            }
        });
    }
}
