/*
 * Every method is static and builds a fresh SimpleDateFormat in the default locale and time zone
 * on each call, so no formatter state is shared between calls. All reading goes through parse,
 * which never throws. Bad input to str2Calendar, dateStr2Stamp, convertTime or compareDateDay2
 * therefore turns into the current moment without any error.
 */
package cn.solsarex.android.saas.sales_only.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" strings: today, days before or after today, and conversions between
 * these strings, calendars and timestamps.
 */
public class TimeUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    /**
     * Today, for example "2024-03-05".
     */
    public static String getDate() {
        return format(new Date(), DATE_FORMAT);
    }

    /**
     * The date the given number of days before today; 0 is today.
     */
    public static String getPastDate(int past) {
        Calendar calendar = Calendar.getInstance();
        // A negative past moves forward instead. Adding to DAY_OF_YEAR rolls across years, so 5
        // days before January 3rd is December 29th of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -past);
        return format(calendar.getTime(), DATE_FORMAT);
    }

    /**
     * The date the given number of days after today in the given pattern; 1 is tomorrow.
     */
    public static String getOldDate(int distanceDay, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Same arithmetic as getPastDate with the sign reversed, so a negative distanceDay gives a
        // past date.
        calendar.add(Calendar.DAY_OF_YEAR, distanceDay);
        return format(calendar.getTime(), pattern);
    }

    /**
     * The current hour of the day, "00" to "23".
     */
    public static String getHour() {
        return format(new Date(), "HH");
    }

    /**
     * The current minute, "00" to "59".
     */
    public static String getMinute() {
        return format(new Date(), "mm");
    }

    /**
     * January 1st of the current year.
     */
    public static String getFirstDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        // The time of day stays as it is, but only the date part is formatted.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return format(calendar.getTime(), DATE_FORMAT);
    }

    /**
     * A "yyyy-MM-dd" date as a calendar at midnight; text that does not parse gives now.
     */
    public static Calendar str2Calendar(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(date));
        return calendar;
    }

    /**
     * A "yyyy-MM-dd" date as milliseconds since the epoch.
     */
    public static long dateStr2Stamp(String date) {
        return parse(date).getTime();
    }

    /**
     * A timestamp in milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String longToDate(long time) {
        return format(new Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * "2024-03-05" becomes "2024/03/05" for display.
     */
    public static String convertTime(String date) {
        return format(parse(date), "yyyy/MM/dd");
    }

    /**
     * Whole days from date2 to date1, both read by their leading "yyyy-MM-dd"; today against
     * yesterday gives 1.
     */
    public static int compareDateDay2(String date1, String date2) {
        long diff = str2Calendar(date1).getTimeInMillis() - str2Calendar(date2).getTimeInMillis();
        // The difference is divided by the milliseconds in a day and then rounded, which absorbs a
        // daylight-saving hour. Two midnights 23 hours apart give 0.958 days, which rounds to 1.
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }
}
