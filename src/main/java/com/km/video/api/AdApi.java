/*
 * Enqueues the getSvDetailAd action (ctl homepage, api_ver v1) on a base request from ApiRequests
 * against the index.php endpoint, and hands the listener an AdVideoEntity.
 */
package com.km.video.api;

import com.km.video.entity.AdVideoEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;

public class AdApi {
    public static void fetchSvDetailAd(final SimpleResultListener listener){
        RequestParams params= ApiRequests.createBaseRequest();
        params.addParam("ctl","homepage");
        params.addParam("act","getSvDetailAd");
        params.addParam("api_ver","v1");
        params.setUrl("http://api.video.example/app/index.php");
        OkHttpHelper.enqueueTyped(params, AdVideoEntity.class,listener);
    }

}
