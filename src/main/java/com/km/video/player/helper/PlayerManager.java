/*
 * Counts watched time in two tallies: a daily total kept in preferences and a per-video count sent
 * as an analytics event. Each call to increaseWatchTime adds one unit, which the logs call a
 * second. Every 120 calls the daily total is posted to the server unless the coin task is marked
 * finished. The reply can switch a red-dot flag through EventBus and preferences, and can mark the
 * task finished, which stops further posts. checkDayChange resets the daily tally when the stored
 * date differs from today, and reportSingleVideo sends and clears the per-video count.
 */
package com.km.video.player.helper;

import android.text.TextUtils;

import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.DataEntity;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.eventbus.RedEvent;
import com.km.video.helper.AppPrefs;
import com.km.video.api.ApiRequests;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PlayerManager {
    /**
     * Public and volatile. release sets it to null, so the next getInstance reloads the total from
     * preferences.
     */
    public static volatile PlayerManager instance;
    private int watchTime = 0;
    private int reportCounter = 0;
    private final int reportInterval = 120;
    private final String TAG = "UserWatchTimeHelper";
    private String pageName;
    /**
     * Units counted since the last reportSingleVideo. resetWatchTime leaves it alone.
     */
    private int unreportedSeconds = 0;

    public PlayerManager() {
        // Restores the stored daily total, so counting continues across restarts.
        watchTime = AppPrefs.getUserWatchVideoTime(KmApplicationLike.mContext);
    }

    public static PlayerManager getInstance() {

        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }

        }
        return instance;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
        LogUtils.d(TAG, "PageName: " + pageName);
    }


    public void increaseWatchTime() {
        watchTime++;
        AppPrefs.setUserWatchVideoTime(KmApplicationLike.mContext, watchTime);
        reportCounter++;
        unreportedSeconds++;
        // Example: 240 calls post at the 120th and the 240th, each time sending the whole total,
        // not the increment.
        if (reportCounter >= reportInterval) {
            reportCounter = 0;
            LogUtils.d(TAG, "发送播放时长请求到服务器: " + watchTime + " 秒 page: " + pageName);
            reportWatchTime();
        }
    }

    public void checkDayChange() {

        String oldDate = AppPrefs.getUserLatestOptionTime(KmApplicationLike.mContext);
        // Today's date in local time as year-month-day text. When no date is stored yet, today is
        // simply recorded without a reset.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        LogUtils.d(TAG, "检查校验是否是同一天 : oldDate: " + oldDate + " date: " + date);
        if (!TextUtils.isEmpty(oldDate)) {
            if (!oldDate.equals(date)) {
                getInstance().resetWatchTime();
            }
        }
        AppPrefs.setUserLatestOptionTime(KmApplicationLike.mContext, date);
    }


    private void reportWatchTime() {

        // Once this flag is set, posting stops until resetWatchTime clears it on a day change.
        if (AppPrefs.isFinishCoinTask()) {
            return;
        }

        RequestParams params = ApiRequests.createBaseRequest();
        //ctl=award&act=timeReceive

        params.addParam("ctl", "award");
        params.addParam("act", "timeReceive");
        params.addParam("api_ver", "v2.5");
        params.addParam("watch_time", watchTime + "");
        params.setUrl("http://api.example/app/index.php");
        // The request is sent asynchronously, and failures are ignored.
        OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onSuccess(Call call, int code, Object result) {
                DataEntity dataEntity;
                JSONObject jsonObject;
                try {
                    LogUtils.d(TAG, "result ; " + result);
                    dataEntity = DataEntity.newInstance((String) result);
                    if (dataEntity != null && dataEntity.isSuccess() && dataEntity.getInfo() != null) {
                        LogUtils.d(TAG, "dataEntity.getInfo(): " + dataEntity.getInfo().toString());
                        jsonObject = new JSONObject(dataEntity.getInfo().toString());
                        // A missing or null is_award leaves the red-dot state unchanged. Any
                        // non-empty value other than "0" turns it on.
                        if (!jsonObject.isNull("is_award")) {
                            String is_award = jsonObject.getString("is_award");
                            if (!TextUtils.isEmpty(is_award) && !is_award.equals("0")) {
                                LogUtils.d(TAG, "通知显示小红点 ");
                                EventBus.getDefault().post(new RedEvent(true));
                                AppPrefs.setKdsCoinRed(true);
                            } else {
                                LogUtils.d(TAG, "不显示小红点");
                                EventBus.getDefault().post(new RedEvent(false));
                                AppPrefs.setKdsCoinRed(false);
                            }
                        }
                        // Only the exact string "1" marks the task finished.
                        if (!jsonObject.isNull("task_finish")) {
                            if (jsonObject.getString("task_finish").equals("1")) {
                                // 小K币时长任务结束 关闭周期时长上报
                                AppPrefs.setFinishCoinTask(true);
                            }
                        }

                    }
                } catch (Exception e) {
                    // Malformed replies are swallowed here, so the counters are unaffected.
                    e.printStackTrace();
                }

            }
        });
    }


    public void reportSingleVideo(PlayerEntity entity) {
        LogUtils.d(TAG, "单个视频观看时长 : " + unreportedSeconds + " 秒 page: " + pageName + " vid: " + entity.vid + " title; " + entity.getTitle());
        // Skipped when nothing was watched since the last send, so no zero-valued events go out.
        if (unreportedSeconds != 0) {
            StringBuilder sb = new StringBuilder();
            // The event name is the prefix plus pageName, followed by parentId when it is present.
            sb.append("播放_总观看时长_" + pageName);
            if (entity.parentId != null)
                sb.append("_" + entity.parentId);
            String category = entity.category;
            if (category == null) {
                category = "";
            }

            EventTracker.baseEvent()
                    .setAction("use")
                    .setVid(entity.vid)
                    .setCategory(category)
                    .setEvent(sb.toString())
                    .setRectype(entity.from)
                    .setTraceId(entity.traceId)
                    .setPage(entity.page)
                    .setValue(String.valueOf(unreportedSeconds))
                    .send();
            // Cleared only after the event has been handed to the tracker.
            unreportedSeconds = 0;
        }
    }

    public void release() {
        instance = null;
    }

    /**
     * Called from checkDayChange when the date changes. It also clears the finished flag, so
     * periodic posting resumes.
     */
    public void resetWatchTime() {
        watchTime = 0;
        reportCounter = 0;
        AppPrefs.setFinishCoinTask(false);
        AppPrefs.setUserWatchVideoTime(KmApplicationLike.mContext, watchTime);
        LogUtils.d(TAG, "已经过了晚上12点，重置时间数据");
    }

}
