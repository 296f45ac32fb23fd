/*
 * Static helpers that turn durations, epoch times and relative ages into display strings, and
 * round a double through a DecimalFormat pattern. Date strings all go through formatMillis with
 * the device's default locale and time zone, while relative ages compare against the current clock
 * via minutesSince.
 */
package com.km.video.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间、数字格式化
 */
public class TimeFormatter {

    /**
     * 秒数转为 "mm:ss"，满一小时为 "HH:mm:ss"
     */
    public static String formatSeconds(int seconds) {
        return formatSecondsLong(seconds);
    }

    /**
     * Example: 3725 seconds is 1 hour, 2 minutes, 5 seconds and formats as "01:02:05"; 125 seconds
     * has no hours and gives "02:05". Negative input is clamped to "00:00".
     */
    public static String formatSecondsLong(long seconds) {
        if (seconds < 0) seconds = 0;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatMillis(long millis, String pattern) {
        // Creating the formatter per call keeps these static methods free of shared
        // SimpleDateFormat state, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd HH:mm"
     */
    public static String formatDateTimeFromMillis(long millis) {
        return formatMillis(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * "yyyy-MM-dd"；小于1e11的值按秒处理
     */
    public static String formatDateFromMillis(long time) {
        // Values below 100000000000 are taken as seconds: 1500000000 becomes 1500000000000 ms,
        // while a millisecond value from the same era is already above the limit and passes
        // through unchanged.
        if (time < 100000000000L) time = time * 1000;
        return formatMillis(time, "yyyy-MM-dd");
    }

    public static String currentShortDateTime() {
        return formatDateTimeFromMillis(System.currentTimeMillis());
    }

    /**
     * "yyyyMMddHHmmss"（用作文件名）
     */
    public static String formatTimestamp(long millis) {
        return formatMillis(millis, "yyyyMMddHHmmss");
    }

    /**
     * unix秒 转为 刚刚 / N分钟前 / N小时前 / N天前 / yyyy-MM-dd；无法解析返回""
     */
    public static String formatTimeAgo(String unixSeconds) {
        long time;
        try {
            // Null or non-numeric input throws inside the try and yields an empty string.
            time = Long.parseLong(unixSeconds.trim());
        } catch (Exception e) {
            return "";
        }
        long minutes = minutesSince(time);
        // Thresholds in minutes are 1, 60, 1440 (one day) and 43200 (30 days); 150 minutes gives
        // "2小时前" through integer division, and anything older falls back to a plain date.
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return formatMillis(time * 1000, "yyyy-MM-dd");
    }

    /**
     * 距unix秒时间已过的分钟数（不小于0）
     */
    public static long minutesSince(long unixSeconds) {
        // A time in the future gives a negative difference, which is clamped to 0, so
        // formatTimeAgo shows it as "刚刚".
        long minutes = (System.currentTimeMillis() / 1000 - unixSeconds) / 60;
        return minutes < 0 ? 0 : minutes;
    }

    public static boolean isSameDay(long millis1, long millis2) {
        // Both calendars use the default time zone, so days are compared as local calendar days by
        // year and day-of-year.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static double roundToFormat(double value, String pattern) {
        // Locale.US fixes the decimal separator to '.', so Double.parseDouble can read the
        // formatted text back; for example 3.14159 with pattern "0.00" becomes 3.14.
        return Double.parseDouble(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }
}
