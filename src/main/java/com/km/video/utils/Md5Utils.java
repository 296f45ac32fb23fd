/*
 * Returns the MD5 of a string via SignUtils, or empty for null.
 */
package com.km.video.utils;

import com.km.video.net.SignUtils;

/**
 * MD5工具类
 */
public class Md5Utils {

    /**
     * 小写十六进制MD5；null 返回 ""
     */
    public static String md5(String s) {
        if (s == null) return "";
        return SignUtils.md5(s);
    }
}
