/*
 * Holds everything needed for one API request: URL, tag, cache directory, a gzip flag, and device
 * and app identity values that are merged into the query parameters. buildParams adds those values
 * to the param map in a fixed order, concatenates every value in map order, and appends a sign
 * parameter computed by SignUtils.sign with signKey. buildHeaders and buildGzipHeaders add auth,
 * user-agent and content-type headers. Both build methods change and return the object's own maps,
 * so setters must be called before building, and a repeated build starts from the earlier result.
 */
package com.km.video.net;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RequestParams {
    private Object tag;
    private String url;
    private long timeout = 0;
    /**
     * Read through isGzip; OkHttpHelper passes it to setUseAltClient on each request built from
     * these params.
     */
    private boolean gzip = false;

    // 公共参数
    private String channel;         // 渠道
    private String packChannel;     // 包渠道
    private String packageName;     // 包名
    private String deviceNo;        // 设备号
    private String token;
    /**
     * Key mixed into the signature by SignUtils.sign; when it is empty, no sign parameter is
     * added.
     */
    private String signKey;
    /**
     * Copied into OkHttpHelper's static cacheDir by its enqueue methods.
     */
    private String cacheDir;
    private String mid;
    private String sdkVersion;      // sdk版本
    private String openUdid;        // udid
    private String os;              // 操作系统
    private String osVersion;       // 操作系统版本
    private String deviceModel;     // 设备型号
    private String definition;      // 视频清晰度

    /**
     * Insertion-ordered because the signature is built from the values in this order; putting an
     * existing key keeps its old position.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    private String vcode;
    private String apiVer;

    /**
     * API versions for which buildParams adds from=app. The set is public and mutable, so callers
     * can add versions.
     */
    public Set<String> supportedVersions;

    public RequestParams() {
        supportedVersions = new HashSet<String>();
        supportedVersions.add("v4");
        supportedVersions.add("v4.2");
    }

    /**
     * Mutates and returns the stored map, not a copy.
     */
    public LinkedHashMap<String, String> buildParams() {
        // HashSet.contains(null) is false, so an unset apiVer never adds from.
        if (supportedVersions.contains(apiVer)) {
            params.put("from", "app");
        }
        // 删除以前sign
        if (params.containsKey("sign")) {
            // Without this removal, the previous signature would be part of the value string being
            // signed, and a rebuilt sign would differ.
            params.remove("sign");
        }
        if (!TextUtils.isEmpty(apiVer)) {
            params.put("api_ver", apiVer);
        }
        if (!TextUtils.isEmpty(vcode)) {
            params.put("vcode", vcode);
        }
        if (!TextUtils.isEmpty(packChannel)) {
            params.put("pack_channel", packChannel);
        }
        if (!TextUtils.isEmpty(packageName)) {
            params.put("package_name", packageName);
        }
        if (!TextUtils.isEmpty(deviceNo)) {
            params.put("deviceno", deviceNo);
        }
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        if (!TextUtils.isEmpty(definition)) {
            params.put("definition", definition);
        }
        if (!TextUtils.isEmpty(mid)) {
            params.put("mid", mid);
        }
        if (!TextUtils.isEmpty(sdkVersion)) {
            params.put("sdk_version", sdkVersion);
        }
        if (!TextUtils.isEmpty(openUdid)) {
            params.put("openudid", openUdid);
        }
        if (!TextUtils.isEmpty(os)) {
            params.put("os", os);
        }
        if (!TextUtils.isEmpty(osVersion)) {
            params.put("os_version", osVersion);
        }
        if (!TextUtils.isEmpty(deviceModel)) {
            params.put("device_model", deviceModel);
        }

        // 签名
        StringBuffer sb = new StringBuffer("");
        // Only values are joined, with no keys or separators. For example, with only apiVer "v4"
        // and vcode "12" set, the map holds from=app, api_ver=v4, vcode=12, giving "appv412".
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(p.getValue());
        }
        String singRes = SignUtils.sign(sb.toString(), signKey);
        // SignUtils.sign encodes with Base64.DEFAULT, which ends the text with a newline, and
        // dropping the last character removes it. A 32-character hex digest gives 44 Base64
        // characters plus the newline, so sign is 44 characters. A null result (no signKey)
        // becomes "".
        String sign = TextUtils.isEmpty(singRes) ? "" : singRes.substring(0, singRes.length() - 1);
        if (!TextUtils.isEmpty(sign))
            params.put("sign", sign);
        else
            Log.w("info", "sign = null");
        return params;
    }

    /**
     * Stores the caller's map itself, which buildParams will later add to.
     */
    public void setParams(LinkedHashMap<String, String> params) {
        this.params = params;
    }

    public void addParam(String key, String value) {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, value);
    }

    /**
     * An Authorization header already present is kept; otherwise " Bearer " plus token is used,
     * leading space included. User-Agent and Content-Type are always overwritten.
     */
    public LinkedHashMap<String, String> buildHeaders() {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        if (!TextUtils.isEmpty(token) && !headers.containsKey("Authorization")) {
            headers.put("Authorization", " Bearer " + token);
        }
        headers.put("User-Agent", "KmVideo");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * Unlike buildHeaders, this always overwrites Authorization. It also adds Content-Encoding,
     * which stays in the map for any later buildHeaders call on this object.
     */
    public LinkedHashMap<String, String> buildGzipHeaders() {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", " Bearer " + token);
        }
        headers.put("User-Agent", "KmVideo");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Encoding", "gzip, deflate");
        return headers;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns packChannel; the channel field is read through getChannel2.
     */
    public String getChannel() {
        return packChannel;
    }

    public void setPackChannel(String channel) {
        this.packChannel = channel;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setApiVer(String ver) {
        this.apiVer = ver;
    }

    public String getApiVer() {
        return this.apiVer;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannel2() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOpenUdid(String udid) {
        this.openUdid = udid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String os_version) {
        this.osVersion = os_version;
    }

    public void setDeviceModel(String device_model) {
        this.deviceModel = device_model;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
