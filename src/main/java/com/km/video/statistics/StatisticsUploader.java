/*
 * Posts stored or live analytics events to the statistics server on a cached thread pool. Both
 * paths wrap events as {"data": [...]} and attach the common device parameters from buildRequest.
 * sendRealtime sends one JSON event and never touches the store. sendDelayed drains the SQLite
 * table and deletes the uploaded rows only after the server reports success, so a failed upload is
 * retried on a later call.
 */
package com.km.video.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistics.store.DbConstants;
import com.km.video.statistics.store.StatisticsDatabase;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.Md5Utils;
import com.km.video.utils.SymbolMap;

import okhttp3.Call;

/**
 * 统计上传
 */
public class StatisticsUploader {

    /**
     * Uses com.km.video.utils.DeviceInfo, not the statistics DeviceInfo cache, for all device
     * fields.
     */
    private static RequestParams buildRequest(Context context) {
        String app_version = DeviceInfo.getAppVersionName(context);
        //http公共参数
        RequestParams params = new RequestParams();
        //设置包校验
        params.setSignKey(Md5Utils.md5(SymbolMap.symbolMap.get(app_version)));
        //设置渠道
        params.setPackChannel(DeviceInfo.getChannel(context));
        //设置包名
        params.setPackageName(context.getPackageName());
        params.setDeviceNo(DeviceInfo.getDeviceId2(context));
        //app版本
        params.setVcode(app_version);
        //openuuid
        params.setOpenUdid(DeviceInfo.getDeviceUuid(context));
        //系统版本
        params.setOs("Android");
        params.setOsVersion(DeviceInfo.getOsVersion());
        //设备型号
        params.setDeviceModel(DeviceInfo.getDeviceModel());
        return params;
    }

    public static void sendRealtime(final Context context, final String content) {
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                // content must be a single JSON value; it becomes the only element of data, e.g.
                // {"a":1} is sent as {"data":[{"a":1}]}.
                JsonParser parser = new JsonParser();
                JsonObject wrap = new JsonObject();
                JsonArray array = new JsonArray();
                array.add(parser.parse(content));
                wrap.add("data", array);
                String tempContent = wrap.toString();
                LogUtils.log(StatisticsConstants.TAG, "KM 实时发送-上传内容：" + tempContent);
                RequestParams params = buildRequest(context);
                params.setUrl(StatisticsConstants.SERVER_URL);
                params.setGzip(false);
                // No listener is passed, so the result is ignored and nothing is retried.
                OkHttpHelper.enqueueFormBodyGzip(params, tempContent, null);
            }
        });
    }

    public static void sendDelayed(final Context context) {
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {

                long startQueryTime = System.currentTimeMillis();
                // Only rows up to this id are deleted after the upload, so a row stored later stays.
                final long lastId = StatisticsDatabase.getInstance(context).maxId(DbConstants.Table.TABLE_NAME);
                JsonObject wrap = new JsonObject();
                // Reads every stored row at once, so the whole table is held in memory as one JSON
                // array.
                JsonArray array = StatisticsDatabase.getInstance(context).query2(DbConstants.Table.TABLE_NAME);
                boolean exception = false;
                int size = 0;
                // Building the string of a large array can run out of memory; that case is caught
                // and the upload skipped, leaving the rows for a later try.
                try {
                    if (TextUtils.isEmpty(array.toString())) return;
                    size = array.size();
                } catch (OutOfMemoryError e) {
                    exception = true;
                    e.printStackTrace();
                }
                // An empty table sends no request.
                if (exception || size == 0) {
                    return;
                }
                wrap.add("data", array);

                String temp = wrap.toString();
                LogUtils.log(StatisticsConstants.TAG, "KM 延迟发送-上传内容：" + temp);

                long endQueryTime = System.currentTimeMillis();
                LogUtils.log(StatisticsConstants.TAG, "KM 数据拼装时间：" + (endQueryTime - startQueryTime));
                RequestParams params = buildRequest(context);
                params.setUrl(StatisticsConstants.SERVER_URL);
                params.setGzip(false);
                //提交服务器，成功后才删除已上传的数据
                OkHttpHelper.enqueueFormBodyGzip(params, temp, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int code, Object result) {
                        // With rows 1 to 5 stored, lastId is 5 and only ids up to 5 are deleted
                        // here.
                        StatisticsDatabase.getInstance(context).deleteUpTo(DbConstants.Table.TABLE_NAME, lastId);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
            }
        });
    }
}
