/*
 * Log tag and upload endpoint shared by the statistics classes.
 */
package com.km.video.statistics;

public class StatisticsConstants {
	public final static String TAG = "KmStatistic";
	public static final String SERVER_URL = "http://data.collector.example:9090/data-collection/";
}
