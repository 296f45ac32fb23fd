/*
 * Table, column and file names plus the schema version for the statistics database.
 */
package com.km.video.statistics.store;

/**
 * 统计数据库配置
 */
public class DbConstants {
	public static class Table {
		/**
		 * Concatenated straight into SQL, so it must stay a plain identifier.
		 */
		public static String TABLE_NAME = "km_statics"; //表名
		public static String COLUMN_CONTENT = "content"; //列名
	}


	public static String DB_FILE = "km_statics.db"; //数据库文件名称
	public static int DB_VERSION = 2; //数据库版本

}
