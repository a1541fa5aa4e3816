/*
 * Formats and parses "yyyy-MM-dd" strings through a new SimpleDateFormat on each call, so no
 * formatter state is shared between callers. Parsing falls back to the current moment, so the
 * callers never see an exception. SimpleDateFormat is lenient by default: "2024-02-30" reads as
 * 2024-03-01.
 */
package cn.solsarex.android.saas.sales_only.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * "yyyy-MM-dd" date strings for the date range pickers and list filters.
 */
public class DateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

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
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * The first day of the current month, for example "2024-03-01".
     */
    public static String getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The calendar keeps the current time of day, but only the date is formatted.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(calendar.getTime());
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
        // This is midnight in the default time zone. A null or unparsable date gives the current
        // time.
        return parse(date).getTime();
    }

    /**
     * True when endDate lies more than the given number of months after startDate, so with 12
     * the range 2023-01-01 to 2024-01-01 passes and 2023-01-01 to 2024-01-02 does not.
     */
    public static boolean DateCompare(String startDate, String endDate, int months) {
        Calendar limit = str2Calendar(startDate);
        // Adding months clamps the day to the end of the target month: 2024-01-31 plus 1 month is
        // 2024-02-29, so an end date of 2024-03-01 gives true.
        limit.add(Calendar.MONTH, months);
        return str2Calendar(endDate).after(limit);
    }
}
