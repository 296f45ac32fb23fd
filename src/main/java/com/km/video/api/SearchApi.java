/*
 * Builds the two search requests, hot words and suggestions for a typed word, and hands each to
 * OkHttpHelper.enqueueTyped along with the caller's listener and the entity class for the reply.
 * Both start from ApiRequests.createBaseRequest and target the same endpoint with API version v1,
 * the app version name and gzip off. They differ only in the act value, the extra word parameter
 * and the reply class.
 */
package com.km.video.api;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.search.SearchAssociateEntity;
import com.km.video.entity.search.SearchEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;

import java.util.LinkedHashMap;

public class SearchApi {

    public static void getHotWords(SimpleResultListener listener) {
        // A LinkedHashMap keeps insertion order, so act comes before ctl in the map handed to
        // setParams.
        LinkedHashMap<String, String> crossParams = new LinkedHashMap<>();
        crossParams.put("act", "hotword");
        crossParams.put("ctl", "search");

        RequestParams args = ApiRequests.createBaseRequest();
        args.setApiVer("v1");
        args.setVcode(KmApplicationLike.sVersionName);
        args.setUrl("http://api.service.example/app/index.php");
        args.setGzip(false);
        args.setParams(crossParams);
        OkHttpHelper.enqueueTyped(args, SearchEntity.class, listener);
    }

    public static void getSearchSuggest(String word, SimpleResultListener listener) {
        LinkedHashMap<String, String> crossParams = new LinkedHashMap<>();
        crossParams.put("act", "think");
        crossParams.put("ctl", "search");
        crossParams.put("word", word);

        RequestParams args = ApiRequests.createBaseRequest();
        args.setApiVer("v1");
        args.setVcode(KmApplicationLike.sVersionName);
        args.setUrl("http://api.service.example/app/index.php");
        args.setGzip(false);
        args.setParams(crossParams);
        OkHttpHelper.enqueueTyped(args, SearchAssociateEntity.class, listener);
    }
}
