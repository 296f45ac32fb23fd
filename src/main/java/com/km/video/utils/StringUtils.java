/*
 * Static string helpers: multi-pattern replacement, emptiness and format checks, XOR-then-Base64
 * encoding, comma joining, play-count formatting in units of ten thousand, and truncation with an
 * ellipsis. replaceEach passes repeat as false to replaceEachRecursive, so replacement is a single
 * pass over the original text.
 */
package com.km.video.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

public class StringUtils {

    public static final int INVALID_INDEX = -1;

    /**
     * Null or empty text, search or replacement arrays return text unchanged; arrays of different
     * length throw IllegalArgumentException.
     */
    public static String replaceEach(String text, String[] searchList, String[] replacementList) {
        return replaceEachRecursive(text, searchList, replacementList, false, 0);
    }

    public static boolean isListEmpty(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为手机号
     */
    public static boolean isPhoneNumber(String str) {
        // Only checks that the string has exactly 11 characters; the characters themselves are not
        // examined.
        if (TextUtils.isEmpty(str) || str.length() != 11) return false;
        return true;
    }

    /**
     * 判断是否为邮箱
     */
    public static boolean isEmail(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            // Uses Android's built-in Patterns.EMAIL_ADDRESS; null or empty input is false.
            result = Patterns.EMAIL_ADDRESS.matcher(str).matches();
        }
        return result;
    }

