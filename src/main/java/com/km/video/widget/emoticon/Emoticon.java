/*
 * Holds one emoticon: its code point, the string form of that code point and an optional display
 * name. create fills all three; fromCodePoint builds the text with a char cast and leaves the name
 * null.
 */
package com.km.video.widget.emoticon;

public class Emoticon {

    public int getCodePoint() {
        return this.codePoint;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return this.name;
    }

    private String text;
    private int codePoint;
    private String name;

    public static Emoticon create(int codePoint, String name) {
        Emoticon emoticon = new Emoticon();
        emoticon.codePoint = codePoint;
        emoticon.text = codePointToString(codePoint);
        emoticon.name = name;
        return emoticon;
    }

    /**
     * A code point that fits in one char becomes a one-char string; a larger one such as 983041
     * becomes a surrogate pair through Character.toChars.
     */
    public static String codePointToString(int codePoint) {
        return Character.charCount(codePoint) == 1?String.valueOf((char) codePoint): new String(Character.toChars(codePoint));
    }

    /**
     * 根据codepoint构建emoticon
     */
    public static Emoticon fromCodePoint(int codePoint) {
        Emoticon emoticon = new Emoticon();
        emoticon.codePoint = codePoint;
        emoticon.text = Character.toString((char)codePoint);
        return emoticon;
    }

}
