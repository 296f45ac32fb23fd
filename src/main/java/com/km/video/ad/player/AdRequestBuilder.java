/*
 * Builds and sends ad-fetch requests. The constructor captures the app context, the page, position
 * and source names, the display size and the app version name. buildRequest fills a RequestParams
 * with signing, channel and device fields, addQueryParams adds the ad-slot query, and
 * addDeviceParams can add hardware, network and ad-size fields. Each request method combines these
 * and hands the request to OkHttpHelper with the entity class the reply is parsed into.
 */
package com.km.video.ad.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdOtherEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.Md5Utils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SymbolMap;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class AdRequestBuilder {
    protected int screenWidth = 0;
    protected int screenHeight = 0;

    /**
     * Holds the app version name read in the constructor; it is sent as the vcode with every
     * request and is also the key used to derive the sign key.
     */
    private String deviceId = "";

    private String pageName = null;// 广告所在页面
    private String positionName = null;// 广告位置名称
    private String sourceName = null;// 广告来源

    private Context appContext = null;

    public AdRequestBuilder(Context context,String pageName,String positionName,String source){
        this.appContext = context.getApplicationContext();
        this.pageName = pageName;
        this.positionName = positionName;
        this.sourceName = source;

        // Metrics come from the default display in raw pixels; they feed the width and height
        // query fields and the full-screen ad size.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        //当前app版本号
        deviceId = DeviceInfo.getAppVersionName(appContext);

    }

    /**
     * Returns a new empty ordered map, which buildRequest uses as the request headers.
     */
    public LinkedHashMap<String, String> createBaseParams() {
        LinkedHashMap<String, String> params = null;
        try {
            params = new LinkedHashMap<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public RequestParams buildRequest(String apiName) {
        RequestParams request = new RequestParams();
        // The sign key is the MD5 of the SymbolMap entry keyed by the app version name.
        request.setSignKey(Md5Utils.md5(SymbolMap.symbolMap.get(deviceId)));
        request.setPackChannel(DeviceInfo.getChannel(appContext));
        request.setPackageName(appContext.getPackageName());//包名
        request.setDeviceNo(DeviceInfo.getDeviceId2(appContext));//当前手机的imei
        request.setVcode(deviceId);
        request.setOpenUdid(DeviceInfo.getDeviceUuid(appContext));
        request.setOs("Android");
        request.setOsVersion(DeviceInfo.getOsVersion());
        request.setDeviceModel(DeviceInfo.getDeviceModel());
        // An empty or null apiName leaves the token unset instead of sending an empty value.
        if (!TextUtils.isEmpty(apiName)) {
            request.setToken(apiName);
        }
        request.setHeaders(createBaseParams());
        return request;
    }

    /**
     * Fills the caller's map with the fixed getSingleAd query plus screen size, page, position,
     * source, package and Android id; postion is sent as sort. LinkedHashMap keeps this insertion
     * order. Any exception, including one from a null map, is printed and stops the filling, so
     * later keys may be missing.
     */
    public void addQueryParams(String postion,LinkedHashMap<String, String> params,boolean is_sdk){
        try {
            params.put("ctl", "homepage");
            params.put("act", "getSingleAd");
            params.put("width", screenWidth + "");
            params.put("height", screenHeight + "");
            params.put("page", pageName);// 页面
            params.put("sort", postion);//入口
            params.put("source", sourceName);
            params.put("position", positionName);//位置
            params.put("package_name", appContext.getApplicationContext().getPackageName());//包名
            params.put("android_id", DeviceInfo.getAndroidId(appContext.getApplicationContext()));
            params.put("is_sdk",is_sdk ? "1":"0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds device, network and ad-size fields and is used only by requestAdCommWithDevice. aaid is
     * always empty, and operator, orientation, batch_cnt and isboot are fixed values.
     */
    private void addDeviceParams(LinkedHashMap<String, String> params) {
        params.put("osv", android.os.Build.VERSION.RELEASE);
        params.put("imei", DeviceInfo.getDeviceId2(appContext.getApplicationContext()));
        params.put("imsi", DeviceInfo.getSubscriberId2(appContext.getApplicationContext()));
        params.put("mac", DeviceInfo.getMacAddressSafe(appContext.getApplicationContext()));
        params.put("adid", DeviceInfo.getAndroidId(appContext.getApplicationContext()));
        params.put("aaid", "");
        params.put("density", DeviceInfo.getDensityDpi(appContext.getApplicationContext()));
        params.put("operator", "mobile");
        params.put("net", NetworkUtils.getNetworkType(appContext.getApplicationContext()));
        params.put("ip", DeviceInfo.getLocalIpAddress());
        // If the user-agent lookup fails, the error is printed and ua is left out, but the
        // remaining fields are still added.
        try {
            params.put("ua", DeviceInfo.getUserAgent(appContext.getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int adw = 0;
        int adh = 0;

        // On the recommend, channel and detail pages the ad is as wide as ScreenUtils reports, and
        // its height is width/7.2, so 1080 gives 150. The splash page and the player's front
        // position use the full screen. The player pause slot is w/2 + w/6 high in integer math
        // and 1.2 times that wide, so 1080 gives 720 by 864. Any other slot sends 0 by 0.
        if("recommend".equals(pageName) || "channel".equals(pageName) || "detail".equals(pageName)){
            adw = ScreenUtils.getScreenWidth(appContext.getApplicationContext());
            adh = (int)(adw / 7.2);
        }else if("splash".equals(pageName) || ("player".equals(pageName) && "front".equals(positionName))){
            adw = screenWidth;
            adh = screenHeight;
        }else if("player".equals(pageName) && "pause".equals(positionName)){
            adh = screenWidth/2 +  screenWidth/6;
            adw = (int) (adh * 1.2);
        }

        params.put("adw", adw + "");
        params.put("adh", adh + "");

        params.put("dvw", screenWidth + "");
        params.put("dvh", screenHeight + "");

        params.put("orientation", "1");
        params.put("vendor", "Android");
        // Model and manufacturer are URL-encoded as UTF-8; if encoding throws, model or make is
        // left out.
        try {
            params.put("model", URLEncoder.encode(android.os.Build.MODEL, "utf-8"));
            params.put("make", URLEncoder.encode(android.os.Build.MANUFACTURER, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("batch_cnt", "1");
        params.put("isboot", "1");
    }

    /**
     * 获取广告
     * */
    public void requestAdComm(String postion,String token, SimpleResultListener listener,boolean is_sdk) {

        // Sends the base query without device fields and parses the reply as AdCommEntity; token
        // becomes the request token.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        addQueryParams(postion,params,is_sdk);
        RequestParams request = buildRequest(token);
        request.setApiVer("v1");// 接口版本
        request.setVcode(deviceId);// V Code
        request.setUrl("https://api.example/app/index.php");
        request.setParams(params);
        OkHttpHelper.enqueueTypedForm(request, AdCommEntity.class, listener);
    }

    /**
     * 获取广告
     * */
    public void requestAdCommWithDevice(String postion,String token, SimpleResultListener listener,boolean is_sdk) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        addQueryParams(postion,params,is_sdk);
        // Same as requestAdComm, but the device and ad-size fields are appended after the query
        // fields.
        addDeviceParams(params);
        RequestParams request = buildRequest(token);
        request.setApiVer("v1");// 接口版本
        request.setVcode(deviceId);// V Code
        request.setUrl("https://api.example/app/index.php");
        request.setParams(params);
        OkHttpHelper.enqueueTypedForm(request, AdCommEntity.class, listener);
    }

    /**
     * 获取广告
     * */
    public void requestAdOther(String postion,String token, SimpleResultListener listener,boolean is_sdk) {

        // Same query as requestAdComm, but the reply is parsed as AdOtherEntity.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        addQueryParams(postion,params,is_sdk);
        RequestParams request = buildRequest(token);
        request.setApiVer("v1");// 接口版本
        request.setVcode(deviceId);// V Code
        request.setUrl("https://api.example/app/index.php");
        request.setParams(params);
        OkHttpHelper.enqueueTypedForm(request, AdOtherEntity.class, listener);
    }
}
