/*
 * Wraps Android Base64: decoding uses the default format, encoding emits a single line without
 * breaks.
 */
package com.km.video.utils;

import android.util.Base64;

/**
 * Base64编解码
 */
public class Base64Codec {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
