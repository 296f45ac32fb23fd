/*
 * Extracts the first capture group of the first match of a pattern.
 */
package com.km.video.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具类
 */
public class RegexUtils {

    /**
     * 第一次匹配的第一个分组，无匹配时返回null
     */
    public static String match(String content, String regex) {
        if (content == null || regex == null) return null;
        Matcher matcher = Pattern.compile(regex).matcher(content);
        // No match or a pattern without groups returns null; e.g. "id=(\d+)" on "a id=42" gives
        // "42".
        if (matcher.find() && matcher.groupCount() >= 1) {
            return matcher.group(1);
        }
        return null;
    }
}
