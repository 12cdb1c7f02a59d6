package com.framework.lite.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole calendar days from the day of time to today.
     */
    private static int daysSince(long time) {
        return (int) Math.round((dayStart(System.currentTimeMillis()) - dayStart(time)) / (24 * 3600 * 1000d));
    }

    public static boolean isToday(long time) {
        return daysSince(time) == 0;
    }

    /**
     * True once the calendar day has changed since time.
     */
    public static boolean didCrossDay(long time) {
        return daysSince(time) >= 1;
    }

    public static boolean didCross2Day(long time) {
        return didCrossDay(time);
    }

    /**
     * True once at least days calendar days have passed since time.
     */
    public static boolean didCrossPassDay(long time, int days) {
        return daysSince(time) >= days;
    }

    /**
     * Whole hours between the two times, in either order.
     */
    public static long getOffsetByHours(long first, long second) {
        return Math.abs(second - first) / (3600 * 1000);
    }

    /**
     * "HH:mm" for a time of today, else "MM-dd HH:mm".
     */
    public static String formatMsTimeByIsToday(long time) {
        return new SimpleDateFormat(isToday(time) ? "HH:mm" : "MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String formatMsTimeMMddHHmm(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from an hour on (always when showHour).
     */
    public static String formatSecondTimeBySend(long seconds, boolean showHour) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0 || showHour) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%d:%02d", m, s);
    }
}
