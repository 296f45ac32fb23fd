/*
 * Turns in-app actions into analytics events and sends them through EventTracker. Most methods
 * read a string resource, often a template filled by String.format with the caller's arguments,
 * and pass the text to EventTracker.onEvent. The helper sendWithDevice adds the device id and user
 * id to that text before sending. onAppStart stores a start time in AppPrefs that onAppExit later
 * reads, so a session's length depends on onAppStart having run first. A few paths also call the
 * server: the detail share-success event is forwarded with ApiRequests.receiveForward,
 * reportOpenTime posts URL-encoded JSON through ApiRequests.reportSpeed, and buildUserInfoJson
 * returns the logged-in user as JSON. The class holds no fields, so each call stands on its own
 * apart from the start time kept in AppPrefs.
 */
package com.km.video.statistic;

import android.content.Context;
import android.util.Log;

import com.sdk.statistics.EventTracker;
import com.google.gson.JsonObject;
import com.km.video.R;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.LogUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stateless holder of static report methods. All event ids are built from string resources, so the
 * exact wording of each event, and how many placeholders it has, lives in the resource files and
 * must match the number of arguments passed here.
 */
public class StatisticReporter {

    /**
     * 拼接设备号和用户id后上报
     */
    public static String sendWithDevice(Context context, String content) {
        // Each piece is joined with "_", so the event id becomes content_device_user. For example,
        // content "start", device id "d1" and user id "42" give "start_d1_42". Both values are
        // fetched fresh on every call, so a login or logout between two events changes the suffix.
        content += "_" + DeviceInfo.getDeviceId2(context);
        content += "_" + AppPrefs.getUserId(context);
        // The whole composed string is used as the event id, so every distinct device and user
        // pair produces its own event id on the tracker side.
        EventTracker.onEvent(context, content);
        // Returns the composed text so a caller can reuse or log exactly what was sent.
        return content;
    }

    /**
     * 统计app启动
     */
    public static void onAppStart(Context context) {
        // The start time must be saved before or alongside the launch event, because onAppExit
        // reads it back to work out the session length. Calling this again later moves the start
        // point forward.
        AppPrefs.saveKmStartTime();
        String action = context.getResources().getString(R.string.statistic_on_app_start);

        // Routed through sendWithDevice, so the launch event carries the device and user suffix.
        sendWithDevice(context, action);
    }


    /**
     * 统计app使用时长
     */
    public static void onAppExit(Context context) {
        // Session length is the wall-clock time now minus the start stored by onAppStart. Changes
        // to the system clock between the two calls go straight into the result.
        long cur = System.currentTimeMillis();
        long start = AppPrefs.getKmStartTime();
        long duration = cur - start;
        // Integer division by 1000 drops the remainder, so the value is whole seconds. For
        // example, 125900 ms becomes "125" and anything under one second becomes "0". The number
        // is filled into the exit template as text.
        String action = String.format(context.getResources().getString(R.string.statistic_on_app_exit), String.valueOf(duration / 1000));

        // The exit event also goes through sendWithDevice, so it carries the same device and user
        // suffix as the launch event.
        sendWithDevice(context, action);
    }


    /**
     * 统计登录相关
     */
    public static void recordTotal(Context context, String label) {
        // Fills the single placeholder of the total template with label, sends it without any
        // device suffix, and writes the same text to LogUtils.
        String action = String.format(context.getResources().getString(R.string.statistic_total), label);

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }

    /**
     * Same pattern as recordTotal but with the own template. The label is the only variable part.
     */
    public static void recordOwn(Context context, String label) {
        String action = String.format(context.getResources().getString(R.string.statistic_own), label);

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }


    /**
     * mode 1: 密码登录, 2: 短信登录
     */
    public static void recordByMode(Context context, String label, int mode) {
        // Only 1 (password) and 2 (SMS) send anything. Any other mode value, including 0, returns
        // without reporting.
        if (mode == 1) {
            recordPassword(context, label);
        } else if (mode == 2) {
            recordShortMessage(context, label);
        }
    }


    /**
     * SMS-login variant: the label fills the short-message template, and the result is sent and
     * logged.
     */
    public static void recordShortMessage(Context context, String label) {
        String action = String.format(context.getResources().getString(R.string.statistic_short_message), label);

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }

