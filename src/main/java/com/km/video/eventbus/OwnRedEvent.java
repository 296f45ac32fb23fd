package com.km.video.eventbus;

/**
 * 我的页面小红点通知
 */
public class OwnRedEvent {

}