    /**
     * 判断CharSequence是不是空
     */
    public static boolean isEmptySequence(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Finds the earliest match of any search string, copies the text before it, appends the
     * matching replacement and resumes after the match. With repeat set it runs again on the
     * result, and timeToLive bounds the depth. Example: "abcd" with search {"b","c"} and
     * replacements {"x","y"} yields "axyd".
     */
    private static String replaceEachRecursive(String text, String[] searchList, String[] replacementList, boolean repeat, int timeToLive) {
        if (text == null || text.length() == 0 || searchList == null ||
                searchList.length == 0 || replacementList == null || replacementList.length == 0) {
            return text;
        }
        if (timeToLive < 0) {
            throw new IllegalStateException("Aborting to protect against StackOverflowError - " +
                    "output of one loop is the input of another");
        }
        int searchLength = searchList.length;
        int replacementLength = replacementList.length;
        if (searchLength != replacementLength) {
            throw new IllegalArgumentException("Search and Replace array lengths don't match: "
                    + searchLength
                    + ""
                    + replacementLength);
        }
        // Marks search entries with no further occurrence so later scans skip them; scanning only
        // moves forward, so an entry that is missing once can never match again.
        boolean[] noMoreMatchesForReplIndex = new boolean[searchLength];

        int textIndex = -1;
        int replaceIndex = -1;
        int tempIndex;
        for (int i = 0; i < searchLength; i++) {
            if (noMoreMatchesForReplIndex[i] || searchList[i] == null ||
                    searchList[i].length() == 0 || replacementList[i] == null) {
                continue;
            }
            tempIndex = text.indexOf(searchList[i]);
            if (tempIndex == -1) {

                noMoreMatchesForReplIndex[i] = true;
            } else {
                // The comparison is strict, so when two search strings match at the same index the
                // lower array index wins; e.g. {"ab","a"} on "abc" replaces "ab".
                if (textIndex == -1 || tempIndex < textIndex) {
                    textIndex = tempIndex;
                    replaceIndex = i;
                }
            }
        }
        if (textIndex == -1) {
            return text;
        }
        int start = 0;
        int increase = 0;
        // Estimates extra capacity for replacements longer than their search strings, at three
        // times each growth; e.g. "a" to "xyz" grows by 2 and adds 6.
        for (int i = 0; i < searchList.length; i++) {
            if (searchList[i] == null || replacementList[i] == null) {
                continue;
            }
            int greater = replacementList[i].length() - searchList[i].length();
            if (greater > 0) {
                increase += 3 * greater;
            }
        }
        // extra buffer capacity is capped at a fifth of the text length
        increase = Math.min(increase, text.length() / 5);
        StringBuilder buf = new StringBuilder(text.length() + increase);
        while (textIndex != -1) {
            for (int i = start; i < textIndex; i++) {
                buf.append(text.charAt(i));
            }
            buf.append(replacementList[replaceIndex]);
            // Resumes after the whole matched text, so inserted replacements are never rescanned
            // and overlapping matches are not replaced.
            start = textIndex + searchList[replaceIndex].length();
            textIndex = -1;
            replaceIndex = -1;
            for (int i = 0; i < searchLength; i++) {
                if (noMoreMatchesForReplIndex[i] || searchList[i] == null ||
                        searchList[i].length() == 0 || replacementList[i] == null) {
                    continue;
                }
                tempIndex = text.indexOf(searchList[i], start);
                if (tempIndex == -1) {
                    noMoreMatchesForReplIndex[i] = true;
                } else {
                    if (textIndex == -1 || tempIndex < textIndex) {
                        textIndex = tempIndex;
                        replaceIndex = i;
                    }
                }
            }
        }
        int textLength = text.length();
        // Copies the tail after the last match.
        for (int i = start; i < textLength; i++) {
            buf.append(text.charAt(i));
        }
        String result = buf.toString();
        if (!repeat) {
            return result;
        }
        // Reached only when repeat is true, which replaceEach never sets.
        return replaceEachRecursive(result, searchList, replacementList, repeat, timeToLive - 1);
    }

    /**
     * 字符串内容是不是全是数字
     */
    public static boolean isAllDigits(String str) {
        // Null or empty is false; Character.isDigit also accepts non-ASCII Unicode digits.
        if (TextUtils.isEmpty(str)) return false;
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按密钥异或后进行Base64编码
     *
     * @param src 原始数据
     * @param psk 密钥
     */
    public static String xorEncode(String src, String psk) {
        // XORs each byte of src, encoded with the platform default charset, with the key character
        // at index i % key length, so the key cycles. The result is Base64-encoded with DEFAULT
        // flags, which insert line breaks. A null src or key returns null, and an empty key throws
        // ArithmeticException from the modulus.
        String resultStr = null;
        if (src == null || psk == null)
            return resultStr;
        byte[] srcStr = src.getBytes();
        int psklen = psk.length();
        int srclen = srcStr.length;
        byte[] result = new byte[srclen];
        for (int i = 0; i < srclen; i++) {
            int key = i % psklen;
            byte c = srcStr[i];
            result[i] = (byte) (psk.charAt(key) ^ c);
        }
        try {
            resultStr = new String(Base64.encode(result, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * [a, b, c] a,b,c
     */
    public static String joinWithComma(List<String> list) {
        StringBuilder sb = new StringBuilder();
        // Appends a comma after every element except the last, so [a, b, c] becomes "a,b,c" and an
        // empty list gives ""; a null list throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1)
                sb.append(list.get(i));
            else
                sb.append(list.get(i)).append(",");
        }
        return sb.toString();
    }

    private static final String REGEX_DOUBLE_QUOTE = "";

    public static String normalizePunctuation(String original) {
        original = original.replaceAll("", ", ");
        original = original.replaceAll("", ": ");
        original = original.replaceAll("", "! ");
        original = original.replaceAll("", ". ");

        original = original.replaceAll(REGEX_DOUBLE_QUOTE, " \"");
        original = original.replaceAll(REGEX_DOUBLE_QUOTE, "\" ");

        original = original.replaceAll("", ", ");

        return original;
    }

    /**
     * Parses source as an int and returns values up to 10000 unchanged. Larger values are divided
     * by 10000 and shown with one decimal, which is dropped when it rounds to the whole part.
     * Example: 15600 gives "1.6" and 10023 gives "1"; empty or unparsable input gives "".
     */
    public static String formatCount(String source) {
        String playNum = "";
        if (TextUtils.isEmpty(source)) playNum = "";
        else {
            try {
                int num = Integer.parseInt(source);
                if (num <= 10000) {
                    playNum = num + "";
                } else {
                    double value = num / 10000.0;
                    int integ = num / 10000;//10023/10000
                    if (0.0 >= value) {
                    } else {
                        value = num / 10000.0;
                        integ = num / 10000;
                        DecimalFormat df = new DecimalFormat("0.0");
                        double playNumDou = Float.parseFloat(df.format(value));//大于1万的播放量的数字
                        if (playNumDou > integ) {
                            playNum = df.format(value) + "";
                        } else {
                            playNum = integ + "";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playNum;
    }

    /**
     * 截取字符串，超过长度后边加上省略号
     */
    public static String truncate(String source, int length) {
        String result = source;
        // The ellipsis is added only when source exceeds length + 1 characters; e.g. with length
        // 10, an 11-char string stays whole and a 12-char one becomes 10 chars plus "...".
        if (!TextUtils.isEmpty(source) && source.length() > length + 1) {
            result = source.substring(0, length) + "...";
        }
        return result;
    }
}