    /**
     * Password-login variant of the same send-and-log pattern.
     */
    public static void recordPassword(Context context, String label) {
        String action = String.format(context.getResources().getString(R.string.statistic_password), label );

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }


    /**
     * The label fills the data template. The result is sent and logged without a device suffix.
     */
    public static void recordData(Context context, String label) {
        String action = String.format(context.getResources().getString(R.string.statistic_data), label);

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }


    /**
     * Fixed event with no arguments. The resource text is sent as-is and also logged.
     */
    public static void onFindPasswordOk(Context context) {
        String action = context.getResources().getString(R.string.statistic_find_password_ok);

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }


    /**
     * The label fills the setting template, which is then sent and logged.
     */
    public static void recordSetting(Context context, String label) {
        String action = String.format(context.getResources().getString(R.string.statistic_setting), label);

        EventTracker.onEvent(context, action);
        LogUtils.log(action);
    }

    /**
     * 统计H5页面打开
     */
    public static void recordH5(Context context, String url) {
        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), url);
        // The raw URL itself is the event id, so each distinct URL counts as a separate event.
        // Only the log line gets the "H5:" prefix.
        LogUtils.log("H5:" + url);
    }


    /**
     * 暂无数据页点击
     */
    public static void recordNoFavClick(Context context, String posNo, String tabId, String type) {
        // The three values are joined with "_" into one format argument. For example, posNo "2",
        // tabId "7" and type "a" fill the single placeholder with "2_7_a".
        String content = String.format(context.getResources().getString(R.string.statistic_no_fav_click), posNo + "_" + tabId + "_" + type);

        // Sent with the device and user suffix added by sendWithDevice.
        sendWithDevice(context, content);
    }

    /**
     * 详情页动作
     */
    public static void recordDetailPlayerAction(Context context, String action) {
        // The application context is given to the tracker, while the caller's context is still
        // used to look up the template.
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_player_acton), action));
    }


    /**
     * 列表页点击关注
     */
    public static void recordListPlayerFollowClick(Context context, String action) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_list_player_follow_click), action));
    }

    /**
     * 列表页点击播放
     */
    public static void recordListPlayerPlayClick(Context context, String position, String vid, String type) {
        // The template takes three placeholders, filled in the order position, vid, type.
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_list_player_play_click), position, vid, type));
    }

    /**
     * 播放器点击全屏
     */
    public static void recordPlayerFullClick(Context context, String action) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_player_full_click), action));
    }

    /**
     * 播放器点击声音
     */
    public static void recordPlayerSoundClick(Context context, String vid) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_player_sound_click), vid));
    }

    /**
     * 播放器点击重播
     */
    public static void recordPlayerReplayClick(Context context, String vid) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_player_replay_click), vid));
    }

    /**
     * 播放器点击暂停
     */
    public static void recordPlayerPauseClick(Context context, String vid) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_player_pause_click), vid));
    }


    /**
     * 详情话题
     */
    public static void recordDetailTopicClick(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_topic_click));
    }

    /**
     * 详情公众号点击
     */
    public static void recordDetailPubAccountClick(Context context, String vid) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_pub_acount_click), vid));
    }

    /**
     * 详情关注点击
     */
    public static void recordDetailFollowClick(Context context, String vid) {
        // The vid fills the follow-click template.
        String content = String.format(context.getResources().getString(R.string.statistic_detail_follow_click), vid);

        // A trailing "_" is added after the formatted text before sending, so the event id is
        // "<formatted>_".
        EventTracker.onEvent(context.getApplicationContext(), content + "_");
    }


    /**
     * 详情推荐视频点击
     */
    public static void recordDetailRecVideoClick(Context context, String vid, String position) {
        // vid and position are joined with "_" into the template's single placeholder. For
        // example, vid "v9" and position "3" give "v9_3".
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_rec_video_click), vid + "_" + position));
    }


    /**
     * 详情底部分享点击
     */
    public static void recordDetailBottomShareClick(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_bottom_share_click));
    }

    /**
     * 详情简介分享点击
     */
    public static void recordDetailBriefShareClick(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_brief_share_click));
    }

    /**
     * 详情播放器顶部分享点击
     */
    public static void recordDetailTopShareClick(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_player_top_share_click));
    }

    /**
     * 详情播放器中心分享点击
     */
    public static void recordDetailCenterShareClick(Context context, String action) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_player_center_share_click), action));
    }

    /**
     * 详情分享成功
     */
    public static void recordDetailShareSuccess(Context context, String format, String position, String vid) {
        // format, position and vid are joined with "_" into one argument, for example "wx_2_v9".
        String data = String.format(context.getResources().getString(R.string.statistic_detail_share_success), format + "_" + position + "_" + vid);
        // This exact string is both the tracker event and the payload that receiveForward sends on
        // the next line, with a null second argument.
        EventTracker.onEvent(context.getApplicationContext(), data);

        // 开始分享成功转发
        ApiRequests.receiveForward(data, null);
    }

    /**
     * 详情播放完成自动播放下一个
     */
    public static void recordDetailAutoPlayNext(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_player_auto_playnext));
    }

    /**
     * 详情页用户加入播放下一个
     */
    public static void recordDetailUserToPlayNext(Context context, String action) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_player_user_to_playnext), action));
    }

    /**
     * 详情评论成功
     */
    public static void recordDetailCommentSuccess(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_comment_success));
    }

    /**
     * 详情点赞
     */
    public static void recordDetailCommentSupport(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_comment_support));
    }

    /**
     * 详情收藏
     */
    public static void recordDetailCollect(Context context) {
        EventTracker.onEvent(context.getApplicationContext(), context.getResources().getString(R.string.statistic_detail_collect));
    }

    /**
     * 详情页播放成功总数
     */
    public static void recordDetailPlaySuccess(Context context, String vid) {
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_play_success), vid));
    }

    /**
     * 详情页播放成功总时长
     */
    public static void recordDetailPlaySuccessTime(Context context, long duration) {
        // Whole seconds by integer division. For example, 61500 ms becomes "61". Negative
        // durations stay negative after the division.
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_play_success_time), String.valueOf(duration / 1000)));
    }

    /**
     * 提交视频打开时间
     *
     * @param time    时间
     * @param status  code
     */
    public static void reportOpenTime(Context context, long time, String netSpeed, String vid, String cdnUrl, int status) {
        // Every value is stored as a string: time through "" + time and status through
        // String.valueOf. For example, time 850 and status 0 give "open_time":"850" and
        // "status":"0".
        try {
            JSONObject json = new JSONObject();
            json.put("vid", vid);
            json.put("open_time", "" + time);
            json.put("net_speed", netSpeed);
            json.put("cdn_url", cdnUrl);
            json.put("status", String.valueOf(status));
            // Logs the JSON at error level before it is encoded.
            Log.e("gex", json.toString());
            // URLEncoder turns the JSON into form-encoded UTF-8, so braces, quotes and colons
            // become percent escapes and spaces become "+". The whole object travels as one
            // encoded string.
            ApiRequests.reportSpeed(URLEncoder.encode(json.toString(), "utf-8"));
        } catch (Exception e) {
            // Any exception from building or encoding the JSON is printed and swallowed. In that
            // case no speed report is sent and the caller gets no signal.
            e.printStackTrace();
        }

    }

    /**
     * 详情页播放失败总数
     */
    public static void recordDetailPlayFailed(Context context, String vid, boolean hasNet, int times, boolean playFailed, int stutasCode) {
        // Labels are appended to vid in a fixed order: network state, failure stage, optional API
        // error, then the status code.
        if (hasNet) {
            vid += "_有网络";
        } else {
            vid += "_无网络";
        }

        // A times value above zero counts as a failure during playback. Zero or a negative value
        // counts as a direct failure before playing.
        if (times > 0) {
            vid += "_播放过程中失败";
        } else {
            vid += "_直接播放失败";
        }

        // This label is added on top of the stage label, whatever times is. For example, vid "v1",
        // hasNet true, times 0, playFailed true and code 500 give
        // "v1_有网络_直接播放失败_直接播放失败_接口出错_错误码_500".
        if (playFailed) {
            vid += "_直接播放失败_接口出错";
        }

        vid += "_错误码_" + stutasCode;

        // The fully labelled string fills the single placeholder of the play-failed template.
        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_play_failed), vid));
    }

    /**
     * 详情页播放接口错误
     */
    public static void recordDetailPlayApiFailed(Context context, String vid, boolean result) {
        // true means the request succeeded but returned no play URL. false means the request
        // itself failed. For example, vid "v1" with false becomes "v1_请求失败_播放出错".
        if (result) {
            vid += "_请求成功_没有播放地址";
        } else {
            vid += "_请求失败_播放出错";
        }

        EventTracker.onEvent(context.getApplicationContext(), String.format(context.getResources().getString(R.string.statistic_detail_play_api_failed), vid));
    }

    /**
     * 详情页播放成功后播放卡顿,暂停,重新播放等功能
     */
    public static void recordDetailPlayAction(Context context, String vid) {
        // The vid fills the play-action template.
        String content = String.format(context.getResources().getString(R.string.statistic_detail_play_action), vid);

        // Sent through sendWithDevice with the application context, so the event carries the
        // device and user suffix.
        sendWithDevice(context.getApplicationContext(), content);
    }

    /**
     * 详情播放视频时长,起播到退出时间，s
     */
    public static void recordDetailPlayDuration(Context context, String vid) {
        // The vid fills the duration template. The caller supplies whatever value goes into that
        // slot.
        String content = String.format(context.getResources().getString(R.string.statistic_detail_play_duration), vid);

        // Sent with the device and user suffix, like recordDetailPlayAction.
        sendWithDevice(context.getApplicationContext(), content);
    }

    /**
     * 详情播放时给出提示用户继续会消耗流量的次数
     */
    public static void recordDetailPlayByMobile(Context context) {
        // No formatting is done here; the resource text is used unchanged before the suffix is
        // added.
        String content = context.getResources().getString(R.string.statistic_detail_play_by_mobile);

        sendWithDevice(context.getApplicationContext(), content);
    }

    /**
     * 详情页到访
     */
    public static void recordDetailVisits(Context context, String vid, String type) {
        // vid and type are joined with "_" into one placeholder. For example, "v9" and "push" give
        // "v9_push".
        String content = String.format(context.getResources().getString(R.string.statistic_detail_visits), vid + "_" + type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 详情页查看相关视频点击
     */
    public static void recordDetailSeeRelateVideoClick(Context context) {
        String content = context.getResources().getString(R.string.statistic_detail_to_see_relate_video_click);

        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 详情页跳转至原app
     */
    public static void recordDetailToRecappClick(Context context, String site, String vid) {
        // The template takes two placeholders, filled in the order site, then vid.
        String content = String.format(context.getResources().getString(R.string.statistic_detail_to_recapp_click), site, vid);

        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页到访
     */
    public static void recordMainVisits(Context context, String refer) {
        // refer fills the single placeholder, recording where the visit came from.
        String content = String.format(context.getResources().getString(R.string.statistic_main_visits), refer);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 底部导航栏点击
     */
    public static void recordMainBottomTab(Context context, String id) {
        // The tab id fills the bottom-tab template.
        String content = String.format(context.getResources().getString(R.string.statistic_main_bottom_tab), id);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 列表页频道点击
     */
    public static void recordMainTopTab(Context context, String topTabId) {
        // The channel id fills the top-tab template.
        String content = String.format(context.getResources().getString(R.string.statistic_main_top_tab), topTabId);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页搜索
     */
    public static void recordMainSearch(Context context) {
        // String.format with no arguments still treats "%" in the template as a format sign. "%%"
        // becomes "%", and any real placeholder would throw MissingFormatArgumentException. The
        // same applies to every no-argument format call below.
        String content = String.format(context.getResources().getString(R.string.statistic_main_search));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页视频曝光
     */
    public static void recordMainExposured(Context context, String type, String topTabId) {
        // The template takes type then topTabId. Exposure events go through sendWithDevice, so
        // they carry the device and user suffix.
        String content = String.format(context.getResources().getString(R.string.statistic_main_exposured), type, topTabId);

        // 统计发送
        sendWithDevice(context.getApplicationContext(), content);
    }


    /**
     * 主页列表点击
     */
    public static void recordMainItemClick(Context context, String type, String vid) {
        // The template takes type then vid.
        String content = String.format(context.getResources().getString(R.string.statistic_main_item_click), type, vid);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页账号点击
     */
    public static void recordMainAccountClick(Context context, String vid) {
        // The vid fills the account-click template.
        String content = String.format(context.getResources().getString(R.string.statistic_main_accont_click), vid);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 搜索页的访问
     */
    public static void recordSearchVisits(Context context) {
        // Plain resource text with no formatting, sent as a fixed event.
        String content = context.getResources().getString(R.string.statistic_search_visits);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 搜索页记录点击
     */
    public static void recordSearchRecordClick(Context context) {
        // Fixed event with no variable part.
        String content = context.getResources().getString(R.string.statistic_search_record_click);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 搜索页点击热搜词
     */
    public static void recordSearchHotWordClick(Context context, String word) {
        // The clicked word is placed into the event id, so each distinct word yields a distinct
        // event.
        String content = String.format(context.getResources().getString(R.string.statistic_search_hot_word_click), word);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 播放记录进入
     */
    public static void recordPlayRecordVisits(Context context) {
        // Fixed event, sent with the application context.
        String content = context.getResources().getString(R.string.statistic_play_record_visits);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 播放记录点击
     */
    public static void recordPlayRecordClick(Context context) {
        // Fixed event, with no record id attached.
        String content = context.getResources().getString(R.string.statistic_play_record_click);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 收藏记录进入
     */
    public static void recordFavVideoVisits(Context context) {
        // Fixed event.
        String content = context.getResources().getString(R.string.statistic_fav_video_visits);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 收藏记录点击
     */
    public static void recordFavVideoClick(Context context) {
        // Fixed event.
        String content = context.getResources().getString(R.string.statistic_fav_video_click);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心页进入个人中心页
     */
    public static void recordPersonalVisits(Context context, String from, String enterType, String fansNum) {
        // The template takes three placeholders, filled in the order from, enterType, fansNum.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_visits_tmp), from, enterType, fansNum);

        // 统计发送（不加设备号)
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心点击功能列表
     */
    public static void recordPersonalOption(Context context, String optionName) {
        // optionName fills the single placeholder.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_option), optionName);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心点击私信
     */
    public static void recordPersonalPrivateMessage(Context context) {
        // A no-argument format call, so "%" rules apply as in recordMainSearch.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_private_message));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心点击被催更
     */
    public static void recordPersonalUrge(Context context) {
        // Also a no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_urge));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心页切换排序
     */
    public static void recordPersonalSort(Context context, String arrayName, String userId) {
        // The template takes arrayName then userId.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_sort), arrayName, userId);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 个人中心页点击刷新按钮
     */
    public static void recordPersonalRefreshButton(Context context, String userId, String refreshNum) {
        // The template takes userId then refreshNum.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_refresh_button), userId, refreshNum);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 个人中心页列表刷新
     */
    public static void recordPersonalRefresh(Context context, String arrayName, String state) {
        // The template takes arrayName then state.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_refresh), arrayName, state);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }




    /**
     * 个人中心页选项点击
     */
    public static void recordPersonalOptionClick(Context context, String state, String userId, String optionName, String optionId) {
        // The first argument is always the fixed text "内容点击", followed by state, userId,
        // optionName and optionId, so the template needs five placeholders.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_option_click), (("内容点击")), state, userId, optionName, optionId);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心进入话题详情页的方式-分享
     */
    public static void recordShareTopicVisit(Context context) {
        // The fixed text "分享" fills the topic-visit template. recordPersonalTopicVisitWith uses
        // the same template with a caller-chosen value.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_topic_visit), "分享");

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 个人中心发送私信成功
     */
    public static void recordPrivateMessageSuccess(Context context) {
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_private_message_success));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 话题视频分享
     */
    public static void recordTopicShareClick(Context context, String state, String position) {
        // The template takes state then position, and the result gets the device and user suffix.
        String content = String.format(context.getResources().getString(R.string.statistic_topic_share_click), state, position);

        // 统计发送
        sendWithDevice(context, content);
    }


    /**
     * Shares the topic-visit template with recordShareTopicVisit. It differs in that the caller
     * picks the action, and the event goes through sendWithDevice, so it carries the device and
     * user suffix.
     */
    public static void recordPersonalTopicVisitWith(Context context, String action) {
        String content = String.format(context.getResources().getString(R.string.statistic_personal_topic_visit), action);

        // 统计发送
        sendWithDevice(context, content);
    }

    /**
     * 列表页展示简介后加提示
     */
    public static void recordPersonBriefShow(Context context,String vid, String num) {
        // The template takes vid then num.
        String content = String.format(context.getResources().getString(R.string.statistic_person_brief_show), vid, num);

        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 个人中心关注话题
     */
    public static void recordPersonalTopicFollow(Context context) {
        // The fixed text "话题关注" fills the template, and the event carries the device and user
        // suffix.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_topic_follow), "话题关注");

        // 统计发送
        sendWithDevice(context, content);
    }


    /**
     * 个人中心点击视频
     */
    public static void recordPersonalDetailPlay(Context context, String sortName, String userId, String position) {
        // The template takes sortName, userId, position. The caller's context goes to the tracker
        // as given, not its application context.
        String content = String.format(context.getResources().getString(R.string.statistic_personal_detail_play), sortName, userId, position);

        // 统计发送
        EventTracker.onEvent(context, content);
    }





    /**
     * 分享转发成功
     */
    public static void recordShareInviteSuccess(Context context, String inviteMark, String type, String link) {
        // The template takes inviteMark, type and link in that order, so the link text becomes
        // part of the event id.
        String content = String.format(context.getResources().getString(R.string.statistic_share_invite_success), inviteMark, type, link);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页推荐区域点击
     */
    public static void recordMainRecClick(Context context, String name, String vid) {
        // The template takes name then vid.
        String content = String.format(context.getResources().getString(R.string.statistic_main_rec_click), name, vid);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 详情页分享时需要返回用户信息
     *
     * @return json
     */
    public static String buildUserInfoJson() {
        // The user comes from the application-wide static context, not from a parameter, so this
        // method needs no Context argument.
        UserInfoEntity user = UserSessionHelper.getUserInfo(com.km.video.activity.KmApplicationLike.mContext);
        // With no user available, null is returned and callers must handle that.
        if (user == null) {
            return null;
        }

        JsonObject json = new JsonObject();
        // passid and gender are added as JSON numbers, while nickname and birthday (taken from
        // bday) are added as given.
        json.addProperty("passid", Integer.valueOf(user.id));
        json.addProperty("gender", Integer.valueOf(user.gender));
        json.addProperty("nickname", user.nickname);
        json.addProperty("birthday", user.bday);

        // Gson writes compact JSON in insertion order, for example
        // {"passid":12,"gender":1,"nickname":"n","birthday":"b"}.
        return json.toString();
    }

    /**
     * 首页刷新
     */
    public static void recordMainRefreshClick(Context context) {
        // A no-argument format call, so the template must hold no placeholders.
        String content = String.format(context.getResources().getString(R.string.statistic_main_refresh_click));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页退出：点击一次
     */
    public static void recordExitFirstClick(Context context) {
        // A no-argument format call; this event and the second-click event count separate stages
        // of the exit flow.
        String content = String.format(context.getResources().getString(R.string.statistic_exit_first_click));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 主页退出：点击两次
     */
    public static void recordExitSecondClick(Context context) {
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_exit_second_click));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 点击关注
     */
    public static void recordListFollowState(Context context, String name, boolean follow) {
        String content;

        // true selects the follow template and false the unfollow template. Both take name as
        // their only argument.
        if (follow) {
            content = String.format(context.getResources().getString(R.string.statistic_list_follow), name);
        } else {
            content = String.format(context.getResources().getString(R.string.statistic_list_unfollow), name);
        }

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 列表页作者点击
     */
    public static void recordListAuthor(Context context, String vid) {
        // The vid fills the author-click template.
        String content = String.format(context.getResources().getString(R.string.statistic_list_author), vid);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 点击分享
     */
    public static void recordListShare(Context context) {
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_list_share));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 分享项点击
     */
    public static void recordListShareItem(Context context, String type, String position, String vid) {
        // Argument order differs from parameter order: the template receives position, vid, type,
        // while the method takes type, position, vid.
        String content = String.format(context.getResources().getString(R.string.statistic_list_share_item), position, vid, type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 点赞
     */
    public static void recordListPraise(Context context, String type, String vid) {
        // The template takes type then vid.
        String content = String.format(context.getResources().getString(R.string.statistic_list_praise), type, vid);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 取消点赞
     */
    public static void recordListUnpraise(Context context, String type) {
        // Only type is passed; unlike recordListPraise, no vid is included.
        String content = String.format(context.getResources().getString(R.string.statistic_list_unpraise), type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 评论
     */
    public static void recordListComment(Context context, String click, String type) {
        // The template takes click then type.
        String content = String.format(context.getResources().getString(R.string.statistic_list_comment), click, type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 点击更多
     */
    public static void recordListMore(Context context) {
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_list_more));

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 取消收藏
     */
    public static void recordMainCancelUnfav(Context context, String click, String type) {
        // The template takes click then type.
        String content = String.format(context.getResources().getString(R.string.statistic_main_cancel_unfav), click, type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 更多详情选项点击
     */
    public static void recordListMoreItem(Context context, String click, String type) {
        // The template takes click then type.
        String content = String.format(context.getResources().getString(R.string.statistic_list_more_item), click, type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 不感兴趣点击
     */
    public static void recordListUninterest(Context context, String type) {
        // The type fills the single placeholder.
        String content = String.format(context.getResources().getString(R.string.statistic_list_uninterest), type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 列表Tab点击
     */
    public static void recordListTab(Context context, String type, String tab) {
        // The template takes type then tab.
        String content = String.format(context.getResources().getString(R.string.statistic_list_tab), type, tab);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }


    /**
     * 关注列表焦点类型
     */
    public static void recordListFocus(Context context, String position, String tab, String type) {
        // The template takes position, tab, type in that order.
        String content = String.format(context.getResources().getString(R.string.statistic_list_focus), position, tab, type);

        // 统计发送
        EventTracker.onEvent(context.getApplicationContext(), content);
    }

    /**
     * 唤醒app
     */
    public static void recordWakeApp(Context context, String cp, String appid) {
        // The template takes cp then appid. From here on, the caller's context goes to the tracker
        // directly rather than its application context.
        String content = String.format(context.getResources().getString(R.string.statistic_wake_app), cp, appid);

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 授权返回
     */
    public static void recordAuthBack(Context context) {
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_auth_back));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 授权关闭
     */
    public static void recordAuthClose(Context context) {
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_auth_close));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 搜索页添加推荐搜索词
     */
    public static void recordMainRecommendAdd(Context context, String key, String resource) {
        // The template takes key then resource.
        String content = String.format(context.getResources().getString(R.string.statistic_main_recommend_add), key, resource);

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 搜索页点击推荐搜索词
     */
    public static void recordMainRecommendClick(Context context, String key, String resource) {
        // The template takes key then resource, matching recordMainRecommendAdd so adds and clicks
        // can be paired.
        String content = String.format(context.getResources().getString(R.string.statistic_main_recommend_click), key, resource);

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 我的页钱包入口访问
     */
    public static void recordWalletVisit(Context context) {
        // A no-argument format call, as are the wallet, withdraw and bank-card events that follow.
        String content = String.format(context.getResources().getString(R.string.statistic_wallet_visit));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 钱包明细入口点击
     */
    public static void recordWalletDetailClick(Context context) {
        // Fixed wallet-detail event.
        String content = String.format(context.getResources().getString(R.string.statistic_wallet_detail_click));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 钱包明细提现入口点击
     */
    public static void recordWalletWithdrawClick(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_wallet_withdraw_click));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 现金提现页面访问
     */
    public static void recordWithdrawVisit(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_withdraw_visit));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 无银行卡时点击添加银行卡按钮
     */
    public static void recordWithdrawAddClick(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_withdraw_add_click));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 现金提现页面点击立即换现
     */
    public static void recordWithdrawChangeClick(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_withdraw_change_click));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 绑定银行卡页面访问
     */
    public static void recordAddBankcardVisit(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_add_bankcard_visit));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 绑定银行卡点击确定
     */
    public static void recordAddBankcardClick(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_add_bankcard_click));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 更换银行卡页访问
     */
    public static void recordChangeBankcardVisit(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_change_bankcard_visit));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 更换银行卡点击确定
     */
    public static void recordChangeBankcardClick(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_change_bankcard_click));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 提现结果页访问
     */
    public static void recordWithdrawResultVisit(Context context) {
        // Fixed event.
        String content = String.format(context.getResources().getString(R.string.statistic_withdraw_result_visit));

        // 统计发送
        EventTracker.onEvent(context, content);
    }

    /**
     * 赚取金币页到访
     */
    public static void recordEarnKdsCoinVisitor(Context context){
        // The resource is sent without String.format, so any "%" in it reaches the tracker
        // literally, unlike the format-based events above.
        String content = context.getResources().getString(R.string.statistic_earn_kds_coin_visitor);
        EventTracker.onEvent(context,content);
    }

    /**
     * 赚取金币页提现入口点击
     */
    public static void recordEarnKdsCoinWithdrawClick(Context context){
        // Sent verbatim, without formatting.
        String content = context.getResources().getString(R.string.statistic_earn_kds_coin_withdraw_click);
        EventTracker.onEvent(context,content);
    }

    /**
     * 赚取金币入口点击
     */
    public static void recordEarnKdsCoinClick(Context context){
        // Sent verbatim.
        String content = context.getResources().getString(R.string.statistic_earn_kds_coin_click);
        EventTracker.onEvent(context,content);
    }

    /**
     * 主动关注列表页到访（我的关注）
     */
    public static void recordMyFollowVisits(Context context){
        // Sent verbatim.
        String content = context.getResources().getString(R.string.statistic_my_follow_visits);
        EventTracker.onEvent(context,content);
    }

    /**
     * 我的页等级权益入口认证点击
     */
    public static void recordMyGradeAuthClick(Context context){
        // Sent verbatim.
        String content = context.getResources().getString(R.string.statistic_my_grade_auth_click);
        EventTracker.onEvent(context,content);
    }

    /**
     * 我的页等级权益入口升级点击
     */
    public static void recordMyGradeUpdateClick(Context context){
        // Sent verbatim.
        String content = context.getResources().getString(R.string.statistic_my_grade_update_click);
        EventTracker.onEvent(context,content);
    }

    /**
     * 我的页权益弹窗引导tab点击
     * @param tagId tab名称
     */
    public static void recordMyGradePrivilegeTabClick(Context context,String head,String tagId){
        // The template takes head then tagId.
        String content = String.format(context.getResources().getString(R.string.statistic_my_grade_privilege_tab_click),head,tagId);
        EventTracker.onEvent(context,content);
    }

    /**
     * 新用户引导页到访
     * @param mktCodeKey 标记用户来源
     */
    public static void recordGuideVisit(Context context,String mktCodeKey){
        // The source key fills the single placeholder, so each source yields a distinct event id.
        String content = String.format(context.getResources().getString(R.string.statistic_guide_visit),mktCodeKey);
        EventTracker.onEvent(context,content);
    }

    /**
     * 新用户引导页完成点击
     */
    public static void recordGuideFinishClick(Context context){
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_guide_finish_click));
        EventTracker.onEvent(context,content);
    }

    /**
     * 用户兴趣页到访
     * @param mktCodeKey 标记用户来源
     */
    public static void recordInterestVisit(Context context,String mktCodeKey){
        // The same source-key pattern as recordGuideVisit, applied to the interest page.
        String content = String.format(context.getResources().getString(R.string.statistic_interest_visit),mktCodeKey);
        EventTracker.onEvent(context,content);
    }

    /**
     * 用户兴趣页提交点击
     */
    public static void recordInterestCommitClick(Context context,String tagId){
        // The tagId fills the commit template.
        String content = String.format(context.getResources().getString(R.string.statistic_interest_commit_click),tagId);
        EventTracker.onEvent(context,content);
    }

    /**
     * 用户兴趣页跳过点击
     */
    public static void recordInterestSkipClick(Context context){
        // A no-argument format call.
        String content = String.format(context.getResources().getString(R.string.statistic_interest_skip_click));
        EventTracker.onEvent(context,content);
    }

    /**
     * 用户兴趣页词汇点击
     * @param tagId 词汇Id
     */
    public static void recordInterestWordClick(Context context,String tagId){
        // The tagId fills the word-click template.
        String content = String.format(context.getResources().getString(R.string.statistic_interest_word_click),tagId);
        EventTracker.onEvent(context,content);
    }

    /**
     * 选择列表模式
     */
    public static void recordSelectListMode(Context context,String tagId){
        // The tagId fills the list-mode template. The caller's context goes to the tracker as
        // given.
        String content = String.format(context.getResources().getString(R.string.statistic_select_list_mode),tagId);
        EventTracker.onEvent(context,content);
    }


}
