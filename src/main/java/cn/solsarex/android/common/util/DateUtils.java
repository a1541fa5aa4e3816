/*
 * Works out days relative to now on the device clock and time zone. Each call turns the result
 * into text with a fresh SimpleDateFormat in Locale.CHINA, so no formatter is shared between
 * threads. Methods that take a date string go through calendarOf, which falls back to now when the
 * string is empty or fails to parse.
 */
package cn.solsarex.android.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for search filters and receipts, as text in "yyyy-MM-dd" unless a pattern is given.
 */
public class DateUtils {

    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String getToday() {
        return format(Calendar.getInstance().getTime(), DATE);
    }

    /**
     * Now, to the second.
     */
    public static String getTodaySecond() {
        return format(Calendar.getInstance().getTime(), DATE_TIME);
    }

    public static String getYesterday() {
        return daysAgo(1);
    }

    /**
     * The first day of the 7 days ending today.
     */
    public static String getLast7Days() {
        // Goes 6 days back: today plus the 6 days before it make 7.
        return daysAgo(6);
    }

    /**
     * The first day of the 30 days ending today.
     */
    public static String getLast30Days() {
        // Going 29 days back gives a 30-day span that includes today.
        return daysAgo(29);
    }

    /**
     * Monday of this week.
     */
    public static String getWeekFirstDay() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and adding 5 mod 7 gives the days since
        // Monday. For example, Monday 2 gives 0, Wednesday 4 gives 2 and Sunday 1 gives 6, so a
        // Sunday belongs to the week that began six days earlier.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return format(calendar.getTime(), DATE);
    }

    public static String getMonthFirstDay() {
        Calendar calendar = Calendar.getInstance();
        // Only the day changes; the time of day is kept but does not show in the DATE pattern.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), DATE);
    }

    /**
     * The first day of the month of date (read and written in pattern); this month when date is
     * blank or unreadable.
     */
    public static String getMonthFirstDay(String date, String pattern) {
        // The same pattern both parses date and writes the result, so it must match the form of
        // the input.
        Calendar calendar = calendarOf(date, pattern);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), pattern);
    }

    /**
     * The day one month before date: date is read in datePattern and the result written in
     * pattern; today is used when date is blank or unreadable.
     */
    public static String getBeforeMonthToday(String pattern, String date, String datePattern) {
        Calendar calendar = calendarOf(date, datePattern);
        // Calendar clamps the day when the earlier month is shorter, so day 31 becomes that
        // month's last day.
        calendar.add(Calendar.MONTH, -1);
        return format(calendar.getTime(), pattern);
    }

    /**
     * A time in milliseconds written in pattern.
     */
    public static String toString(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(calendar.getTime(), DATE);
    }

    private static Calendar calendarOf(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            try {
                // Text that does not fit the pattern throws ParseException and leaves calendar at
                // now. Fields missing from the pattern, such as the time under DATE, parse as
                // midnight.
                Date parsed = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
                if (parsed != null) {
                    calendar.setTime(parsed);
                }
            } catch (ParseException ignored) {
                // unreadable: keep today
            }
        }
        return calendar;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
