/*
 * Logs a tag at error level with an epoch-millisecond time formatted as month/day/year and 24-hour
 * time.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class TimeRecordUtils {

    public static synchronized void record(String tag, long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Log.e("Fu", format.format(date) + "\t" + tag);
    }

}
