package com.km.video.eventbus;

/**
 * 切换关注Tab事件
 */

public class SwitchFollowTabEvent {
}
