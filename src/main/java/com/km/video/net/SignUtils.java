/*
 * Produces request signatures: the MD5 of the input as lowercase hex, XORed byte by byte with a
 * repeating key, then Base64-encoded.
 */
package com.km.video.net;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {
    /**
     * Hashes the UTF-8 bytes of info and returns 32 lowercase hex characters; either caught
     * exception yields an empty string.
     */
    public static String md5(String info) {
        String TargetInfo = "";
        byte[] infoBytes;
        try {
            infoBytes = info.getBytes("utf8");
            MessageDigest md5 = null;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(infoBytes, 0, infoBytes.length);
            byte[] md5Bytes = md5.digest();
            TargetInfo = toHex(md5Bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return TargetInfo;
    }

    /**
     * Writes the high nibble, then the low nibble, of each byte; 48 is '0' and 97 is 'a', so 0xA3
     * becomes "a3". The & 0x0F drops the sign bits left when a negative byte is widened to int.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int bt;
        for (int i = 0; i < bytes.length; ++i) {
            bt = (bytes[i] >>> 4) & 0x0F;
            for (int j = 0; j < 2; ++j) {
                if ((bt >= 0) && (bt <= 9)) {
                    sb.append((char) (bt + 48));
                } else {
                    sb.append((char) (bt - 10 + 97));
                }
                bt = bytes[i] & 0x0F;
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when passwd is null or empty. Byte i of the hex digest is XORed with
     * passwd.charAt(i % passwd.length()); with a 3-character key, byte 4 uses character 1.
     */
    public static String sign(String input, String passwd) {
        String sign = SignUtils.md5(input);
        if (!TextUtils.isEmpty(passwd)) {
            byte[] key = sign.getBytes();
            int blen = passwd.length();
            int klen = key.length;
            byte[] keyDes = new byte[klen];
            int weight;
            for (int i = 0; i < klen; i++) {
                weight = i % blen;
                keyDes[i] = (byte) (key[i] ^ passwd.charAt(weight));
            }
            try {
                return new String(Base64.encode(keyDes, Base64.DEFAULT), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
