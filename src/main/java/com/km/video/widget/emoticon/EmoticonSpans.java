package com.km.video.widget.emoticon;

import android.content.Context;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.km.video.config.ResourceIds;

/**
 * Maps emoticon code points to drawable ids and applies them as spans.
 */
public final class EmoticonSpans {

    private EmoticonSpans() {
    }

    /**
     * 存储Emoticons
     */
    private static final SparseIntArray emoticonResIds;

    static {

        // 82 is only the initial capacity; the actual mappings are the entries put below.
        emoticonResIds = new SparseIntArray(82);

        emoticonResIds.put(9664, ResourceIds.DrawableIds.ys_detail_emoji_close);
        emoticonResIds.put(983041, ResourceIds.DrawableIds.icon_f0001);
        emoticonResIds.put(983042, ResourceIds.DrawableIds.icon_f0002);
        emoticonResIds.put(983043, ResourceIds.DrawableIds.icon_f0003);
        emoticonResIds.put(983044, ResourceIds.DrawableIds.icon_f0004);
        emoticonResIds.put(983045, ResourceIds.DrawableIds.icon_f0005);
        emoticonResIds.put(983046, ResourceIds.DrawableIds.icon_f0006);
        emoticonResIds.put(983047, ResourceIds.DrawableIds.icon_f0007);
        emoticonResIds.put(983048, ResourceIds.DrawableIds.icon_f0008);
        emoticonResIds.put(983049, ResourceIds.DrawableIds.icon_f0009);
        emoticonResIds.put(983050, ResourceIds.DrawableIds.icon_f000a);
        emoticonResIds.put(983051, ResourceIds.DrawableIds.icon_f000b);
        emoticonResIds.put(983052, ResourceIds.DrawableIds.icon_f000c);
        emoticonResIds.put(983053, ResourceIds.DrawableIds.icon_f000d);
        emoticonResIds.put(983054, ResourceIds.DrawableIds.icon_f000e);
        // 983055 and 983056 have no entry, so those code points get no drawable and no span.
        emoticonResIds.put(983057, ResourceIds.DrawableIds.icon_f0011);
        emoticonResIds.put(983058, ResourceIds.DrawableIds.icon_f0012);
        emoticonResIds.put(983059, ResourceIds.DrawableIds.icon_f0013);
        emoticonResIds.put(983060, ResourceIds.DrawableIds.icon_f0014);
        emoticonResIds.put(983061, ResourceIds.DrawableIds.icon_f0015);
        emoticonResIds.put(983062, ResourceIds.DrawableIds.icon_f0016);
        emoticonResIds.put(983063, ResourceIds.DrawableIds.icon_f0017);
        emoticonResIds.put(983064, ResourceIds.DrawableIds.icon_f0018);
        emoticonResIds.put(983065, ResourceIds.DrawableIds.icon_f0019);
        emoticonResIds.put(983066, ResourceIds.DrawableIds.icon_f001a);
        emoticonResIds.put(983067, ResourceIds.DrawableIds.icon_f001b);
        emoticonResIds.put(983068, ResourceIds.DrawableIds.icon_f001c);
        emoticonResIds.put(983069, ResourceIds.DrawableIds.icon_f001d);
        emoticonResIds.put(983070, ResourceIds.DrawableIds.icon_f001e);

    }

    /**
     * SparseIntArray.get returns 0 for an unmapped code point; callers treat 0 as "no drawable".
     */
    public static int getResId(int codePoint) {
        return emoticonResIds.get(codePoint);
    }

    /**
     * 将所有的字符串替换成Emoticons
     */
    public static void applySpans(Context context,
            Spannable text, int emoticonSize, int threshold, int textSize) {
        // A length of -1 means from start to the end of the text.
        applySpansInRange(context, text, emoticonSize, threshold, textSize, 0, -1, false);
    }

    private static void applySpansInRange(
            Context context,
            Spannable text, int emoticonSize, int threshold, int textSize, int start, int length, boolean syncSpans) {
        // Does nothing when syncSpans is true or the text is null.
        if(!syncSpans && text != null) {
            int textLength = text.length();
            // start 0, length 5, text 10 gives end 5. A length of -1, or one that runs past the
            // text, gives end 10.
            final int end = length >= 0 && length < textLength - start ? start + length : textLength;
            // Removes every EmoticonSpan in the whole text, even outside [start, end), before
            // adding new ones.
            EmoticonSpan[] spans = text.getSpans(0, textLength, EmoticonSpan.class);
            for (EmoticonSpan span : spans) {
                text.removeSpan(span);
            }

            int codePoint;
            for (int i = start; i < end; i += Character.charCount(codePoint)) {
                codePoint = Character.codePointAt(text, i);
                int resId = 0;
                // Only this range is spanned, so the 9664 entry is never applied here.
                if (codePoint >= 983041 && codePoint <= 983070) {
                    resId = getResId(codePoint);
                }

                if(resId > 0) {
                    // The span covers both chars of a supplementary code point, so it cannot be
                    // split.
                    text.setSpan(new EmoticonSpan(context, resId, emoticonSize, threshold, textSize), i, i + Character.charCount(codePoint), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

}
