package com.km.video.eventbus;

/**
 * 批量编辑，管理页面标题栏通知
 */
public class ResetEvent {

}
