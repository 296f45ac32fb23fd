/*
 * Single setup entry that hands the context to StatisticsSender.
 */
package com.km.video.statistics;

import android.content.Context;

/**
 * 统计初始化
 */
public class StatisticsInitializer {

    public static void init(Context context) {
        StatisticsSender.init(context);
    }
}
