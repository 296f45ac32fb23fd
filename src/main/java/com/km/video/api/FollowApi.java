/*
 * Builds and sends the follow-related requests, all with ctl set to toutiao. Each method puts its
 * act and arguments into a LinkedHashMap, takes a base request from ApiRequests.createBaseRequest,
 * and sets on it the API version, the app version from KmApplicationLike.sVersionName, the
 * index.php URL and the map through setParams. It then enqueues the request through OkHttpHelper.
 * Every method except reportWatch uses API version v2.5 and names the entity class its listener
 * receives; reportWatch uses v2.4 and passes no listener. The methods share no state, so they can
 * be called in any order.
 */
package com.km.video.api;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.DataEntity;
import com.km.video.entity.follow.DiscoveryDataEntity;
import com.km.video.entity.follow.FavContentDataEntity;
import com.km.video.entity.follow.FavRecDataEntity;
import com.km.video.entity.follow.MainFavDataEntity;
import com.km.video.entity.follow.MyFollowDataEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;

import java.util.LinkedHashMap;

/**
 * 关注相关
 */
public class FollowApi {

    public static void getFollowInfo(SimpleResultListener listener) {
        // A LinkedHashMap keeps insertion order, so act is put before ctl here.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("act", "getFollowInfo");
        params.put("ctl", "toutiao");

        RequestParams requestParams = ApiRequests.createBaseRequest();
        requestParams.setApiVer("v2.5");
        requestParams.setVcode(KmApplicationLike.sVersionName);
        requestParams.setUrl("http://api.video.example/app/index.php");
        requestParams.setParams(params);

        // The listener receives the response as a MainFavDataEntity; the other follow queries
        // differ mainly in act, extra arguments and this class.
        OkHttpHelper.enqueueTyped(requestParams, MainFavDataEntity.class, listener);
    }

    public static void getRecommendFavs(SimpleResultListener listener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("act", "getRecommend");
        params.put("ctl", "toutiao");
        RequestParams requestParams = ApiRequests.createBaseRequest();
        requestParams.setApiVer("v2.5");
        requestParams.setVcode(KmApplicationLike.sVersionName);
        requestParams.setUrl("http://api.video.example/app/index.php");
        requestParams.setParams(params);
        // FavRecDataEntity is the result type for the getRecommend action.
        OkHttpHelper.enqueueTyped(requestParams, FavRecDataEntity.class, listener);
    }

    public static void followPublishers(String pubAccounts, SimpleResultListener listener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("act", "sendAttentionMore");
        params.put("ctl", "toutiao");
        // pubAccounts is passed on as one string without being split or checked, so its format is
        // up to the caller and the server.
        params.put("pubAccounts", pubAccounts);
        RequestParams requestParams = ApiRequests.createBaseRequest();
        requestParams.setApiVer("v2.5");
        requestParams.setVcode(KmApplicationLike.sVersionName);
        requestParams.setUrl("http://api.video.example/app/index.php");
        requestParams.setParams(params);

        // Only a plain DataEntity comes back, so the caller judges from that entity whether the
        // follow went through.
        OkHttpHelper.enqueueTyped(requestParams, DataEntity.class, listener);
    }

    /**
     * 头条页，刷新和翻页获取关注模块内容
     *
     * @param page
     * @param listener
     */
    public static void getFavContent(int page, SimpleResultListener listener) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("act", "getAttention");
        paramsMap.put("ctl", "toutiao");
        // The int page becomes text by string concatenation, e.g. 2 becomes "2"; there is no
        // bounds check, so zero or negative pages are sent as given.
        paramsMap.put("page", page + "");

        RequestParams params = ApiRequests.createBaseRequest();
        params.setApiVer("v2.5");
        params.setVcode(KmApplicationLike.sVersionName);
        params.setUrl("http://api.video.example/app/index.php");
        params.setParams(paramsMap);

        OkHttpHelper.enqueueTyped(params, FavContentDataEntity.class, listener);
    }

    public static void getMyFollows(int page, SimpleResultListener listener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ctl","toutiao");
        params.put("act","getMyAttention");
        params.put("page", "" + page);

        RequestParams requestParams = ApiRequests.createBaseRequest();
        requestParams.setApiVer("v2.5");
        requestParams.setVcode(KmApplicationLike.sVersionName);
        requestParams.setUrl("http://api.video.example/app/index.php");
        // This request and getDiscovery's turn gzip off with setGzip(false); the other follow
        // requests keep whatever createBaseRequest set.
        requestParams.setGzip(false);
        requestParams.setParams(params);

        OkHttpHelper.enqueueTyped(requestParams, MyFollowDataEntity.class, listener);
    }

    public static void getDiscovery(String page, SimpleResultListener listener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ctl", "toutiao");
        params.put("act", "getFind");
        // The page argument is sent under the key type, not page, and is stored unchanged;
        // LinkedHashMap accepts a null value, so a null page reaches the request as null.
        params.put("type", page);

        RequestParams requestParams = ApiRequests.createBaseRequest();
        requestParams.setApiVer("v2.5");
        requestParams.setVcode(KmApplicationLike.sVersionName);
        requestParams.setUrl("http://api.video.example/app/index.php");
        requestParams.setGzip(false);
        requestParams.setParams(params);

        OkHttpHelper.enqueueTyped(requestParams, DiscoveryDataEntity.class, listener);
    }

    /**
     * 上报观看记录
     *
     * @param id
     * @param actionId
     */
    public static void reportWatch(String id, String actionId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("act", "watch");
        params.put("ctl", "toutiao");
        params.put("id", id);
        params.put("type", actionId);
        RequestParams requestParams = ApiRequests.createBaseRequest();
        // This report uses API version v2.4, unlike the v2.5 of the other methods in this class.
        requestParams.setApiVer("v2.4");
        requestParams.setVcode(KmApplicationLike.sVersionName);
        requestParams.setUrl("http://api.video.example/app/index.php");
        requestParams.setParams(params);
        // No listener is passed, so neither success nor failure of the report reaches any caller.
        OkHttpHelper.enqueueRaw(requestParams, null);
    }


}
