/*
 * Formats and parses times in the "yyyy-MM-dd HH:mm:ss" pattern and builds day and month bounds
 * for queries. Month arguments are 1-based and are shifted to Calendar's 0-based months only where
 * a Calendar is used.
 */
package com.soldaria.estudy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：课表按"yyyy-MM-dd HH:mm:ss"查询，month从1开始
 */
public class TimeUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns the full current date and time in FORMAT, not only the hour.
     */
    public static String getCurrentHour() {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    public static long getTimeStamp(String time, String format) {
        try {
            // A parse failure gives 0, the epoch.
            return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 秒数转为时间
     */
    public static String getStrTime(String seconds) {
        try {
            // The input counts seconds, so it is multiplied by 1000; text that is not a number is
            // returned unchanged.
            return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    public static String getMonthFirstDay(int year, int month) {
        return getDayFirstDate(year, month, 1);
    }

    public static String getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 with the month shifted to 0-based lets getActualMaximum count the month's
        // days, e.g. 29 for month 2 of a leap year.
        calendar.set(year, month - 1, 1);
        return getDayLastDate(year, month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public static String getDayFirstDate(int year, int month, int day) {
        return String.format(Locale.CHINA, "%04d-%02d-%02d 00:00:00", year, month, day);
    }

    public static String getDayLastDate(int year, int month, int day) {
        return String.format(Locale.CHINA, "%04d-%02d-%02d 23:59:59", year, month, day);
    }

    public static Calendar getCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        // A 16-character value without seconds gets ":00" appended so it matches FORMAT; an
        // unparsable value yields the epoch.
        calendar.setTimeInMillis(getTimeStamp(time.length() == 16 ? time + ":00" : time, FORMAT));
        return calendar;
    }
}
