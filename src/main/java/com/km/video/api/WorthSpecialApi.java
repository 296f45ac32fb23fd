/*
 * Request builders for the worth listing pages and the special album pages, all targeting the same
 * index.php endpoint with gzip off. The worth calls use v2.7 and ctl=worth and pass WorthData as
 * the reply class. getSpecialHead, getSpecialIntro and getSpecialRelated use v2.5 and ctl=special
 * and pass AlbumData. getSpecialVideos and shareSpecial pass MainData. Each method builds a fresh
 * RequestParams from ApiRequests.createBaseRequest, so no state is shared between calls.
 */
package com.km.video.api;

import com.km.video.entity.MainData;
import com.km.video.entity.album.AlbumData;
import com.km.video.entity.worth.WorthData;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;

public class WorthSpecialApi {
    /**
     * 精彩专辑页加载更多
     */
    public static void getWorthMore(String page, String type, String tid, String more_type, SimpleResultListener listener) {
        // All four paging arguments pass through as strings, so the caller formats page itself.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.7");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "worth");
        args.addParam("act", "getMore");
        args.addParam("page", page);
        args.addParam("type", type);
        args.addParam("tid", tid);
        args.addParam("more_type", more_type);
        OkHttpHelper.enqueueTyped(args, WorthData.class, listener);
    }

    /**
     * 精彩专辑页,特型专访，语录,热点事件，官宣瞬间，电影解说的数据接口
     */
    public static void getWorthMain(String type, String tab_id, SimpleResultListener listener) {
        // The tab_id argument is sent twice, under tab_id and under tid, with the same value.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.7");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "worth");
        args.addParam("act", "getMain");
        args.addParam("type", type);
        args.addParam("tab_id", tab_id);
        args.addParam("tid", tab_id);
        OkHttpHelper.enqueueTyped(args, WorthData.class, listener);
    }

    /**
     * 精彩专辑页
     */
    public static void getWorthTab(SimpleResultListener listener) {
        // Takes no arguments; only ctl and act set it apart from the other worth calls.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.7");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "worth");
        args.addParam("act", "getTab");
        OkHttpHelper.enqueueTyped(args, WorthData.class, listener);
    }

    /**
     * 精彩专辑页  头部详情
     */
    public static void getSpecialHead(String id, SimpleResultListener listener) {
        // The three AlbumData calls differ only in act, plus the page parameter for the related
        // list.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "special");
        args.addParam("act", "getSpecialHead");
        args.addParam("id", id);
        OkHttpHelper.enqueueTyped(args, AlbumData.class, listener);
    }

    /**
     * 精彩专辑度
     */
    public static void getSpecialIntro(String id, SimpleResultListener listener) {
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "special");
        args.addParam("act", "getSpecialIntro");
        args.addParam("id", id);
        OkHttpHelper.enqueueTyped(args, AlbumData.class, listener);
    }

    /**
     * 相关推荐
     */
    public static void getSpecialRelated(String id, String page, SimpleResultListener listener) {
        // page is a string here, while getSpecialVideos takes an int.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "special");
        args.addParam("act", "getSpecialRelated");
        args.addParam("id", id);
        args.addParam("page", page);
        OkHttpHelper.enqueueTyped(args, AlbumData.class, listener);
    }

    /**
     * 获取专辑内容
     */
    public static void getSpecialVideos(String id, int page, String sort, SimpleResultListener listener) {
        // page + "" turns the int into text, so 2 becomes "2". id + "" leaves a string id
        // unchanged but turns a null id into the text null.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "special");
        args.addParam("act", "getSpecialVideo");
        args.addParam("sort", sort);
        args.addParam("page", page + "");
        args.addParam("id", id + "");
        OkHttpHelper.enqueueTyped(args, MainData.class, listener);
    }


    /**
     * 分享
     */
    public static void shareSpecial(String id) {
        // Enqueued with no listener, so the caller gets no reply. id + "" behaves as it does in
        // getSpecialVideos.
        RequestParams args = ApiRequests.createBaseRequest();
        args.setGzip(false);
        args.setApiVer("v2.5");
        args.setUrl("http://api.service.example/app/index.php");
        args.addParam("ctl", "special");
        args.addParam("act", "shareSpecial");
        args.addParam("id", id + "");
        OkHttpHelper.enqueueTyped(args, MainData.class, null);
    }


}
