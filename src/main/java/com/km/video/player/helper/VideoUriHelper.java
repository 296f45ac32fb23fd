/*
 * Decodes Base64 play links from list data, fetches a video's full play information from the
 * server, and stores per-video resume positions. requestPlayerInfo sends an asynchronous request
 * and passes the parsed PlayerEntity to a PlayerInfoCallback, or the original request entity when
 * anything fails. The resume-time methods share one private preferences file keyed by video id.
 */
package com.km.video.player.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.km.video.activity.KmApplicationLike;
import com.km.video.api.ApiRequests;
import com.km.video.entity.DataEntity;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.Base64Codec;
import com.km.video.utils.LogUtils;

import okhttp3.Call;

/**
 * 播放地址相关：列表下发的 Base64 播放地址解码，请求完整播放信息，记录每个视频的续播位置
 */
public class VideoUriHelper {

    private static final String TAG = "VideoUriHelper";
    private static final String PREFS_PLAY_TIME = "km_play_time";

    /**
     * 列表中的 playlink 为 Base64 编码的地址，解码后是 http(s) 地址才返回，否则返回 null
     */
    public static String validatePlayUrl(String playlink) {
        if (TextUtils.isEmpty(playlink)) {
            return null;
        }
        try {
            // Decoded bytes become a String in the platform default charset; text without an http
            // or https prefix, or a decode failure, yields null.
            String url = new String(Base64Codec.decode(playlink));
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parsePlayLink(String playlink) {
        return validatePlayUrl(playlink);
    }

    /**
     * 请求视频的完整播放信息（清晰度列表、播放地址、广告、所属频道、统计事件），回调在主线程
     */
    public static void requestPlayerInfo(final PlayerEntity entity, final PlayerInfoCallback callback) {
        RequestParams params = ApiRequests.createBaseRequest();
        params.addParam("ctl", "detail");
        params.addParam("act", "playInfo");
        params.addParam("api_ver", "v2.6");
        // type_from is sent as an empty string when absent, so the parameter is always present.
        params.addParam("vid", entity.getVid());
        params.addParam("type_from", entity.type_from == null ? "" : entity.type_from);
        params.setUrl("http://api.video.example/app/index.php");

        OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object result) {
                PlayerEntity info = null;
                // The response is accepted only when it parses into a successful DataEntity with
                // an info object that maps to a PlayerEntity with a non-empty vid; otherwise
                // onError gets the original request entity.
                DataEntity data = result == null ? null : DataEntity.newInstance(result.toString());
                if (data != null && data.getStatus() != null && data.isSuccess() && data.getInfo() != null) {
                    info = (PlayerEntity) DataEntity.getInfoEntity(data.getInfo(), PlayerEntity.class);
                }
                if (info == null || TextUtils.isEmpty(info.getVid())) {
                    LogUtils.debug(TAG, "player info invalid: " + result);
                    if (callback != null) {
                        callback.onError(entity);
                    }
                    return;
                }
                // 统计字段以请求方为准
                info.copyTjInfo(info, entity);
                // page and isDelay are copied from the requesting entity so the result carries the
                // caller's values.
                info.page = entity.page;
                info.isDelay = entity.isDelay;
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onError(entity);
                }
            }
        });
    }

    private static SharedPreferences getPrefs() {
        // MODE_PRIVATE limits the file to this app; every resume record lives in this one file.
        return KmApplicationLike.mContext.getSharedPreferences(PREFS_PLAY_TIME, Context.MODE_PRIVATE);
    }

    /**
     * 记录的续播位置（毫秒），没有记录为 0
     */
    public static long getPlayTime(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return 0;
        }
        // Keys are "play_time_" followed by the vid, the same scheme setPlayTime and deleteRecord
        // use.
        return getPrefs().getLong("play_time_" + vid, 0);
    }

    public static void setPlayTime(String vid, int ms) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // The int milliseconds are widened to long; apply writes to disk asynchronously but
        // updates memory at once, so a following getPlayTime already sees the new value.
        getPrefs().edit().putLong("play_time_" + vid, ms).apply();
    }

    public static void deleteRecord(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        getPrefs().edit().remove("play_time_" + vid).apply();
    }

    public interface PlayerInfoCallback {
        void onSuccess(PlayerEntity info);

        void onError(PlayerEntity requested);
    }
}
