package com.km.video;

/**
 * 小米推送权限申明
 *
 */
public final class PushPermissions {
	/**
	 *小米推送权限
	 *
	 */
	public static final class MiPush {
		//消息接收权限
		public static final String receivePermission = "com.km.video.permission.MIPUSH_RECEIVE";
	}
}
