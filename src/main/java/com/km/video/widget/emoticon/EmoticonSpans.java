/*
 * Maps emoticon code points to drawable resources and replaces those code points in a Spannable
 * with EmoticonSpan images. The map is built once in the static block. getResId serves both the
 * span code here and EmoticonAdapter, and applySpans is what the edit and text views call on each
 * text change or setText.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.km.video.R;

public final class EmoticonSpans {

    private EmoticonSpans() {
    }

    /**
     * 存储Emoticons
     */
    private static final SparseIntArray emoticonResIds;

    static {

        // SparseIntArray.get returns 0 for a missing key, and both callers treat 0 as no image.
        // 983055 and 983056 have no entry, so those code points stay plain text.
        emoticonResIds = new SparseIntArray(82);

        emoticonResIds.put(9664, R.drawable.ys_detail_emoji_close);
        emoticonResIds.put(983041, R.drawable.icon_f0001);
        emoticonResIds.put(983042, R.drawable.icon_f0002);
        emoticonResIds.put(983043, R.drawable.icon_f0003);
        emoticonResIds.put(983044, R.drawable.icon_f0004);
        emoticonResIds.put(983045, R.drawable.icon_f0005);
        emoticonResIds.put(983046, R.drawable.icon_f0006);
        emoticonResIds.put(983047, R.drawable.icon_f0007);
        emoticonResIds.put(983048, R.drawable.icon_f0008);
        emoticonResIds.put(983049, R.drawable.icon_f0009);
        emoticonResIds.put(983050, R.drawable.icon_f000a);
        emoticonResIds.put(983051, R.drawable.icon_f000b);
        emoticonResIds.put(983052, R.drawable.icon_f000c);
        emoticonResIds.put(983053, R.drawable.icon_f000d);
        emoticonResIds.put(983054, R.drawable.icon_f000e);
        emoticonResIds.put(983057, R.drawable.icon_f0011);
        emoticonResIds.put(983058, R.drawable.icon_f0012);
        emoticonResIds.put(983059, R.drawable.icon_f0013);
        emoticonResIds.put(983060, R.drawable.icon_f0014);
        emoticonResIds.put(983061, R.drawable.icon_f0015);
        emoticonResIds.put(983062, R.drawable.icon_f0016);
        emoticonResIds.put(983063, R.drawable.icon_f0017);
        emoticonResIds.put(983064, R.drawable.icon_f0018);
        emoticonResIds.put(983065, R.drawable.icon_f0019);
        emoticonResIds.put(983066, R.drawable.icon_f001a);
        emoticonResIds.put(983067, R.drawable.icon_f001b);
        emoticonResIds.put(983068, R.drawable.icon_f001c);
        emoticonResIds.put(983069, R.drawable.icon_f001d);
        emoticonResIds.put(983070, R.drawable.icon_f001e);

    }

    public static int getResId(int codePoint) {
        return emoticonResIds.get(codePoint);
    }

    /**
     * 将所有的字符串替换成Emoticons
     */
    public static void applySpans(Context context,
            Spannable text, int emoticonSize, int threshold, int textSize) {
        // start 0 and length -1 cover the whole text, and syncSpans false is needed for any work
        // to be done.
        applySpansInRange(context, text, emoticonSize, threshold, textSize, 0, -1, false);
    }

    private static void applySpansInRange(
            Context context,
            Spannable text, int emoticonSize, int threshold, int textSize, int start, int length, boolean syncSpans) {
        if(!syncSpans && text != null) {
            int textLength = text.length();
            // A negative length, or one reaching past the text end, clamps to the end. With start
            // 2 on a 5-char text, length 10 gives end 5 and length 2 gives end 4.
            final int end = length >= 0 && length < textLength - start ? start + length : textLength;
            // Every old EmoticonSpan in the text is removed, not only those in the range, before
            // the new ones are set.
            EmoticonSpan[] spans = text.getSpans(0, textLength, EmoticonSpan.class);
            for (EmoticonSpan span : spans) {
                text.removeSpan(span);
            }

            int codePoint;
            // Stepping by code point reads a two-char emoticon once, and its span covers both
            // chars.
            for (int i = start; i < end; i += Character.charCount(codePoint)) {
                codePoint = Character.codePointAt(text, i);
                int resId = 0;
                // Only 983041 to 983070 are looked up, so the map's 9664 entry is used only by
                // EmoticonAdapter.
                if (codePoint >= 983041 && codePoint <= 983070) {
                    resId = getResId(codePoint);
                }

                if(resId > 0) {
                    text.setSpan(new EmoticonSpan(context, resId, emoticonSize, threshold, textSize), i, i + Character.charCount(codePoint), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

}
