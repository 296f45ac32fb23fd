package com.km.video.eventbus;

/**
 * 关闭详情推荐的公众号模块
 */

public class CloseDetailsRecPubAccountEvent {
}
