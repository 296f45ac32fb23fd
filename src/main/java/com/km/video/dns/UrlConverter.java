package com.km.video.dns;

import android.net.Uri;

/**
 * url 与 host/IP 的转换
 */
public class UrlConverter {

    public static String extractHost(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * 把 url 中的 host 换成解析出的 ip
     */
    public static String replaceHost(String url, String host, String ip) {
        return url.replaceFirst(java.util.regex.Pattern.quote(host), ip);
    }
}
