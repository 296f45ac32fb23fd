/*
 * Converts between text holding the emoticon code points 983041 to 983070 and a plain form that
 * writes each one as its lowercase hex in brackets. It also lists the emoticons a text contains.
 * encodeEmoticons writes the code point 983041 as "[f0001]", and decodeEmoticons turns such a
 * token back into the code point.
 */
package com.km.video.widget.emoticon;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class EmoticonTextUtils {

    public EmoticonTextUtils() {
    }

    private static boolean isEmoticonCodePoint(int codePoint) {
        return codePoint >= 983041 && codePoint <= 983070;
    }

    public static String encodeEmoticons(String text) {
        if(TextUtils.isEmpty(text)) return "";
        int length = text.codePointCount(0, text.length());
        // start is 0 and end is the char index of the last code point, so the loop bound is
        // inclusive. For "a" followed by 983041, end is 1 and the result is "a[f0001]".
        int start = text.offsetByCodePoints(0, 0);
        int end = text.offsetByCodePoints(0, length - 1);
        StringBuilder result = new StringBuilder(text.length());

        int codePoint;
        for(int i = start; i <= end; i += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(i);
            if(isEmoticonCodePoint(codePoint)) {
                result.append("[").append(Integer.toHexString(codePoint)).append("]");
            } else {
                result.append(text.substring(i, i + Character.charCount(codePoint)));
            }
        }

        return result.toString();
    }

    public static List<String> getEmoticonNames(String text) {
        List<String> name = new LinkedList<>();

        // Null or empty input returns null, not the empty list made above.
        if(TextUtils.isEmpty(text)) return null;
        int length = text.codePointCount(0, text.length());
        int start = text.offsetByCodePoints(0, 0);
        int end = text.offsetByCodePoints(0, length - 1);
        int codePoint;
        for (int i = start; i <= end; i += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(i);
            if(isEmoticonCodePoint(codePoint)) {
                // Adding at index 0 lists emoticons last-first. The loop below drops later
                // repeats, keeping each emoticon at its last position in the text, and then at
                // most the first five are returned.
                name.add(0, Emoticon.codePointToString(codePoint));
            }
        }

        for (int i = 0; i < name.size(); i++){
            for (int j = name.size() - 1; j > i; j--){
                if (name.get(i).equals(name.get(j))){
                    name.remove(j);
                }
            }
        }
        if (name.size() > 5){
            name = name.subList(0, 5);
        }
        return name;
    }


    public static String decodeEmoticons(String text) {
        if(TextUtils.isEmpty(text)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder(text.length());

            try {
                // "[f0001]x" splits, ignoring case, to a part "01]x". "f00" + "01" parses as
                // 0xF0001, and substring(3) keeps "x".
                String[] parts = text.split("(?i)\\[f00");
                // With no token in the text, split yields one part and the text is copied as it
                // is.
                if(parts.length == 1) {
                    builder.append(text);
                } else {
                    int count = parts.length;

                    for(int i = 0; i < count; ++i) {
                        String part = parts[i];
                        // The text before the first token, and a part containing "]" that does not
                        // start with two hex digits, are kept as text.
                        if(i > 0 && part.contains("]")) {
                            try {
                                builder.append(Emoticon.codePointToString(Integer.parseInt("f00" + part.substring(0, 2), 16)));
                                builder.append(part.substring(3, part.length()));
                            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                                builder.append("[f00").append(part);
                            }
                        } else {
                            builder.append(part);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return builder.toString();
        }
    }

}
