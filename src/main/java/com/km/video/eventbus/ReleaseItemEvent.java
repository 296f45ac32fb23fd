/*
 * Event holding one tab name string, which its constructor sets.
 */
package com.km.video.eventbus;

public class ReleaseItemEvent {
    public String mTabName;

    /**
     * @param tabTypeName 首页标签名称，历史记录弹框，确认按钮，跳转进来后对应到地对应面
     */
    public ReleaseItemEvent(String tabTypeName) {
        this.mTabName = tabTypeName;
    }

}
