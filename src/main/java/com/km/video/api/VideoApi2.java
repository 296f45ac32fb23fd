/*
 * Static request builders for the video, topic and album endpoints. Each method starts from
 * ApiRequests.createBaseRequest, sets the endpoint path and API version, adds ctl, act and
 * call-specific parameters, and enqueues through OkHttpHelper. Calls that name an entity class go
 * through enqueueTyped with that class. getCategory, getNavList and upCoin use enqueueRaw, and
 * upCoin passes no listener. The methods share no state beyond the TIMEOUT_MS constant and the
 * version name and context read from KmApplicationLike.
 */
package com.km.video.api;

import android.text.TextUtils;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.MainData;
import com.km.video.entity.album.PersonalAlbumEntity;
import com.km.video.entity.special.TabEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;

public class VideoApi2 {
    /**
     * Five seconds in milliseconds (5 * 1000 = 5000). In this class only getCategory applies it
     * through setTimeout; the others keep the timeout the base request carries.
     */
    public final static long TIMEOUT_MS = 5 * 1000;

    /**
     * 分类(目前看没用)
     */
    public static void getCategory(SimpleResultListener listener) {
        // Unlike most calls here, this one also sends the app version name and from=app, and it is
        // the only one given an explicit timeout.
        RequestParams args = ApiRequests.createBaseRequest();
        args.addParam("ctl", "index");
        args.addParam("act", "getCategory");
        args.addParam("from", "app");
        args.setApiVer("v2.6");
        args.setVcode(KmApplicationLike.sVersionName);
        args.setUrl("http://api.service.example/app/");
        args.setTimeout(TIMEOUT_MS);
        args.setGzip(false);
        OkHttpHelper.enqueueRaw(args, listener);
    }

    /**
     * 推荐页获取视频列表
     */
    public static void getVideoList(String page, String type, String cate, String cate_id, String tid,
            boolean act_type, String mode, String is_restart, SimpleResultListener listener) {
        // Recommendation feed request. Each string argument is forwarded unchanged under the
        // parameter of the same name, and act_type picks the paging keys below.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.7");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "index");
        args.addParam("page", page);
        args.addParam("type", type);
        args.addParam("cate", cate);
        args.addParam("cate_id", cate_id);
        args.addParam("tid", tid);
        args.addParam("mode", mode);
        args.addParam("is_restart", is_restart);

        // When act_type is true the request sends act_type=up with min_behot_time=-10. When it is
        // false it sends act_type=down with an empty max_behot_time, so each request carries
        // exactly one of the two time keys.
        if (act_type) {
            args.addParam("act_type", "up");
            args.addParam("min_behot_time", "-10");
        } else {
            args.addParam("act_type", "down");
            args.addParam("max_behot_time", "");
        }

        // ac holds the network type read from the application-wide context when the request is
        // built.
        args.addParam("ac", NetworkUtils.getNetworkType(KmApplicationLike.mContext));

        // These four keys always get fixed values: three are empty and schools is simplified,
        // whatever the caller passes.
        args.addParam("callback", "");
        args.addParam("city", "");
        args.addParam("recent_apps", "");
        args.addParam("schools", "simplified");

        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }

    /**
     * 话题列表
     */
    public static void getToutiaoList(String page, String id, String type, String sort, String category, SimpleResultListener listener) {
        // No act key is added here, unlike getPersonalInfo, which uses the same ctl value.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.addParam("ctl", "toutiao");
        args.addParam("page", page);
        args.addParam("id", id);
        args.addParam("type", type);
        args.addParam("sort", sort);
        args.addParam("category", category);
        args.setUrl("http://api.service.example/app/");
        // The reply class depends on category: "album" selects PersonalAlbumEntity, and any other
        // value keeps MainData. For example, category "video" stays MainData. category must be
        // non-null because equals is called on it directly.
        Class cls = MainData.class;
        if (category.equals("album")) {
            cls = PersonalAlbumEntity.class;
        }
        OkHttpHelper.enqueueTyped(args, cls, listener);
    }


