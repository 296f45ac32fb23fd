/*
 * Holds two fixed pages of emoticons as public static arrays, built once when the class loads and
 * shared by every caller.
 */
package com.km.video.widget.emoticon;

/**
 * 表情数据
 */

public class EmoticonData {


    /**
     * First page: fourteen entries built by create from a code point and a label, then one final
     * entry built by fromCodePoint.
     */
    public static final Emoticon[] defaultEmoticons = {
            Emoticon.create(0xf0001, "看"), Emoticon.create(0xf0002, "大笑"),
            Emoticon.create(0xf0003, "色眯眯"), Emoticon.create(0xf0004, "笑哭"),
            Emoticon.create(0xf0005, "吃惊"), Emoticon.create(0xf0006, "嘚瑟"),
            Emoticon.create(0xf0007, "呆"), Emoticon.create(0xf0008, "鄙视"),
            Emoticon.create(0xf0009, "大怒"), Emoticon.create(0xf000a, "汗"),
            Emoticon.create(0xf000b, "比心"), Emoticon.create(0xf000c, "可怜"),
            Emoticon.create(0xf000d, "无语"), Emoticon.create(0xf000e, "坏笑"),
            Emoticon.fromCodePoint(0x25C0),
    };


    /**
     * Second page, same shape as the first: fourteen create entries followed by the same
     * fromCodePoint entry, so both arrays have fifteen elements.
     */
    public static final Emoticon[] extraEmoticons = {
            Emoticon.create(0xf0011, "白眼"), Emoticon.create(0xf0012, "大哭"),
            Emoticon.create(0xf0013, "害羞"), Emoticon.create(0xf0014, "憨笑"),
            Emoticon.create(0xf0015, "剪刀手"), Emoticon.create(0xf0016, "抠鼻"),
            Emoticon.create(0xf0017, "困"), Emoticon.create(0xf0018, "你懂的"),
            Emoticon.create(0xf0019, "庆祝"), Emoticon.create(0xf001a, "无所谓"),
            Emoticon.create(0xf001b, "睡"), Emoticon.create(0xf001c, "疑问"),
            Emoticon.create(0xf001d, "晕"), Emoticon.create(0xf001e, "赞"),
            Emoticon.fromCodePoint(0x25C0),
    };

}
