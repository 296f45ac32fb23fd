/*
 * Fixed build flags, version values and a database name for the statistics store, kept as
 * compile-time constants that code reading them gets inlined.
 */
package com.km.video.statistics.store;

/**
 * DB配置
 */
public final class DbConfig {

	/**
	 * 是否debug版
	 */
	public static final boolean DEBUG = false;
	/**
	 * 编译类型
	 */
	public static final String BUILD_TYPE = "release";
	/**
	 *
	 * 编译后缀
	 */
	public static final String BUILD_SUFFIX = "";
	
	/**
	 * 版本号
	 */
	public static final int VERSION_CODE = 273;
	
	/**
	 * 版本名
	 */
	public static final String VERSION_NAME = "2.7.3";

	public static final String DB_NAME = "com.km.video.statistics.db";
}