    /**
     * 个人主页
     */
    public static void getPersonalInfo(String id, String type, SimpleResultListener listener) {
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.addParam("ctl", "toutiao");
        args.addParam("id", id);
        args.addParam("type", type);
        args.addParam("act", "getPersonalInfo");
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }


    /**
     * 根据type+id获取个人或者专辑列表
     */
    public static void getTopicDetail(String page, String id, String sort, String filter, SimpleResultListener listener) {
        // act_type is fixed at quick, whatever the caller's arguments are.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.addParam("ctl", "topic");
        args.addParam("act", "detail");
        args.addParam("page", page);
        args.addParam("id", id);
        args.addParam("sort", sort);
        args.addParam("filter", filter);
        args.addParam("act_type", "quick");
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }

    /**
     * 专辑下单
     */
    public static void urge(String id, SimpleResultListener listener) {
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.addParam("ctl", "urge");
        args.addParam("act", "index");
        args.addParam("id", id);
        args.setUrl("http://api.service.example/app/index.php");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }

    /**
     * 根据接口名称取数据
     */
    public static void getTopicList(int page, String id, TabEntity.ActEntity actEntity, SimpleResultListener listener) {
        // page is an int and becomes text through page + "", so 3 becomes "3". actEntity must be
        // non-null because its fields are read unconditionally.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.4");
        args.addParam("ctl", "topic");
        args.addParam("page", page + "");
        // The entity's own id takes priority when it is non-empty. TextUtils.isEmpty treats both
        // null and "" as empty, so actEntity.id "" with id "42" sends 42, while actEntity.id "7"
        // sends 7 and ignores the argument.
        if (TextUtils.isEmpty(actEntity.id))
            args.addParam("id", id);
        else
            args.addParam("id", actEntity.id);

        // These four fields are forwarded exactly as read from actEntity, with no fallback.
        args.addParam("author", actEntity.author);
        args.addParam("limitjy", actEntity.limitjy);
        args.addParam("rank", actEntity.rank);
        args.addParam("type", actEntity.type);
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }

    /**
     * 获取nav切换屏
     */
    public static void getNavList(String id, SimpleResultListener listener) {
        // There is no setGzip call here, so the gzip setting stays as createBaseRequest leaves it.
        RequestParams args = ApiRequests.createBaseRequest();
        args.addParam("ctl", "topic");
        args.addParam("act", "getNavList");
        args.addParam("id", id);
        args.setApiVer("v2.5");
        args.setVcode(KmApplicationLike.sVersionName);
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueRaw(args, listener);
    }


    /**
     * 话题页面
     */
    public static void getTopicPage(int page, String id, String filter, String sort, String type, SimpleResultListener listener) {
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.addParam("ctl", "topic");
        args.addParam("page", page + "");
        args.addParam("filter", filter);
        args.addParam("sort", sort);
        args.addParam("id", id);
        args.addParam("type", type);
        // limitjy is always sent empty here; getTopicByLimit is the call that supplies a caller
        // value for it.
        args.addParam("limitjy", "");
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }

    /**
     * 自定义排序请求话题数据
     */
    public static void getTopicByLimit(String id, String limitjy, SimpleResultListener listener) {
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.addParam("ctl", "topic");
        args.addParam("id", id);
        args.addParam("limitjy", limitjy);
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }

    /**
     * 补偿广告获取视频列表
     */
    public static void addRecOne(String vid, String tid, String type, String act_type, SimpleResultListener listener) {
        // The act_type argument is sent under the key cate, not act_type.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.4");
        args.addParam("ctl", "index");
        args.addParam("act", "addRecOne");
        args.addParam("vid", vid);
        args.addParam("tid", tid);
        args.addParam("type", type);
        args.addParam("cate", act_type);
        args.setUrl("http://api.service.example/app/index.php");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }


    /**
     * The raw request is enqueued with a null listener, so this method has no way to report a
     * result back to its caller.
     */
    public static void upCoin() {
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v1");
        args.addParam("ctl", "homepage");
        args.addParam("act", "upCoin");
        args.setUrl("http://api.service.example/app/");
        OkHttpHelper.enqueueRaw(args, null);
    }
}
