/*
 * Callback through which a host receives the emoticon a user picked.
 */
package com.km.video.widget.emoticon;

/**
 * 表情占位符点击的监听器。
 */
public interface EmoticonClickListener {
    void onEmoticonClick(Emoticon emoticon);
}
